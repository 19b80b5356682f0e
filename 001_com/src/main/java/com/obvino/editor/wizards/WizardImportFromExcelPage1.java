/*
 * Extends the file-system import page with two read-only combos, one of contexts and one of layout
 * algorithms that apply to the chosen context. Contexts come from a single data source and are
 * kept only when their key contains one of the allowedContexts substrings. Choosing a context
 * refills the layout combo with each algorithm whose applicable contexts include the context's
 * display value, and the first entry of the refilled layout combo is preselected.
 * getSelectedContext and getSelectedAlgorithm read the choices back as the context key and the
 * LayoutAlgorithm object.
 */
package com.obvino.editor.wizards;

import com.obvino.dao2.DAO;
import com.obvino.dao2.Dao2Plugin;
import com.obvino.dao2.datasources.DataSourceManager;
import com.obvino.dao2.entities.DAOException;
import com.obvino.dao2.util.DBUtil;
import com.obvino.editor.layout.LayoutAlgorithm;
import com.obvino.editor.wizards.internal.DataTransferMessages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;

public class WizardImportFromExcelPage1 extends	WizardFileSystemResourceImportPage1 {
	
	/**
	 * Substrings matched against context keys in getAvailableContexts; a key containing any one of
	 * them is kept.
	 */
	protected static final String[] allowedContexts = { "EMP", "etabolic" };
	protected List<LayoutAlgorithm> layoutAlgorithms = new ArrayList<LayoutAlgorithm>();
	
	protected ComboViewer contextCmb;
	protected ComboViewer layoutCmb;

	/**
	 * Runs from the constructor, so the list is filled before any control exists. Each algorithm's
	 * last argument lists the context display values it applies to, and updateLayouts compares it
	 * with the combo entry's value, not its key.
	 */
	protected void initializeLayoutAlgorithmList() {
		layoutAlgorithms.add(new LayoutAlgorithm("com.obvino.layout.KK", "KK", "KK compounds as nodes", "com.obvino.editor.layout.Excel2KK.KKLayout",
				Arrays.asList("Metabolic")));
		layoutAlgorithms.add(new LayoutAlgorithm("com.obvino.layout.Default", "Default", "Reactions laid out on a grid, no edges", "com.obvino.editor.layout.BasicObjectCreationLayout",
				Arrays.asList("EMP")));
		
	}
	
	private String labelTitle = "Select context for Excel file:";
	
	/**
	 * Create an instance of this class.  Use widget creation
	 * methods in parent class to create widget contents.
	 *
	 * @param aWorkbench the workbench
	 * @param selection the current selection
	 */
	public WizardImportFromExcelPage1(String name,IWorkbench aWorkbench,
			IStructuredSelection selection) {
		// The algorithms are registered on each construction; the two-argument constructor also
		// reaches this line through this(...).
		super(name, aWorkbench, selection);
		initializeLayoutAlgorithmList();
	}
	/**
	 * Create an instance of this class.  Use widget creation
	 * methods in parent class to create widget contents.
	 *
	 * @param aWorkbench the workbench
	 * @param selection the current selection
	 */
	public WizardImportFromExcelPage1(IWorkbench aWorkbench,
			IStructuredSelection selection) {
		this("ExcelImportPage1",aWorkbench, selection); //$NON-NLS-1$
		setTitle(DataTransferMessages.getString("DataTransfer.fileSystemTitle")); //$NON-NLS-1$
		setDescription(DataTransferMessages
				.getString("FileImport.importFileSystem")); //$NON-NLS-1$			
	}

	/**
	 * (non-Javadoc)
	 * Method declared on IDialogPage.
	 */
	public void createControl(Composite parent) {
		super.createControl(parent);
	}

	
	
	/**
	 * Creates the control for this page.
	 * @param parent the parent
	 */
	protected void createCustomControls(Composite parent) {
		// Every child spans both grid columns, so the rows stack vertically. The context combo
		// must be built before the layout combo, because displayLayoutCombo ends with
		// updateLayouts, which reads the context combo's current selection.
		Composite composite = new Composite(parent, SWT.NULL);
		GridLayout layout= new GridLayout();
		layout.numColumns= 2;
		
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		composite.setFont(parent.getFont());
		Label label = new Label(composite,SWT.NONE);
		setLabelTitle(label);
		GridData g = new GridData(SWT.FILL, SWT.FILL, true, false);
		g.horizontalSpan = 2;
		label.setLayoutData(g);
		displayContextCombo(composite);
		Label layoutLabel = new Label(composite,SWT.NONE);
		layoutLabel.setText("Select preferred layout algorithm:");
		GridData g2 = new GridData(SWT.FILL, SWT.FILL, true, false);
		g2.horizontalSpan = 2;
		layoutLabel.setLayoutData(g2);
		displayLayoutCombo(composite);
	}
	
