/*
 * Renames a registered Derby data source through DataSourceModifyWizard and checks that the
 * manager keeps it once, under the new name, over the same database folder.
 */
package com.obvino.editor.wizards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.obvino.dao2.Dao2Plugin;
import com.obvino.dao2.datasources.DataSourceInfo;
import com.obvino.dao2.datasources.DataSourceManager;
import com.obvino.dao2.derby.DerbyDataSourceInfo;

import org.junit.Test;

/**
 * The data source wizard that the Maps view's "Modify..." starts.
 */
public class DataSourceModifyWizardTest extends ImportExportTestCase {

	@Test
	public void modifiedDataSourceIsListedOnceUnderItsNewName() throws Exception {
		assumeDisplay();
		DataSourceManager manager = Dao2Plugin.getDefault().getDsManager();
		DataSourceInfo info = new DerbyDataSourceInfo();
		info.setDsName("LabDS");
		info.setDatabase(tmp.newFolder().getPath());
		manager.addDataSource(info);
		DataSourceModifyWizard wizard = new DataSourceModifyWizard(manager.getDataSource("LabDS"));
		// addPages builds the pages without showing a dialog. The first page's data source info is
		// renamed before performFinish applies it.
		wizard.addPages();
		((DataSourceCreationPage) wizard.getPages()[0]).getDsInfo().setDsName("LabData");
		wizard.performFinish();
		assertNull(manager.getDataSource("LabDS"));
		assertEquals(info.getDatabase(), manager.getDataSource("LabData").getDatabase());
		// Removing the renamed source keeps the shared manager to the sources of the other tests.
		manager.removeDataSource(manager.getDataSource("LabData"));
	}
}
