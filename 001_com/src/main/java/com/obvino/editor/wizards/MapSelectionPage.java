/*
 * Wizard page that lets the user pick an element from a container tree and passes each selection
 * change on to its own listeners. createControl builds a ContainerSelectionGroup, and the page
 * receives selection changes through selectionChanged. Each change stores the new selection,
 * decides whether the page is complete, and forwards the event. The filter must be set before
 * createControl, because it is handed to the group only when the group is built.
 */
package com.obvino.editor.wizards;

import com.obvino.editor.repository.FolderElement;
import com.obvino.editor.repository.MapElement;
import com.obvino.editor.repository.NomenclatureElement;
import com.obvino.editor.wizards.internal.ContainerSelectionGroup;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.util.ListenerList;
import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class MapSelectionPage extends WizardPage implements Listener,
		ISelectionChangedListener, ISelectionProvider {
	
	protected static final int SIZING_CONTAINER_GROUP_HEIGHT = 250;
	protected ListenerList listeners = new ListenerList();

	/**
	 * When true, a FolderElement selection also completes the page; it defaults to false.
	 */
	private boolean folderSelectionAllowed = false;

	public boolean isFolderSelectionAllowed() {
		return folderSelectionAllowed;
	}

	public void setFolderSelectionAllowed(boolean folderSelectionAllowed) {
		this.folderSelectionAllowed = folderSelectionAllowed;
	}

	protected Composite topLevel;

	private ContainerSelectionGroup selectionGroup;

	private IStructuredSelection selection;
	
	private ViewerFilter filter;

	private String containerMessage;

	/**
	 * The page starts incomplete, and the selection given here is replaced by the first
	 * selectionChanged event.
	 */
	public MapSelectionPage(String pageName, IStructuredSelection selection) {
		super(pageName);
		this.selection = selection;
		setPageComplete(false);

	}

	@Override
	public void createControl(Composite parent) {
		initializeDialogUnits(parent);

		// top level group
		topLevel = new Composite(parent, SWT.NONE);
		topLevel.setLayout(new GridLayout());
		topLevel.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_FILL
				| GridData.HORIZONTAL_ALIGN_FILL));
		topLevel.setFont(parent.getFont());

		selectionGroup = createSelectionGroup(topLevel);

		// This is the only place the filter reaches the group, so calling setFilter after
		// createControl does not change the group shown.
		selectionGroup.setFilter(filter);

		// Resets completion, so only a later selectionChanged can mark the page complete.
		setPageComplete(false);
		setErrorMessage(null);
		setMessage(null);

		setControl(topLevel);
	}

	/**
	 * Create the selection group
	 */
	protected ContainerSelectionGroup createSelectionGroup(Composite parent) {
		return new ContainerSelectionGroup(parent, this, this, containerMessage);
	}

	@Override
	public void handleEvent(Event event) {
	}

	public void setVisible(boolean visible) {
		super.setVisible(visible);
		// Focus moves to the selection group each time the page is shown, which requires
		// createControl to have run first.
		if (visible) {
			selectionGroup.setFocus();
		}
	}

	public boolean finish() {
		return false;
	}

	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		setSelection(event.getSelection());

		// A MapElement or NomenclatureElement completes the page. A FolderElement completes it
		// only when folderSelectionAllowed is true. Any other element, or an empty selection,
		// leaves the page incomplete.
		if (!selection.isEmpty()) {
			if (!(selection.getFirstElement() instanceof MapElement)
					&& !(selection.getFirstElement() instanceof NomenclatureElement)
					&& !(selection.getFirstElement() instanceof FolderElement && folderSelectionAllowed))
				setPageComplete(false);
			else
				setPageComplete(true);
		} else
			setPageComplete(false);

		// The same event, with its original source, is forwarded to this page's own listeners.
		this.fireSelectionChanged(event);

	}

	@Override
	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		listeners.add(listener);
	}

	@Override
	public ISelection getSelection() {
		return selection;
	}

	@Override
	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		listeners.remove(listener);
	}

	@Override
	public void setSelection(ISelection selection) {
		// Assumes a structured selection; any other ISelection type fails this cast.
		this.selection = (IStructuredSelection) selection;

	}

	public void fireSelectionChanged(final SelectionChangedEvent event) {
		// The loop walks a snapshot array, so a listener removed during dispatch does not disturb
		// the iteration.
		Object[] listeners = this.listeners.getListeners();
		for (int i = 0; i < listeners.length; ++i) {
			final ISelectionChangedListener l = (ISelectionChangedListener) listeners[i];

			Platform.run(new SafeRunnable() {
				public void run() {
					l.selectionChanged(event);
				}

				// A listener that throws is reported by the default handler and then unsubscribed,
				// so it receives no later events.
				public void handleException(Throwable e) {
					super.handleException(e);
					removeSelectionChangedListener(l);
				}
			});
		}
	}

	public ViewerFilter getFilter() {
		return filter;
	}

	public void setFilter(ViewerFilter filter) {
		this.filter = filter;
	}

	public String getContainerMessage() {
		return containerMessage;
	}

	public void setContainerMessage(String containerMessage) {
		this.containerMessage = containerMessage;
	}

}
