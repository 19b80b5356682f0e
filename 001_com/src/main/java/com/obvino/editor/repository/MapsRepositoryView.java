package com.obvino.editor.repository;

import com.obvino.editor.MapFactory2;

import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.model.BaseWorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.eclipse.ui.part.ViewPart;

/**
 * Tree of the data sources with their folders and maps. Registered a second time as the files
 * view ("com.obvino.editor.repository.FilesRepositoryView"), where it shows folders and attached
 * files instead of maps. A double click opens a map in the map editor, or a file with its
 * system program. The tree is read again on every workspace change.
 */
public class MapsRepositoryView extends ViewPart implements IResourceChangeListener {

	/**
	 * The id of the second registration of this view. addFilters compares the site's id with it to
	 * choose between showing maps and showing files.
	 */
	private static final String FILES_VIEW_ID = "com.obvino.editor.repository.FilesRepositoryView";

	protected MyTreeViewer viewer;

	public class MyTreeViewer extends TreeViewer {
		public MyTreeViewer(Composite parent, int style) {
			super(parent, style);
		}
	}

	public void createPartControl(Composite parent) {
		// SWT.MULTI lets several elements be selected at once.
		viewer = new MyTreeViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		viewer.setContentProvider(new BaseWorkbenchContentProvider());
		viewer.setLabelProvider(new DecoratingLabelProvider(new WorkbenchLabelProvider(), PlatformUI.getWorkbench()
				.getDecoratorManager().getLabelDecorator()));
		viewer.setSorter(new ViewerSorter());
		addFilters(viewer);
		// This is the invisible root. Its children, the data sources, are built anew each time the
		// tree asks for them, so a refresh shows data sources added or removed since.
		viewer.setInput(new ProjectElement("project", new Integer(0), null));
		viewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				Object element = ((IStructuredSelection) event.getSelection()).getFirstElement();
				if (element instanceof MapElement) {
					// The map is opened by its folder's data source name and database id, so its
					// parent is cast to a folder.
					FolderElement folder = (FolderElement) ((MapElement) element).getParent();
					MapFactory2.openMap(getSite().getWorkbenchWindow(), folder.getDsName(), ((MapElement) element).getName(),
							folder.getDbId(), new NullProgressMonitor());
				} else if (element instanceof FileElement) {
					FileElement file = (FileElement) element;
					PopupMenuActionDelegate.openFile(file.getDao(), file.getName(), file.getFileID());
				} else if (element != null) {
					// Any other element, such as a folder or a data source, is opened or closed
					// instead.
					viewer.setExpandedState(element, !viewer.getExpandedState(element));
				}
			}
		});
		// Actions contributed to the view get the tree's selection through the site.
		getSite().setSelectionProvider(viewer);
		createMenu();
		// Every workspace change refreshes the tree. The listener is removed again in dispose.
		ResourcesPlugin.getWorkspace().addResourceChangeListener(this);
	}

	/**
	 * The context menu takes the contributions made to the view's id.
	 */
	protected void createMenu() {
		MenuManager menuMgr = new MenuManager();
		menuMgr.add(new Separator("additions"));
		Menu menu = menuMgr.createContextMenu(viewer.getTree());
		viewer.getTree().setMenu(menu);
		// Registering with the site lets other plug-ins contribute to the "additions" group by the
		// view's id.
		getSite().registerContextMenu(menuMgr, viewer);
	}

	/**
	 * Nomenclatures are shown by their own view; the files view shows files where this view
	 * shows maps.
	 */
	protected void addFilters(TreeViewer viewer) {
		final boolean files = FILES_VIEW_ID.equals(getViewSite().getId());
		viewer.addFilter(new ViewerFilter() {
			public boolean select(Viewer viewer, Object parentElement, Object element) {
				if (element instanceof NomenclatureElement)
					return false;
				if (element instanceof MapElement)
					return !files;
				if (element instanceof FileElement)
					return files;
				return true;
			}
		});
	}

	public MyTreeViewer getViewer() {
		return viewer;
	}

	/**
	 * Reads the tree again. Changes may be reported from any thread, and callers also pass null.
	 */
	public void resourceChanged(IResourceChangeEvent event) {
		// A change may be reported before the tree is built or after it is disposed.
		if (viewer == null || viewer.getControl().isDisposed())
			return;
		// The refresh runs later on the UI thread, so the control is checked again before it runs.
		viewer.getControl().getDisplay().asyncExec(new Runnable() {
			public void run() {
				if (!viewer.getControl().isDisposed())
					viewer.refresh();
			}
		});
	}

	public void setFocus() {
		viewer.getControl().setFocus();
	}

	public void dispose() {
		ResourcesPlugin.getWorkspace().removeResourceChangeListener(this);
		super.dispose();
	}
}
