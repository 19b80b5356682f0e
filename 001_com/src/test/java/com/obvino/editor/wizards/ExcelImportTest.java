/*
 * Imports a workbook through JungExcelImport and checks the map it produces. workbook() writes an
 * .xls file with three sheets, holding the map name, the reactions and the compounds. importFile
 * runs the metabolic import of that file into the root folder with an OverWriteHandler, and
 * asserts that no exceptions were collected. The test imports once into a data source with the
 * metabolic context and counts the map's items by type, then imports again with No answering the
 * overwrite question.
 */
package com.obvino.editor.wizards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obvino.dao2.entities.MapEntity;
import com.obvino.dao2.entities.MapItem;
import com.obvino.editor.layout.Excel2KK.JungExcelImport;
import com.obvino.editor.model.GraphicalItem;
import com.obvino.exp.internals.OverWriteHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.ui.dialogs.IOverwriteQuery;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A workbook of two reactions imported by the job of ImportExcelWizard: a map of compounds and
 * processes placed by the KK layout. Labels load their icon, so the test needs a display.
 */
public class ExcelImportTest extends ImportExportTestCase {

	@BeforeClass
	public static void display() {
		// Running the check in @BeforeClass skips every test of the class where no display can be
		// opened.
		assumeDisplay();
	}

	/**
	 * Each call adds a new sheet, so the order of the calls fixes the order of the sheets. Every
	 * cell gets a string value, and createCell takes the column as a short.
	 */
	private static void sheet(HSSFWorkbook wb, String[][] rows) {
		HSSFSheet sheet = wb.createSheet();
		for (int r = 0; r < rows.length; r++) {
			HSSFRow row = sheet.createRow(r);
			for (int c = 0; c < rows[r].length; c++)
				row.createCell((short) c).setCellValue(rows[r][c]);
		}
	}

	private File workbook() throws Exception {
		HSSFWorkbook wb = new HSSFWorkbook();
		sheet(wb, new String[][] { { "Map" }, { "Glycolysis" } });
		sheet(wb, new String[][] { { "ID", "Type", "KEGG", "Reversible", "Compounds", "Equation", "", "EC" },
				{ "R1", "N", "R00299", "N", "C1+C2=C3+C4", "Glucose + ATP = G6P + ADP", "", "2.7.1.1" },
				{ "R2", "N", "R00771", "Y", "C3=C5", "G6P = F6P", "", "5.3.1.9" } });
		sheet(wb, new String[][] { { "ID", "KEGG", "Name", "Synonyms" }, { "C1", "C00031", "Glucose", "" },
				{ "C2", "C00002", "ATP", "" }, { "C3", "C00668", "G6P", "" }, { "C4", "C00008", "ADP", "" },
				{ "C5", "C05345", "F6P", "" } });
		File file = new File(tmp.getRoot(), "glycolysis.xls");
		FileOutputStream out = new FileOutputStream(file);
		wb.write(out);
		out.close();
		return file;
	}

	/**
	 * Says no to overwriting and keeps the paths it was asked about.
	 */
	static class No implements IOverwriteQuery {
		/**
		 * The paths the import asked about, in the order asked.
		 */
		List asked = new ArrayList();

		public String queryOverwrite(String path) {
			asked.add(path);
			return NO;
		}
	}

	private void importFile(String ds, File file, IOverwriteQuery query) throws Exception {
		JungExcelImport excelImport = new JungExcelImport(ds, root(ds), new File[] { file }, METABOLIC,
				new OverWriteHandler(query, dao(ds)));
		excelImport.importMetabolicExcelMaps(new NullProgressMonitor());
		assertTrue(excelImport.getExceptions().toString(), excelImport.getExceptions().isEmpty());
	}

	@Test
	public void twoReactionsBecomeAMapLaidOutWithKK() throws Exception {
		String ds = open();
		metabolicContext(ds);
		File file = workbook();
		importFile(ds, file, null);

		MapEntity map = dao(ds).loadMap("Glycolysis", root(ds));
		// R1 has compounds C1 and C2 on the left and C3 and C4 on the right, and R2 turns C3 into
		// C5. That makes 2 processes, 5 distinct compounds, 2 + 1 = 3 inputs and 2 + 1 = 3
		// outputs.
		assertEquals(2, map.getMapItemListByType("default.Process").size());
		assertEquals(5, map.getMapItemListByType("default.Compound").size());
		assertEquals(3, map.getMapItemListByType("default.Process Input").size());
		assertEquals(3, map.getMapItemListByType("default.Process Output").size());
		Set locations = new HashSet();
		for (Iterator it = map.getMapItemListByType("default.Compound").keySet().iterator(); it.hasNext();)
			locations.add(((GraphicalItem) ((MapItem) it.next()).getMapItem()).getLocation());
		// Five distinct locations mean the layout gave each compound its own point.
		assertEquals(5, locations.size());

		// a map of that name is there: the user is asked, and says no
		No query = new No();
		importFile(ds, file, query);
		// The second import asks once about the existing map; the answer no leaves one map in the
		// root folder.
		assertEquals(1, query.asked.size());
		assertEquals(1, dao(ds).getFolderMaps(root(ds)).size());
	}
}
