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
		// The page edits a copy, so the data source is removed under the name it was opened with
		// and the edited info is added, under its new name if it was renamed.
		Dao2Plugin.getDefault().getDsManager().removeDataSource(this.dsInfo);
		DataSourceInfo dsInfo = page.getDsInfo();
		Dao2Plugin.getDefault().getDsManager().addDataSource(dsInfo);
		return true;
	}

	@Override
	public void addPages() {
		page = new DataSourceCreationPage("datasource", new DataSourceInfo(dsInfo)); //$NON-NLS-1$
		addPage(page);

	}

}
