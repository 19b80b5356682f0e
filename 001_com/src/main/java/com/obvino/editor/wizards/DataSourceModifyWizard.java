package com.obvino.editor.wizards;

import com.obvino.dao2.Dao2Plugin;
import com.obvino.dao2.datasources.DataSourceInfo;

import org.eclipse.jface.wizard.Wizard;

public class DataSourceModifyWizard extends Wizard {
	DataSourceInfo dsInfo;
	DataSourceCreationPage page;

	public DataSourceModifyWizard(DataSourceInfo dsInfo) {
		this.dsInfo = dsInfo;
	}

	@Override
	public boolean performFinish() {
		DataSourceInfo dsInfo = page.getDsInfo();
		// The edited info is removed and then re-added, so the manager holds the updated object.
		// This relies on removal matching the same info object that was passed to the page.
		Dao2Plugin.getDefault().getDsManager().removeDataSource(dsInfo);
		Dao2Plugin.getDefault().getDsManager().addDataSource(dsInfo);
		return true;
	}

	@Override
	public void addPages() {
		page = new DataSourceCreationPage("datasource", dsInfo); //$NON-NLS-1$
		addPage(page);

	}

}
