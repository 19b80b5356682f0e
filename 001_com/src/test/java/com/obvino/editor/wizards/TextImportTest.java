/*
 * Writes an RTF file holding two reactions and one paragraph that is not a reaction, then reads it
 * back with the parser that the text import offers. One test checks what the parser yields.
 * importedMap builds the wizard's nested ImportJob by reflection and calls its map-building method
 * on a fresh data source that holds the metabolic context. The last two tests load the resulting
 * map and export it as SBML.
 */
package com.obvino.editor.wizards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obvino.dao2.entities.MapEntity;
import com.obvino.editor.action.interfaces.IReactionData;
import com.obvino.editor.actions.helpers.MatchInfo;
import com.obvino.editor.layout.LayoutAlgorithm;
import com.obvino.editor.parsers.RTFReactionFileParser;
import com.obvino.exp.SBMLExportUtil;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.IOverwriteQuery;
import org.junit.Test;

import sun.misc.Unsafe;

/**
 * Reactions of an RTF file read by the parser the text import offers, and made into a map by the
 * wizard's job. Labels load their icon, so the map needs a display.
 */
public class TextImportTest extends ImportExportTestCase {

	private List parse(File file) throws Exception {
		FileWriter out = new FileWriter(file);
		// Paragraphs are split by \par; the third has no equation, so only R1 and R2 are expected
		// back, and R2 is written with <=>.
		out.write("{\\rtf1\\ansi R1: Glucose + 2 ATP = G6P + ADP\\par R2: G6P <=> F6P\\par not a reaction\\par}");
		out.close();
		// The parser reads from disk, so the content is written and the writer closed first.
		return new RTFReactionFileParser().parseFile(file);
	}

	@Test
	public void reactionsOfAnRtfFileAreReadWithTheirNames() throws Exception {
		List reactions = parse(new File(tmp.getRoot(), "glycolysis.rtf"));
		assertEquals(2, reactions.size());
		IReactionData r1 = (IReactionData) reactions.get(0);
		assertEquals("R1", r1.getAuxiliaryInfo());
		// The file is named glycolysis.rtf, and its base name is expected as the reactions'
		// post-reaction info.
		assertEquals("glycolysis", r1.getPostReactionInfo());
		// R1's reactants are Glucose and 2 ATP, so index 1 is ATP with coefficient "2".
		assertEquals("2", ((MatchInfo) r1.getReactants().get(1)).getCoefficient());
		assertEquals("ATP", ((MatchInfo) r1.getReactants().get(1)).getSubstance());
		assertEquals(true, ((IReactionData) reactions.get(1)).isReversible());
	}

	/**
	 * The reactions of the file made into a map "glycolysis" of the metabolic context by the job as
	 * ImportTextWizard makes it, with the layout its page offers for metabolic maps.
	 */
	private String importedMap() throws Exception {
		// The tests that use this method are skipped when no display can be opened.
		assumeDisplay();
		File file = new File(tmp.getRoot(), "glycolysis.rtf");
		List reactions = parse(file);
		String ds = open();
		// The job is given METABOLIC by name, so that context must be stored in the data source
		// first.
		metabolicContext(ds);
		Field theUnsafe = Unsafe.class.getDeclaredField("theUnsafe");
		theUnsafe.setAccessible(true);
		// Made without its constructor, the wizard only serves as the first constructor argument
		// of the job.
		Object wizard = ((Unsafe) theUnsafe.get(null)).allocateInstance(ImportTextWizard.class);
		Class jobClass = Class.forName(ImportTextWizard.class.getName() + "$ImportJob");
		// The first declared constructor is taken to be the one matching the nine arguments passed
		// below.
		Constructor constructor = jobClass.getDeclaredConstructors()[0];
		constructor.setAccessible(true);
		// The layout is limited to contexts described "Metabolic", which is the description
		// metabolicContext gives.
		LayoutAlgorithm kk = new LayoutAlgorithm("com.obvino.layout.KK", "KK", "", "com.obvino.editor.layout.JungFR",
				Arrays.asList(new String[] { "Metabolic" }));
		Object job = constructor.newInstance(new Object[] { wizard, ds, root(ds), new File[] { file }, (Shell) null,
				METABOLIC, new RTFReactionFileParser(), kk, (IOverwriteQuery) null });
		Method createAndSaveMap = jobClass.getDeclaredMethod("createAndSaveMap", new Class[] { List.class, IProgressMonitor.class });
		createAndSaveMap.setAccessible(true);
		// The reactions parsed above go straight to createAndSaveMap, without running the job
		// itself.
		createAndSaveMap.invoke(job, new Object[] { reactions, new NullProgressMonitor() });
		return ds;
	}

	@Test
	public void parsedReactionsBecomeAMetabolicMap() throws Exception {
		String ds = importedMap();
		MapEntity map = dao(ds).loadMap("glycolysis", root(ds));
		assertEquals(2, map.getMapItemListByType("default.Process").size());
		assertEquals(3, map.getMapItemListByType("default.Compound").size());
		assertEquals(2, map.getMapItemListByType("default.Process Input").size());
	}

	@Test
	public void importedMapIsWrittenAsSbml() throws Exception {
		String ds = importedMap();
		File sbml = new File(tmp.getRoot(), "glycolysis.xml");
		new SBMLExportUtil().exportEMPSBMLMap(ds, root(ds), "glycolysis", sbml.getPath(), new NullProgressMonitor());
		String xml = new String(Files.readAllBytes(sbml.toPath()), "UTF-8");
		// each process with the compounds linked into and out of it; the second reaction reversible
		assertEquals(xml, 3, xml.split("<species name=").length - 1);
		// (?s) lets .* cross line breaks, and matches() needs the whole text, hence the leading
		// and trailing .*; each %s pair fixes the first reactant and first product.
		String reaction = "(?s).*<reaction name=\"P_\\w+\" reversible=\"%s\" fast=\"false\">\\s*<listOfReactants>\\s*"
				+ "<speciesReference species=\"%s\"[^>]*>\\s*</listOfReactants>\\s*<listOfProducts>\\s*<speciesReference species=\"%s\".*";
		assertTrue(xml, xml.matches(String.format(reaction, "false", "Glucose", "G6P")));
		assertTrue(xml, xml.matches(String.format(reaction, "true", "G6P", "F6P")));
	}
}
