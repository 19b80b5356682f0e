package com.obvino.editor.nomenclature;

import com.obvino.dao2.entities.NomenclatureItem;
import com.obvino.dao2.util.DBUtil;
import com.obvino.editor.model.AbstractNomenclature;
import com.obvino.editor.model.CollectionProperty;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * A nomenclature stored in a data source (its rows in the data source's own table, edited in the
 * generic editor, its fields in the structure editor). The contributed instance has no data
 * source: it only finds the nomenclatures that each data source stores.
 */
public class DataSourceNomenclature extends AbstractNomenclature {

	private String dsName;
	private String name;
	private NomenclatureItem data;
	private List metaData;

	/**
	 * This is the contributed instance. Its dsName and name stay null.
	 */
	public DataSourceNomenclature() {
	}

	public DataSourceNomenclature(String dsName, String name) {
		this.dsName = dsName;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public Map getProperties() {
		return Collections.EMPTY_MAP;
	}

	/**
	 * Opens the data in the generic editor with the item of the given id selected; a collection
	 * property stands for its first id.
	 */
	public void openViewer(Object id) {
		// A collection property holds several ids, but only the first one is selected.
		if (id instanceof CollectionProperty)
			id = ((CollectionProperty) id).getFirstProperty();
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		try {
			// The data is reloaded on each open, before the input is built, because getEditorInput
			// hands on the data set last.
			setData(DBUtil.getDao(dsName).getNomenclatureData(name));
			// An equal input (same name and nomenclature id) brings the open editor forward
			// instead of opening a second one.
			GenericNomenclatureEditor editor = (GenericNomenclatureEditor) window.getActivePage().openEditor(getEditorInput(), GenericNomenclatureEditor.ID);
			editor.select(id);
		} catch (Exception e) {
			// Any failure, whether from the data source or the editor, ends in an error dialog,
			// and nothing is thrown to the caller.
			MessageDialog.openError(window.getShell(), "Error", e.getMessage()); //$NON-NLS-1$
		}
	}

	/**
	 * The data lives in the data source only, so an exported page has nothing to link to.
	 */
	public String getViewerURL() {
		return ""; //$NON-NLS-1$
	}

	public boolean isEditable() {
		return true;
	}

	/**
	 * The data last set goes with the input to the editor.
	 */
	public IEditorInput getEditorInput() {
		return new NomenclatureEditorInput(this, data, name);
	}

	public IEditorInput getStructureEditorInput() {
		// This input carries no data, and its name differs from the data input's, so the two
		// inputs are never equal and both editors can be open at once.
		return new NomenclatureEditorInput(this, null, name + " structure"); //$NON-NLS-1$
	}

	/**
	 * One nomenclature for each one that the data source stores, keyed "dsName.name".
	 * <p>
	 * This class is made while the data access bundle starts, which may be while this bundle is
	 * loading DAOException: it catches Exception, as naming DAOException would load it again (a
	 * class circularity error).
	 */
	public Map getDBNomenclatures(String dsName) {
		Map rc = new HashMap();
		try {
			for (Iterator iter = DBUtil.getDao(dsName).getNomenclatures().iterator(); iter.hasNext();) {
				DataSourceNomenclature nomenclature = new DataSourceNomenclature(dsName, (String) iter.next());
				// Entries are keyed by getNomenclatureID, so "dsName.name". A repeated name
				// replaces the earlier entry.
				rc.put(nomenclature.getNomenclatureID(), nomenclature);
			}
		} catch (Exception e) {
			// On failure the nomenclatures found so far are still returned.
			e.printStackTrace();
		}
		return rc;
	}

	public String getDsName() {
		return dsName;
	}

	public void setData(Object data) {
		// Anything other than a NomenclatureItem or null fails here with a ClassCastException.
		this.data = (NomenclatureItem) data;
	}

	public List getMetaData() {
		return metaData;
	}

	public void setMetaData(List newMetaData) {
		this.metaData = newMetaData;
	}

	public String getNomenclatureID() {
		return dsName + "." + name; //$NON-NLS-1$
	}
}
