package com.obvino.editor.context;

import com.obvino.dao2.ContextFactory;
import com.obvino.dao2.entities.Context;
import com.obvino.dao2.entities.DAOException;
import com.obvino.dao2.entities.ObjectType;
import com.obvino.dao2.util.DBUtil;
import com.obvino.editor.context.commands.ContextDeleteCommand;
import com.obvino.editor.context.commands.TypeDeleteCommand;
import com.obvino.editor.context.commands.ValidableCommand;
import com.obvino.editor.context.commands.ValidateException;
import com.obvino.editor.model.ContextEditorInput;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.eclipse.core.internal.resources.MapModelElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.gef.DefaultEditDomain;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.ui.parts.GraphicalEditor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;

/**
 * Editor of the contexts of one data source: the contexts, the object types of the selected
 * context and the defaults of the selected type. Every change is a command on the editor's stack;
 * save writes the contexts to the data source and deletes the removed ones.
 */
public class ContextEditor extends GraphicalEditor implements SelectionListener {
	private TreeViewer contextViewer;
	private TreeViewer typesViewer;
	private Composite defaultsArea;
	private ContextProvider contextProvider;
	/**
	 * The defaults editor's control of each object type shown, so that a command keeps acting on
	 * the type it was made for.
	 */
	private Map defaultsControls = new IdentityHashMap();
	/**
	 * Contexts taken out since the last save.
	 */
	private List removedContexts = new ArrayList();

