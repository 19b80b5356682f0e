/*
 * Builds a workbook in memory of three sheets in order (map name, reactions, compounds), reads it
 * with ExcelImportUtil, and checks how reactions are merged, how compounds missing from the sheet
 * are filled in, and which map items the reactions and compounds become. The first test also
 * declares the properties and types the created items need, then saves and reloads a map to see
 * the items survive storage.
 */
package com.obvino.exp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.obvino.dao2.ContextFactory;
import com.obvino.dao2.entities.Context;
import com.obvino.dao2.entities.MapEntity;
import com.obvino.dao2.entities.MapItem;
import com.obvino.dao2.entities.ObjectType;
import com.obvino.dao2.entities.Property;
import com.obvino.editor.model.CollectionProperty;
import com.obvino.editor.model.CustomShape;
import com.obvino.exp.excelimport.Compound;
import com.obvino.exp.excelimport.Reaction;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HashMap;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.junit.Test;

/**
 * A workbook of a map name, reactions and compounds, read by ExcelImportUtil and turned into map
 * items of a context that has the types the import asks for.
 */
public class ExcelImportTest extends ExpTestCase {

	/**
	 * Each call appends one sheet, so the order of calls gives the sheet order the reader expects;
	 * a null leaves its cell absent, and createCell takes the column index as a short here.
	 */
	private static void sheet(HSSFWorkbook wb, String[][] rows) {
		HSSFSheet sheet = wb.createSheet();
		for (int r = 0; r < rows.length; r++) {
			HSSFRow row = sheet.createRow(r);
			for (int c = 0; c < rows[r].length; c++)
				if (rows[r][c] != null)
					row.createCell((short) c).setCellValue(rows[r][c]);
		}
	}

	private static POIFSFileSystem workbook() throws Exception {
		HSSFWorkbook wb = new HSSFWorkbook();
		sheet(wb, new String[][] {{"Map"}, {"Glycolysis"}});
		sheet(wb, new String[][] {{"ID", "Type", "KEGG", "Reversible", "Compounds", "Equation", "", "EC"},
				{"R1", "N", "R00299", "N", "C1+C2=C3+C4", "Glucose + ATP = G6P + ADP", null, "2.7.1.1"},
				{"R2", "M", null, "Y", "C3=C5", "G6P = F6P", null, "5.3.1.9"},
				// the same compounds and EC numbers as R1: one reaction with two IDs
				{"R3", "N", "R01786", "Y", "C1+C2=C3+C4", "Glucose + ATP = G6P + ADP", null, "2.7.1.1"}});
		sheet(wb, new String[][] {{"ID", "KEGG", "Name", "Synonyms"},
				{"C1", "C00031", "Glucose", "Dextrose;Grape sugar"}, {"C2", "C00002", "ATP", null},
				{"C3", "C00668", "Glucose 6-phosphate", null}});
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		wb.write(out);
		// Written out and read back as the POI file system that each reading method of
		// ExcelImportUtil takes.
		return new POIFSFileSystem(new ByteArrayInputStream(out.toByteArray()));
	}

	private static void type(Context context, String name, String[] attributes) {
		// A type drawn as a custom shape, added to the context, with one attribute for each
		// property name given.
		ObjectType type = new ObjectType(name, null, CustomShape.class.getName(), null, true, new HashMap());
		context.setType(type);
		for (int i = 0; i < attributes.length; i++)
			type.addAttribute(attributes[i]);
	}

