package com.obvino.editor.repository;

import com.obvino.dao2.entities.DAOException;
import com.obvino.dao2.util.DBUtil;
import com.obvino.editor.EditorRuntimeException;

import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.internal.resources.MapModelElement;
import org.eclipse.ui.model.WorkbenchContentProvider;

/**
 * Lists the contexts of one data source under the repository root.
 */
public class ContextContentProvider extends WorkbenchContentProvider {

	private String ds;

	public ContextContentProvider(String ds) {
		this.ds = ds;
	}

	public Object[] getChildren(Object element) {
		// Contexts hang only under the project root. Any other element, or a null data source, has
		// no children.
		if (!(element instanceof ProjectElement) || ds == null)
			return new Object[0];
		try {
			// listContexts is keyed by context name, with the description as the value.
			Map contexts = DBUtil.getDao(ds).listContexts();
			Object[] rc = new Object[contexts.size()];
			int i = 0;
			for (Iterator it = contexts.keySet().iterator(); it.hasNext();) {
				// Only the context names are used, and the descriptions are dropped.
				rc[i++] = new ContextElement(ds, (String) it.next(), (MapModelElement) element);
			}
			return rc;
		} catch (DAOException e) {
			// getChildren cannot throw DAOException, so the error is wrapped unchecked.
			throw new EditorRuntimeException(e);
		}
	}
}
