/*
 * A tab-separated file with a header row is loaded into a nomenclature through the wizard's
 * private loader. The loader is called by reflection on a wizard made without running its
 * constructor, with a file page that reports fixed options. The nomenclature is then read back
 * through the DAO to check that the parent column builds the tree.
 */
package com.obvino.editor.wizards;

import static org.junit.Assert.assertEquals;

import com.obvino.dao2.Dao2Plugin;
import com.obvino.dao2.entities.NomenclatureItem;
import com.obvino.editor.repository.DataSourceElement;
import com.obvino.editor.repository.NomenclatureElement;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Test;

import sun.misc.Unsafe;

/**
 * A CSV file loaded into a nomenclature by ImportNomenclatureWizard, with the options of its file
 * page.
 */
public class NomenclatureImportTest extends ImportExportTestCase {

	@Test
	public void rowsOfATabSeparatedFileWithColumnNamesBecomeNomenclatureItems() throws Exception {
		String ds = open();
		// The nomenclature is created empty first, so the rows have a nomenclature named units in
		// this data source to go into.
		dao(ds).createNomenclature("units", "units of measure");
		// The element gets the info registered by open(), so it refers to the data source the DAO
		// writes to.
		DataSourceElement dataSource = new DataSourceElement(ds, null, null);
		dataSource.setDsInfo(Dao2Plugin.getDefault().getDsManager().getDataSource(ds));
		File csv = tmp.newFile("units.txt");
		FileWriter out = new FileWriter(csv);
		// the columns in another order than the table's
		out.write("value\tid\tparent\nmetre\tm\t\nkilometre\tkm\tm\n");
		// Closing flushes the text to disk before the loader reads the file.
		out.close();

		// JFace's wizard constructor needs a display; the loading does not
		Field theUnsafe = Unsafe.class.getDeclaredField("theUnsafe");
		theUnsafe.setAccessible(true);
		// allocateInstance skips every constructor, so each field of this wizard keeps its default
		// value unless it is set below.
		ImportNomenclatureWizard wizard = (ImportNomenclatureWizard) ((Unsafe) theUnsafe.get(null)).allocateInstance(ImportNomenclatureWizard.class);
		// importPage is the one field set; the loader takes its file options from this page.
		Field page = ImportNomenclatureWizard.class.getDeclaredField("importPage");
		page.setAccessible(true);
		page.set(wizard, new WizardFileSystemResourceImportPage1("Choose file", null, null) {
			// Answers fixed flags (2 | 4 is 6) instead of reading widgets that were never created.
			public int getCustomInput() {
				return 2 | 4; // tab separated, column names in the first row
			}
		});
		// The loader is private, so it is looked up by its exact parameter types and made
		// accessible.
		Method load = ImportNomenclatureWizard.class.getDeclaredMethod("loadNomenclatureData", new Class[] {
				NomenclatureElement.class, File.class });
		load.setAccessible(true);
		load.invoke(wizard, new Object[] { new NomenclatureElement("units", dataSource), csv });

		NomenclatureItem root = dao(ds).getNomenclatureData("units");
		// Rows m (empty parent) and km (parent m) give the root a single child, metre, and give
		// metre the child kilometre.
		assertEquals(1, root.getChildren().size());
		NomenclatureItem metre = (NomenclatureItem) root.getChildren().iterator().next();
		assertEquals("metre", metre.value);
		assertEquals("kilometre", ((NomenclatureItem) metre.getChildren().iterator().next()).value);
	}
}
