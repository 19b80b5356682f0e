/*
 * Provides the first page of the text-file import wizard by reusing the Excel import page and
 * adding a read-only combo for choosing a reaction-file parser. The inherited page calls
 * createCustomControls, which builds the combo from getAvailableParsers and preselects the first
 * entry. The page also fills the inherited layoutAlgorithms list with two fixed entries. Later
 * wizard steps read the chosen parser through getSelectedParser, which only works after the combo
 * exists.
 */
package com.obvino.editor.wizards;

import com.obvino.editor.layout.LayoutAlgorithm;
import com.obvino.editor.parsers.IReactionFileParser;
import com.obvino.editor.parsers.RTFReactionFileParser;
import com.obvino.editor.wizards.internal.DataTransferMessages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;

public class WizardImportFromTextPage1 extends WizardImportFromExcelPage1 {

	/**
	 * Text shown by setLabelTitle on the label the inherited page hands in.
	 */
	private String labelTitle = "Select context for Text file:";
	
	public WizardImportFromTextPage1(String name, IWorkbench aWorkbench, IStructuredSelection selection) {
		super(name, aWorkbench, selection);
		
	}
	
	/**
	 * Appends two fixed layout algorithm entries to the inherited layoutAlgorithms list, each
	 * tagged with a one-element list of strings, in place of whatever the parent page supplies.
	 */
	protected void initializeLayoutAlgorithmList() {
		layoutAlgorithms.add(new LayoutAlgorithm("com.obvino.layout.FR", "SymbolSppring", "Reactions as nodes, FR layout", "com.obvino.editor.layout.SymbolSpringLayoutManager", 
				Arrays.asList(new String[] {"EMP"})));
		layoutAlgorithms.add(new LayoutAlgorithm("com.obvino.layout.KK", "KK", "Compounds as nodes, KK layout", "com.obvino.editor.layout.JungFR", 
				Arrays.asList(new String[] {"Metabolic"})));
	}

	/**
	 * Convenience constructor that uses a fixed page name, then sets the title and description
	 * from message keys resolved through DataTransferMessages.
	 */
	public WizardImportFromTextPage1(IWorkbench aWorkbench, IStructuredSelection selection) {
		this("TextImportPage1", aWorkbench, selection); //$NON-NLS-1$
		setTitle(DataTransferMessages.getString("DataTransfer.fileSystemTitle")); //$NON-NLS-1$
		setDescription(DataTransferMessages.getString("FileImport.importFileSystem")); //$NON-NLS-1$
	}

	void setLabelTitle(Label label){
		label.setText(labelTitle);
	}
	
	/**
	 * Keeps the parent's controls and adds the parser combo after them, so it appears below them
	 * in the parent's grid.
	 */
	protected void createCustomControls(Composite parent){
		super.createCustomControls(parent);
		displayParserCombo(parent);
	}
	
	private ComboViewer parserCmb;
	private void displayParserCombo(Composite parent){
		parserCmb = new ComboViewer(parent,  SWT.BORDER | SWT.READ_ONLY);
		parserCmb.setContentProvider(new IStructuredContentProvider() {
			public Object[] getElements(Object inputElement) {
				// The viewer input is always the list built by getAvailableParsers, so the cast
				// holds.
				return ((List<IReactionFileParser>) inputElement).toArray();
			}
			public void inputChanged(Viewer objectListViewer, Object oldInput, Object newInput) {}
			public void dispose(){}
		});
		parserCmb.setLabelProvider(new LabelProvider(){
			public String getText(Object o){
				return ((IReactionFileParser)o).getName();
			}
		});
		// A plain ViewerComparator sorts entries by their label text, which is the parser name.
		parserCmb.setComparator(new ViewerComparator());
		GridData gridData = new GridData(GridData.GRAB_HORIZONTAL);
		gridData.widthHint = 250;
		gridData.horizontalSpan = 2;

		parserCmb.getCombo().setLayoutData(gridData);
		List<IReactionFileParser> parserList = getAvailableParsers();
		parserCmb.setInput(parserList);
		// Selects the first entry after sorting; with one parser that is the RTF parser, and
		// getSelectedParser returns it until the user picks another.
		parserCmb.getCombo().select(0);
	}
	
	/**
	 * Builds a fresh list on each call; only RTFReactionFileParser is offered, so the combo always
	 * holds one item.
	 */
	private List<IReactionFileParser> getAvailableParsers(){
		List<IReactionFileParser> rc = new ArrayList<IReactionFileParser>();
		rc.add(new RTFReactionFileParser());
		return rc;
	}
	/**
	 * Returns null when nothing is selected, and fails if called before displayParserCombo has
	 * created parserCmb.
	 */
	public IReactionFileParser getSelectedParser(){
		IStructuredSelection selection = (IStructuredSelection)parserCmb.getSelection();
		return (IReactionFileParser)selection.getFirstElement();
	}

}