	void setLabelTitle(Label label) {
		label
		.setText(labelTitle);
	}
	private void displayLayoutCombo(Composite parent) {
		// The input is a Set of LayoutAlgorithm; items are labelled by name and sorted on that
		// label by the default ViewerComparator.
		layoutCmb = new ComboViewer(parent, SWT.BORDER | SWT.READ_ONLY);
		layoutCmb.setContentProvider(new IStructuredContentProvider() {

			public Object[] getElements(Object inputElement) {

				return ((Set) inputElement).toArray();
			}

			public void inputChanged(Viewer objectListViewer, Object oldInput,
					Object newInput) {

			}

			public void dispose() {

			}

		});
		layoutCmb.setLabelProvider(new LabelProvider() {

			public String getText(Object o) {

				return ((LayoutAlgorithm) o).getName();
			}
		});
		layoutCmb.setComparator(new ViewerComparator());
		GridData gridData = new GridData(GridData.GRAB_HORIZONTAL);
		gridData.widthHint = 250;
		gridData.horizontalSpan = 2;
		layoutCmb.getCombo().setLayoutData(gridData);
		updateLayouts();

	}

	private void displayContextCombo(Composite parent) {
		Map contextList = null;
		// The input is a Map, and each entry becomes one item, labelled and sorted by its value,
		// while getSelectedContext returns the entry's key.
		contextCmb = new ComboViewer(parent, SWT.BORDER | SWT.READ_ONLY);
		contextCmb.setContentProvider(new IStructuredContentProvider() {

			public Object[] getElements(Object inputElement) {

				Set contexts = ((Map) inputElement).entrySet();
				return contexts.toArray();
			}

			public void inputChanged(Viewer objectListViewer, Object oldInput,
					Object newInput) {

			}

			public void dispose() {

			}

		});
		contextCmb.setLabelProvider(new LabelProvider() {

			public String getText(Object o) {

				return ((Entry) o).getValue().toString();
			}
		});
		contextCmb.setComparator(new ViewerComparator());
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.widthHint = 250;
		gridData.horizontalSpan = 2;
		contextCmb.getCombo().setLayoutData(gridData);
		contextList = getAvailableContexts();
		contextCmb.setInput(contextList);
		// Selects the first item after sorting. With an empty map nothing is selected, and the
		// layout combo is then filled with nothing.
		contextCmb.getCombo().select(0);
		// Each later change of context refills the layout combo.
		contextCmb.addSelectionChangedListener(new ISelectionChangedListener() {

			public void selectionChanged(SelectionChangedEvent event) {

				updateLayouts();
			}

		});

	}

	private void updateLayouts() {
		// Assumes the viewer returns a StructuredSelection.
		Object[] selected = ((StructuredSelection) contextCmb.getSelection())
				.toArray();
		Set<LayoutAlgorithm> todisplay = new HashSet<LayoutAlgorithm>();

		// the layout combo may not have been created yet
		if (layoutCmb == null)
			return;

		// Example: if the selected entry's value is "EMP", only the Default algorithm lists it, so
		// Default alone is shown. A value in neither list leaves the combo empty. The Set holds
		// each matching algorithm once.
		for (int i = 0; i < selected.length; i++) {
			Entry<String,String> contexts = (Entry) selected[i];
			for (Iterator<LayoutAlgorithm> it = layoutAlgorithms.iterator();it.hasNext(); ) {
				LayoutAlgorithm element = it.next();
				if (element.getApplicableContexts().contains(contexts.getValue()))
					todisplay.add(element);
			}	
		}
		layoutCmb.setInput(todisplay);
		// Preselects the first item after sorting; when no algorithm matches, nothing is selected.
		layoutCmb.getCombo().select(0);

	}
	
	private Map getAvailableContexts() {
		Map<String,String> allContexts = getContexts();
		Map<String,String> filteredContexts = new HashMap<String,String>(); 
		// Keys are filtered by substring, not equality, so a key such as "EMP_2" passes through
		// "EMP". A key that contains both substrings is put twice with the same value, which still
		// leaves one entry.
		for (Iterator<String> it = allContexts.keySet().iterator();it.hasNext();) {
			String element = it.next();
			
			for (int i=0;i<allowedContexts.length;i++) {
				if (element.contains(allowedContexts[i])) {
					filteredContexts.put(element, allContexts.get(element));
				}
			}
		}
		return filteredContexts;
		
	}

	private Map<String,String> getContexts() {
		Map contextMap = null;
		// Only the first name from the data source set's iterator is used, so which source is
		// queried depends on the iteration order of that set.
		DataSourceManager dsManager = Dao2Plugin.getDefault().getDsManager();
		Set dsNames = dsManager.getDataSourceNames();
		// Only the first data source is queried; with no data sources no contexts are listed.
		if (dsNames.isEmpty())
			return new HashMap<String,String>();
		String firstDS = dsNames.iterator().next().toString();
		DAO ds = DBUtil.getDao(firstDS);
		try {
			// If listing fails the method returns an empty map.
			contextMap = ds.listContexts();
		} catch (DAOException e) {
			//TODO define a logger
			contextMap = new HashMap<String,String>();
		}
		return contextMap;
	}
	
	public String getSelectedContext() {
		// Returns the key of the selected map entry and needs a context to be selected, since that
		// element is used without a null check.
		IStructuredSelection selection = (IStructuredSelection)contextCmb.getSelection();
		Map.Entry context = (Map.Entry)selection.getFirstElement();
		return context.getKey().toString();

	}
	public LayoutAlgorithm getSelectedAlgorithm() {
		// Returns null when no layout is selected, as happens when no algorithm matches the
		// context.
		IStructuredSelection selection = (IStructuredSelection)layoutCmb.getSelection();
		return (LayoutAlgorithm)selection.getFirstElement();
	}
	

}
