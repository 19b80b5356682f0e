/*
 * Imports rows from CSV or text files into a nomenclature held in a database. addPages builds a
 * file-choice page and a tree page that shows only nomenclatures and data sources. performFinish
 * takes the first element selected on the tree page as the target nomenclature and hands each
 * chosen file to loadNomenclatureData. loadNomenclatureData parses the file with CSVReader,
 * applies the options set on the file page, and passes the column names and all rows to the DAO of
 * the nomenclature's data source in one call.
 */
package com.obvino.editor.wizards;

import com.obvino.dao2.DAO;
import com.obvino.dao2.Dao2Plugin;
import com.obvino.dao2.datasources.DataSourceManager;
import com.obvino.dao2.entities.DAOException;
import com.obvino.dao2.util.CSVReader;
import com.obvino.dao2.util.DBUtil;
import com.obvino.editor.repository.DataSourceElement;
import com.obvino.editor.repository.NomenclatureElement;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;

/**
 * This wizard load data from CSV file to Nomenclature in Database
 * 
 */
public class ImportNomenclatureWizard extends Wizard implements IImportWizard {
	/**
	 * File extensions offered by the file page; the static block below fills the list once per
	 * class load.
	 */
	private static final List extensions = new ArrayList();

	static {
		extensions.add("csv");
		extensions.add("txt");
	}

	private IStructuredSelection selection;
	private IWorkbench workbench;
	private MapSelectionPage mainPage;
	private WizardFileSystemResourceImportPage1 importPage;

	public boolean performFinish() {
		// The first element of the tree page's selection is the target nomenclature for every
		// selected file.
		NomenclatureElement nomenclature = (NomenclatureElement) ((StructuredSelection) this.mainPage
				.getSelection()).getFirstElement();

		File[] files = importPage.getSelectedFiles();
		// A file that fails to load is reported to the user, and the loop goes on to the next file.
		// The wizard's result comes from importPage.finish() alone.
		for (int i = 0; i < files.length; i++) {
			try {
				loadNomenclatureData(nomenclature, files[i]);
			} catch (IOException e) {
				e.printStackTrace();
				MessageDialog.openError(getShell(), "Import failed", files[i].getName() + ": " + e.getMessage());
			} catch (DAOException e) {
				e.printStackTrace();
				MessageDialog.openError(getShell(), "Import failed", files[i].getName() + ": " + e.getMessage());
			}
		}
		return importPage.finish();
	}

	public void init(IWorkbench workbench, IStructuredSelection selection) {
		this.selection = selection;
		this.workbench = workbench;
	}

	public void addPages() {
		String nextDsName = null;
		importPage = new WizardFileSystemResourceImportPage1("Choose file",
				workbench, selection);
		importPage.setFileExtensions(extensions);
		importPage.setCustomControls(1);
		addPage(importPage);
		DataSourceManager dsManager = Dao2Plugin.getDefault().getDsManager();
		Set dsNames = dsManager.getDataSourceNames();
		Iterator it = dsNames.iterator();
		// Only the first name in the set is used; with no data sources none is looked up.
		if (it.hasNext()) {
			nextDsName = it.next().toString();
			DataSourceElement element = new DataSourceElement(nextDsName, null,
					null);
			element.setDsInfo(dsManager.getDataSource(nextDsName));
		}
		// The tree page starts with an empty selection rather than the workbench selection given
		// to init.
		mainPage = new MapSelectionPage("Choose Map",
				new StructuredSelection());
		mainPage.setContainerMessage("Choose nomenclature to load data");
		// Only nomenclatures and data sources pass this filter, so all other repository elements
		// are hidden from the tree.
		mainPage.setFilter(new ViewerFilter() {
			public boolean select(Viewer viewer, Object parentElement,
					Object element) {
				if (element instanceof NomenclatureElement
						|| element instanceof DataSourceElement)
					return true;
				return false;
			}
		});
		addPage(mainPage);
		mainPage.setDescription("Import data into nomenclature");
	}

	private void loadNomenclatureData(NomenclatureElement nomenclature,
			File file) throws IOException, DAOException {
		LineNumberReader fileReader = new LineNumberReader(new FileReader(file));
		Object[] names;
		Object[] values;
		CSVReader reader = new CSVReader(fileReader);

		// Option bits from the file page: a value of 6 selects both tab separation and a header
		// row, while 4 selects only the header row.
		int importType = this.importPage.getCustomInput();

		// bit 2: tab separated, bit 4: first row holds the column names
		if ((importType & 2) != 0)
			reader.setSeparatorChar('\t');

		// Without the header bit, the first row is read as data, and the columns are named id,
		// parent and value.
		if ((importType & 4) != 0)
			names = reader.getNextRow();
		else
			names = new String[] { "id", "parent", "value" };

		// Every remaining row is read into memory before anything reaches the database, and each
		// row is wrapped as a List, so data is a list of rows.
		List data = new ArrayList();
		while ((values = reader.getNextRow()) != null)
			data.add(Arrays.asList(values));

		// The DAO is found by the nomenclature's own data source name, and createNomenclatureData
		// receives the column names and all rows at once.
		DAO dao = DBUtil.getDao(nomenclature.getDsName());
		dao.createNomenclatureData(nomenclature.getName(), Arrays.asList(names),
				data);

	}

}