	@Test
	public void reactionsOfAWorkbookBecomeProcessesOfAMap() throws Exception {
		String ds = open();
		String[] names = {"default.reaction id", "default.kegg reaction id", "default.reversible", "default.enzyme", "default.synonyms"};
		for (int i = 0; i < names.length; i++)
			ContextFactory.createProperty(ds, names[i], Property.SIMPLE_COLLECTION);
		String[] compound = {"default.compound id", "default.kegg compound id", "default.name", "default.synonyms"};
		// Stops before the fourth name, which is the synonyms property the loop above already
		// created.
		for (int i = 0; i < 3; i++)
			ContextFactory.createProperty(ds, compound[i], Property.SIMPLE_DATA);
		ContextFactory.saveProperties(ds);
		Context context = ContextFactory.createContext(ds, "default", "Excel import");
		type(context, "default.Process", names);
		type(context, "default.Multiprocess", names);
		type(context, "default.Compound", compound);
		ContextFactory.saveContext(context);

		POIFSFileSystem fs = workbook();
		ExcelImportUtil util = new ExcelImportUtil();
		// The map sheet's second row gives the map name.
		assertEquals("Glycolysis", util.GetMap(fs).getName());
		HashMap<String, Reaction> reactions = util.GetReactions(fs);
		HashMap<String, Compound> compounds = util.GetCompounds(fs, reactions);
		// R1 and R3 have the same compounds and EC number and so merge into one reaction under the
		// first ID, leaving two.
		assertEquals(2, reactions.size());
		assertEquals(Arrays.asList("R1", "R3"), reactions.get("R1").getID());
		// The reactants are the IDs left of the equals sign in the compounds column.
		assertArrayEquals(new String[] {"C1", "C2"}, reactions.get("R1").getReactantIDs());
		// Three compounds come from the sheet, and C4 and C5, named only in reactions, are added
		// with a placeholder name.
		assertEquals(5, compounds.size());
		assertEquals("missing compound C5", compounds.get("C5").getName());

		MapEntity map = newMap(ds, "default", "Glycolysis", root(ds));
		MapItem r1 = util.createProcess(context, reactions.get("R1"));
		// R2 has type M, which gives a multiprocess, while R1 of type N gives a process.
		MapItem r2 = util.createProcess(context, reactions.get("R2"));
		layer(map).addChild(r1);
		layer(map).addChild(r2);
		layer(map).addChild(util.createCompound(context, compounds.get("C1")));
		dao(ds).saveMap(map);

		MapItem loaded = layer(dao(ds).loadMap("Glycolysis", root(ds))).getChild(0);
		assertEquals("default.Process", loaded.getObjectType());
		// The merged reaction keeps both IDs through saving and loading.
		assertEquals("[R1, R3]", ((CollectionProperty) loaded.getPropertyValue("default.reaction id")).getChildren().values().toString());
		assertEquals("default.Multiprocess", layer(dao(ds).loadMap("Glycolysis", root(ds))).getChild(1).getObjectType());
	}

	@Test
	public void reactionsOfTheSameCompoundsWithOtherEcNumbersAreBothRead() throws Exception {
		HSSFWorkbook wb = new HSSFWorkbook();
		sheet(wb, new String[][] {{"Map"}, {"Glycolysis"}});
		sheet(wb, new String[][] {{"ID", "Type", "KEGG", "Reversible", "Compounds", "Equation", "", "EC"},
				{"R1", "N", null, "N", "C1=C2", "Glucose = G6P", null, "2.7.1.1"},
				{"R2", "N", null, "N", "C1=C2", "Glucose = G6P", null, "2.7.1.2"}});
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		wb.write(out);
		HashMap<String, Reaction> reactions = new ExcelImportUtil().GetReactions(new POIFSFileSystem(new ByteArrayInputStream(out.toByteArray())));
		assertEquals(2, reactions.size());
		// A different EC number keeps the reactions apart, so R2 holds only its own ID.
		assertEquals(Arrays.asList("R2"), reactions.get("R2").getID());
	}

	@Test
	public void aReactionWithABlankTypeIsReadAsANormalReaction() throws Exception {
		HSSFWorkbook wb = new HSSFWorkbook();
		sheet(wb, new String[][] {{"Map"}, {"Glycolysis"}});
		sheet(wb, new String[][] {{"ID", "Type", "KEGG", "Reversible", "Compounds", "Equation", "", "EC"},
				{"R1", "", null, "N", "C1=C2", "Glucose = G6P", null, "2.7.1.1"}});
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		wb.write(out);
		HashMap<String, Reaction> reactions = new ExcelImportUtil().GetReactions(new POIFSFileSystem(new ByteArrayInputStream(out.toByteArray())));
		// An empty type cell falls back to N, the normal reaction type.
		assertEquals("N", reactions.get("R1").getReactionType());
	}
}