	public ContextEditor() {
		// The edit domain gives the editor the command stack that executeCommand, doSave and the
		// dirty flag all use.
		setEditDomain(new DefaultEditDomain(this));
	}

	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		super.init(site, input);
		// Any other kind of input fails here with a ClassCastException.
		ContextEditorInput contextInput = (ContextEditorInput) input;
		// Opened after a data source's tables were made again, the input names no data source: it
		// is the one of the element selected in the window.
		if (contextInput.getDsName() == null) {
			// The data source name found here is written back into the input, so getDataSourceName
			// returns it later too.
			ISelection selection = site.getWorkbenchWindow().getSelectionService().getSelection();
			if (selection instanceof IStructuredSelection
					&& ((IStructuredSelection) selection).getFirstElement() instanceof MapModelElement)
				contextInput.setDsName(((MapModelElement) ((IStructuredSelection) selection).getFirstElement()).getDsName());
		}
		String dsName = contextInput.getDsName();
		// Without a data source the editor does not open.
		if (dsName == null)
			throw new PartInitException("No data source to edit the contexts of");
		setPartName(input.getName() + ": " + dsName);
		try {
			load(dsName);
		} catch (DAOException e) {
			// Only the message of the DAO error is kept.
			throw new PartInitException(e.getMessage());
		}
	}

	/**
	 * The root context on top, the data source's other contexts below it by name.
	 */
	void load(String dsName) throws DAOException {
		// The root context is always the top node, whether or not the data source lists it.
		ContextElement root = new ContextElement(ContextFactory.getContext(dsName, Context.ROOT_CONTEXT), null);
		// The TreeSet puts the other contexts in name order.
		Iterator names = new TreeSet(DBUtil.getDao(dsName).listContexts().keySet()).iterator();
		while (names.hasNext()) {
			String name = (String) names.next();
			// The listed names may include the root, which is skipped so it does not appear twice.
			if (!Context.ROOT_CONTEXT.equals(name))
				root.getChildren().add(new ContextElement(ContextFactory.getContext(dsName, name), root));
		}
		// createPartControl reads the provider, so load has to run first.
		contextProvider = new ContextProvider(root);
	}

	/**
	 * Contexts with their buttons and the object types with theirs on the left, the defaults of
	 * the selected type on the right.
	 */
	public void createPartControl(Composite parent) {
		SashForm form = new SashForm(parent, SWT.HORIZONTAL);
		// Three columns: a tree spans all three, and the buttons fill one row below it.
		Composite left = WidgetHelper.createComposite(form, 3);

		contextViewer = createTree(left, "Contexts");
		contextViewer.setContentProvider(contextProvider);
		// The input is only a handle; the provider always returns the root as the top element.
		contextViewer.setInput(contextProvider);
		contextViewer.expandAll();
		createButton(left, "New", "newContext");
		createButton(left, "Edit", "editContext");
		createButton(left, "Delete", "deleteContext");

		typesViewer = createTree(left, "Object types");
		typesViewer.setContentProvider(new ObjectTypeContentProvider());
		createButton(left, "Add", "newType");
		createButton(left, "Edit", "editType");
		createButton(left, "Delete", "deleteType");

		defaultsArea = new Composite(form, SWT.NONE);
		defaultsArea.setLayout(new StackLayout());
		// The trees take a third of the width and the defaults two thirds.
		form.setWeights(new int[] { 1, 2 });

		contextViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				// The defaults area is emptied first, so no type of the previous context stays
				// shown.
				showDefaults(null);
				typesViewer.setInput(getSelected(contextViewer));
			}
		});
		typesViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				// With no type selected, the cast gives null and the area is emptied.
				showDefaults((ObjectType) getSelected(typesViewer));
			}
		});
	}

	private TreeViewer createTree(Composite parent, String title) {
		Label label = WidgetHelper.createLabel(parent, title);
		((GridData) label.getLayoutData()).horizontalSpan = 3;
		// SWT.SINGLE makes the first selected element the only one, which getSelected relies on.
		TreeViewer viewer = new TreeViewer(parent, SWT.BORDER | SWT.SINGLE);
		GridData data = new GridData(GridData.FILL_BOTH);
		data.horizontalSpan = 3;
		viewer.getTree().setLayoutData(data);
		viewer.setLabelProvider(new ContextEditorLabelProvider());
		return viewer;
	}

	/**
	 * The id kept as the button's data tells widgetSelected what to do.
	 */
	private void createButton(Composite parent, String text, String id) {
		Button button = WidgetHelper.createPushButton(parent, text);
		button.setData(id);
		button.addSelectionListener(this);
	}

	private Object getSelected(TreeViewer viewer) {
		return ((IStructuredSelection) viewer.getSelection()).getFirstElement();
	}

	private void showDefaults(ObjectType type) {
		Control control = null;
		if (type != null) {
			// The map works by identity, so each type instance gets one control, made on first
			// show and reused after.
			control = (Control) defaultsControls.get(type);
			if (control == null) {
				control = new DefaultsEditor(this, type).createControl(defaultsArea);
				defaultsControls.put(type, control);
			}
		}
		((StackLayout) defaultsArea.getLayout()).topControl = control;
		defaultsArea.layout();
	}

	/**
	 * A new context goes below the root context; the type buttons act on the selected context, a
	 * new type becomes a child of the selected type.
	 */
	public void widgetSelected(SelectionEvent e) {
		Object id = e.widget.getData();
		ContextElement contextElement = (ContextElement) getSelected(contextViewer);
		ObjectType type = (ObjectType) getSelected(typesViewer);
		if ("newContext".equals(id)) {
			// A new context needs no selection; its parent is always the root.
			new ContextDialog(getSite().getShell(), null, contextProvider.getRoot(), this, ContextDialog.NEW_MODE).open();
		} else if (contextElement == null) {
			// Every other button acts on a selected context.
			return;
		} else if ("editContext".equals(id)) {
			new ContextDialog(getSite().getShell(), contextElement.getContext(), contextElement, this,
					ContextDialog.EDIT_MODE).open();
		} else if ("deleteContext".equals(id)) {
			executeCommand(new ContextDeleteCommand(this, contextElement.getContext(), contextElement.getParent()));
		} else if ("newType".equals(id)) {
			// A new type needs no selected type; type may be null here.
			new ObjectTypeDialog(this, contextElement, type).open();
		} else if (type == null) {
			// Editing or deleting a type needs a selected type.
			return;
		} else if ("editType".equals(id)) {
			new ObjectTypeDialog(this, 1, type).open();
		} else if ("deleteType".equals(id)) {
			executeCommand(new TypeDeleteCommand(this, contextElement.getContext(), type));
		}
	}

	public void widgetDefaultSelected(SelectionEvent e) {
	}

	/**
	 * A validable command that refuses to run is not executed; the user is told why.
	 */
	public void executeCommand(Command command) {
		// Only validable commands are checked; others run straight away.
		if (command instanceof ValidableCommand) {
			try {
				((ValidableCommand) command).validate();
			} catch (ValidateException e) {
				MessageDialog.openError(getSite().getShell(), "Error", e.getMessage());
				return;
			}
		}
		// Running on the stack makes the change undoable and fires commandStackChanged.
		getCommandStack().execute(command);
	}

	public void addContext(Context context, ContextElement parentElement) {
		parentElement.getChildren().add(new ContextElement(context, parentElement));
		// When a delete is undone the context comes back, so it leaves the removed list and save
		// does not delete it.
		removedContexts.remove(context);
		refresh(contextViewer, parentElement);
		if (contextViewer != null)
			contextViewer.expandToLevel(parentElement, 1);
	}

	public void removeContext(Context context, ContextElement parentElement) {
		for (Iterator iter = parentElement.getChildren().iterator(); iter.hasNext();) {
			// Every direct child whose context equals the given one is removed, not only the
			// first.
			if (((ContextElement) iter.next()).getContext().equals(context))
				iter.remove();
		}
		// The context is listed even when no child matched.
		removedContexts.add(context);
		refresh(contextViewer, parentElement);
	}

	public void update(ContextElement element) {
		refresh(contextViewer, element);
	}

	/**
	 * Null refreshes all the types.
	 */
	public void refresh(ObjectType type) {
		refresh(typesViewer, type);
	}

	/**
	 * The viewers exist once the part control is made.
	 */
	private void refresh(TreeViewer viewer, Object element) {
		if (viewer == null)
			return;
		if (element == null)
			viewer.refresh();
		else
			viewer.refresh(element);
	}

	public String getDataSourceName() {
		return ((ContextEditorInput) getEditorInput()).getDsName();
	}

	public ContextProvider getContextProvider() {
		return contextProvider;
	}

	/**
	 * Deletes the removed contexts that the data source holds, then saves the changed ones.
	 */
	public void doSave(IProgressMonitor monitor) {
		try {
			for (Iterator iter = removedContexts.iterator(); iter.hasNext();) {
				Context context = (Context) iter.next();
				// Contexts that were never stored have nothing to delete.
				if (context.getVersion() > 0) {
					ContextFactory.deleteContext(context.getDsName(), context.getName());
					// Should an undo bring the context back, the next save inserts it again.
					context.setVersion(0);
				}
			}
			// Cleared only after every delete succeeded; on a retry, contexts already deleted have
			// version 0 and are skipped.
			removedContexts.clear();
			// Saves the whole tree, each parent before its children.
			saveContexts(contextProvider.getRoot());
			// Reached only when everything was written, so after a DAO error the editor stays
			// dirty.
			getCommandStack().markSaveLocation();
		} catch (DAOException e) {
			MessageDialog.openError(getSite().getShell(), "Error", e.getMessage());
		}
	}

	private void saveContexts(ContextElement element) throws DAOException {
		ContextFactory.saveContext(element.getContext());
		for (Iterator iter = element.getChildren().iterator(); iter.hasNext();)
			saveContexts((ContextElement) iter.next());
	}

	public void commandStackChanged(EventObject event) {
		super.commandStackChanged(event);
		// Each execute, undo or redo updates the dirty mark and the save action.
		firePropertyChange(IEditorPart.PROP_DIRTY);
	}

	public void setFocus() {
		// The part control must exist by now.
		contextViewer.getControl().setFocus();
	}

	/**
	 * This editor has no graphical viewer to set up.
	 */
	protected void initializeGraphicalViewer() {
	}

	/**
	 * The contexts tree: the root context and the other contexts below it.
	 */
	public static class ContextProvider implements ITreeContentProvider {
		private ContextElement root;

		public ContextProvider(ContextElement root) {
			this.root = root;
		}

		public ContextElement getRoot() {
			return root;
		}

		public boolean containsContext(String name) {
			return contains(root, name);
		}

		private boolean contains(ContextElement element, String name) {
			// Searches depth first through the whole tree, root included.
			if (element.getName().equals(name))
				return true;
			for (Iterator iter = element.getChildren().iterator(); iter.hasNext();) {
				if (contains((ContextElement) iter.next(), name))
					return true;
			}
			return false;
		}

		public Object[] getElements(Object inputElement) {
			// The viewer's input is ignored.
			return new Object[] { root };
		}

		public Object[] getChildren(Object parentElement) {
			return ((ContextElement) parentElement).getChildren().toArray();
		}

		public Object getParent(Object element) {
			return ((ContextElement) element).getParent();
		}

		public boolean hasChildren(Object element) {
			return !((ContextElement) element).getChildren().isEmpty();
		}

		public void dispose() {
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
	}
}
