/*
 * Handles two nomenclature actions, chosen by action ID. NEW_ACTION asks for a name and
 * description, creates the nomenclature through the selected element's DAO, refreshes the view and
 * re-registers nomenclatures with Dao2Plugin. CONFIGURE_ACTION loads fresh metadata for the
 * selected nomenclature and opens its structure editor. The part comes from init or setActivePart
 * and the selection from selectionChanged; both must be set before run.
 */
package com.obvino.editor;

import com.obvino.dao2.DAO;
import com.obvino.dao2.Dao2Plugin;
import com.obvino.dao2.entities.DAOException;
import com.obvino.editor.model.Nomenclature;
import com.obvino.editor.repository.NomenclatureElement;

import org.eclipse.core.internal.resources.MapModelElement;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.ActionDelegate;

public class NomenclatureActionDelegate extends ActionDelegate implements IViewActionDelegate, IObjectActionDelegate {

	public static final String NEW_ACTION = "com.obvino.editor.NewNomenclature";

	public static final String CONFIGURE_ACTION = "com.obvino.editor.ConfigureNomenclature";

	private IWorkbenchPart part;

	private ISelection selection;

	public NomenclatureActionDelegate() {
		super();
	}

	public void init(IViewPart view) {
		this.part = view;
	}

	/**
	 * Does nothing unless the last selection is structured. The DAO comes from the first selected
	 * element, so the new action also needs a non-empty selection, and the part must be a
	 * NomenclaturesView for the refresh cast to succeed. DAO and editor failures are shown in an
	 * error dialog instead of being thrown.
	 */
	public void run(IAction action) {
		if (!(selection instanceof IStructuredSelection)) {
			return;
		}
		IWorkbenchWindow window = part.getSite().getWorkbenchWindow();
		if (NEW_ACTION.equals(action.getId())) {
			NomenclatureDialog dialog = new NomenclatureDialog(window.getShell());
			if (dialog.open() == Dialog.OK) {
				DAO dao = getDao();
				try {
					if (dao == null)
						throw new DAOException("DAO not found");
					dao.createNomenclature(dialog.getName(), dialog.getDescription());
					((NomenclaturesView) part).resourceChanged(null);
					// Registration is refreshed after creation; the configure branch looks
					// nomenclatures up in the Dao2Plugin registry.
					Dao2Plugin.getDefault().registerNomenclatures();
				} catch (DAOException e) {
					MessageDialog.openError(window.getShell(), "Error", e.getMessage());
				}
			}
		} else if (CONFIGURE_ACTION.equals(action.getId())) {
			Object element = ((StructuredSelection) selection).getFirstElement();
			if (element instanceof NomenclatureElement) {
				String nomenclatureName = ((NomenclatureElement) element).getName();
				String dsName = ((NomenclatureElement) element).getDsName();
				// Registry keys join data source and name with a dot; for example, nomenclature
				// Units in ds1 is stored under ds1.Units.
				Nomenclature tmp = (Nomenclature) Dao2Plugin.getNomenclatures().get(dsName + "." + nomenclatureName);
				DAO dao = getDao();
				try {
					if (dao == null)
						throw new DAOException("DAO not found");
					// Metadata is fetched from the DAO every time, before the structure editor
					// input is taken.
					tmp.setMetaData(getDao().getNomenclatureMetaData(nomenclatureName));
					IEditorInput input = tmp.getStructureEditorInput();
					window.getActivePage().openEditor(input, "com.obvino.nomenclature.NomenclatureStructureEditor");
				} catch (DAOException e) {
					MessageDialog.openError(window.getShell(), "Error", e.getMessage());
				} catch (PartInitException e) {
					MessageDialog.openError(window.getShell(), "Error", e.getMessage());
				}
			}
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {
		this.selection = selection;
	}

	/**
	 * Returns the DAO of the first selected element, which must be a MapModelElement or the cast
	 * fails. Returns null for an empty or non-StructuredSelection selection. run calls this only
	 * after confirming the selection is structured, which rules out null.
	 */
	private DAO getDao() {
		if (!selection.isEmpty() && selection instanceof StructuredSelection) {
			MapModelElement element = (MapModelElement) ((StructuredSelection) selection).getFirstElement();
			return element.getDao();
		}
		return null;
	}

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		this.part = targetPart;
	}
}
