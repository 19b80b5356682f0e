/*
 * Shows data sources and their nomenclatures in a repository tree, and opens a nomenclature for
 * editing on double-click. The tree viewer comes from the MapsRepositoryView superclass. This
 * class adds a filter limited to data-source and nomenclature nodes and a context menu that other
 * contributions can extend. A double-click looks up the Nomenclature model by data-source name and
 * label, loads its data through the DAO for that data source, stores it on the model and opens the
 * generic nomenclature editor.
 */
package com.obvino.editor;

import com.obvino.dao2.Dao2Plugin;
import com.obvino.dao2.entities.DAOException;
import com.obvino.dao2.entities.NomenclatureItem;
import com.obvino.dao2.util.DBUtil;
import com.obvino.editor.model.Nomenclature;
import com.obvino.editor.repository.DataSourceElement;
import com.obvino.editor.repository.MapsRepositoryView;
import com.obvino.editor.repository.NomenclatureElement;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class NomenclaturesView extends MapsRepositoryView{


	public void createPartControl(Composite parent) {
		super.createPartControl(parent);
		viewer.expandAll();
		viewer.collapseAll();
		viewer.getTree().addMouseListener(new MouseListener() {

			public void mouseDoubleClick(MouseEvent e) {
				Tree src = (Tree)e.getSource();
				// Only the first selected item is used; double-clicks on data-source nodes or
				// empty space do nothing.
				if(src.getSelection().length>0 && src.getSelection()[0].getData() instanceof NomenclatureElement){
					NomenclatureElement element = (NomenclatureElement)src.getSelection()[0].getData();
					// The lookup key joins the element's data-source name and the item's label
					// with a dot, so data source "main" and label "Units" give "main.Units".
					Nomenclature selected = (Nomenclature)Dao2Plugin.getNomenclatures().get(element.getDsName()+"."+src.getSelection()[0].getText());
					// The editor opens in the first workbench window, whichever window hosts this
					// view.
					IWorkbenchWindow window = PlatformUI.getWorkbench().getWorkbenchWindows()[0];
					try {
						// Data is fetched again on every double-click and set on the model before
						// the editor is opened with its input.
						NomenclatureItem data = DBUtil.getDao(selected.getDsName()).getNomenclatureData(selected.getName());
						selected.setData(data);
						window.getActivePage().openEditor(selected.getEditorInput(),"com.obvino.editor.nomenclature.GenericNomenclatureEditor");
					} catch (PartInitException e1) {
						MessageDialog.openError(window.getShell(), "Error", e1.getMessage());
						// After the dialog, the failure is rethrown unchecked so it leaves the
						// listener; only the message is carried over, not the original exception.
						throw new RuntimeException(e1.getMessage());
					} catch (DAOException e1) {
						MessageDialog.openError(window.getShell(), "Error", e1.getMessage());
						throw new RuntimeException(e1.getMessage());
					}
				}
			}

			public void mouseDown(MouseEvent e) {
			}

			public void mouseUp(MouseEvent e) {
			}});
	}

	protected void createMenu() {

		MenuManager menuMgr = new MenuManager();
		// "additions" is the standard workbench group where contributions to this menu are
		// inserted.
		menuMgr.add(new Separator("additions"));
		Menu menu = menuMgr.createContextMenu(viewer.getTree());
		viewer.getTree().setMenu(menu);
		// Registering under this id, with the viewer as selection provider, lets extensions add
		// actions to the menu.
		getSite().registerContextMenu("com.obvino.editor.NomenclaturesMenu",menuMgr, viewer);
	}

	public void setFocus() {
		
	}
	protected void addFilters(TreeViewer viewer){
		viewer.addFilter(new ViewerFilter() {
			
			public boolean select(Viewer viewer, Object parentElement, Object element) {
				// Any other element is rejected, and because a filtered element is not shown, its
				// subtree disappears with it.
				if( !(element instanceof NomenclatureElement) &&
						!(element instanceof DataSourceElement))
					return false;
				return true;
			}
		});
	}

	/**
	 * Selection changes elsewhere in the workbench are ignored.
	 */
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		
	}
	
}
