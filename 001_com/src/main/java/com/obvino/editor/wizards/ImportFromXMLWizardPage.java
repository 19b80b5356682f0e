/*
 * Wizard page that hosts a file selection group over the workspace. It reacts to the group's
 * selection events by deciding whether the page may finish, then passes the same viewer event to
 * the listeners registered through addSelectionChangedListener.
 */
package com.obvino.editor.wizards;

import java.util.Iterator;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.util.ListenerList;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Page choosing workspace files to import, XML files unless a subclass makes another file
 * selection group. The page is complete when only files are selected; each selection is passed
 * on to the page's selection listeners.
 */
public class ImportFromXMLWizardPage extends WizardPage implements Listener {

	private ListenerList listeners = new ListenerList();

	public ImportFromXMLWizardPage(String name, IStructuredSelection selection) {
		super(name);
		setDescription("Select the files to import");
		setPageComplete(false);
	}

	public void createControl(Composite parent) {
		initializeDialogUnits(parent);
		Composite topLevel = new Composite(parent, SWT.NONE);
		topLevel.setLayout(new GridLayout());
		topLevel.setFont(parent.getFont());
		createFileSelectionGroup(topLevel);
		setControl(topLevel);
	}

	/**
	 * Subclasses override this to offer another pattern; the group registers the page itself as
	 * its listener.
	 */
	protected FileSelectionGroup createFileSelectionGroup(Composite topLevel) {
		return new FileSelectionGroup(topLevel, this, SWT.BORDER, "*.xml");
	}

	public void handleEvent(Event event) {
		// The cast relies on the event coming from a file selection group, which puts the viewer's
		// SelectionChangedEvent into data.
		SelectionChangedEvent changeEvent = (SelectionChangedEvent) event.data;
		IStructuredSelection selection = (IStructuredSelection) changeEvent.getSelection();
		boolean complete = !selection.isEmpty();
		for (Iterator it = selection.iterator(); it.hasNext();) {
			// A single folder or project among the selected items makes the page incomplete, and
			// so does an empty selection.
			complete &= it.next() instanceof IFile;
		}
		setPageComplete(complete);
		// Listeners are told after completeness is updated, so they see the page's new state.
		Object[] list = listeners.getListeners();
		for (int i = 0; i < list.length; i++) {
			((ISelectionChangedListener) list[i]).selectionChanged(changeEvent);
		}
	}

	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		listeners.add(listener);
	}
}
