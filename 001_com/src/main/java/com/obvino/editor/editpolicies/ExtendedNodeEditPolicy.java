/*
 * Abstract GEF node policy that highlights the host edit part while a connection is started on it
 * or ended on it, and gives subclasses the host's map item, the root diagram and that diagram's
 * data context.
 */
package com.obvino.editor.editpolicies;

import com.obvino.dao2.ContextFactory;
import com.obvino.dao2.entities.Context;
import com.obvino.dao2.entities.DAOException;
import com.obvino.editor.EditorRuntimeException;
import com.obvino.editor.edit.BaseEditPart;
import com.obvino.editor.model.AbstractMapItem;
import com.obvino.editor.model.MapDiagram;
import com.obvino.editor.model.interfaces.IMapItemProxy;

import org.eclipse.gef.Request;
import org.eclipse.gef.editpolicies.FeedbackHelper;
import org.eclipse.gef.editpolicies.GraphicalNodeEditPolicy;
import org.eclipse.gef.requests.CreateConnectionRequest;

/**
 * Base node edit policy that highlights the host while connections are created.
 */
public abstract class ExtendedNodeEditPolicy extends GraphicalNodeEditPolicy {

	protected FeedbackHelper getSourceConnectionFeedbackHelper(CreateConnectionRequest request) {
		return(super.getFeedbackHelper(request));
	}
	
	/**
	 * Connection start always highlights; connection end highlights only when the host is not the
	 * source part, so dragging back over the source shows nothing. The superclass feedback is not
	 * called.
	 */
	public void showTargetFeedback(Request request) {
		//show source/target feedback if that is the case
		if ((REQ_CONNECTION_END.equals(request.getType()) && !(((CreateConnectionRequest)request).getSourceEditPart()).equals(getHost())) ||
			(REQ_CONNECTION_START.equals(request.getType()))) {
			((BaseEditPart)getHost()).showHighLight();
		}
	}

	/**
	 * Clears the highlight for any request type, not just connection requests.
	 */
	public void eraseTargetFeedback(Request request) {
		((BaseEditPart)getHost()).hideHighLight();
	}	
	
	protected AbstractMapItem getModel() {
		return(((IMapItemProxy)getHost().getModel()).getMapItem());
	}
	
	protected MapDiagram getRootModel() {
		// Reads the root through the viewer's contents edit part, so nested hosts reach the same
		// diagram.
		IMapItemProxy proxy = (IMapItemProxy)getHost().getRoot().getContents().getModel();
		return((MapDiagram)proxy.getMapItem());		
	}
	
	protected Context getContext() {
		try {
			Context context = ContextFactory.getContext(getRootModel().getDsName(), getRootModel().getContextName());
			return(context);
		} catch (DAOException e) {
			// Rethrows DAOException unchecked, so callers need no catch.
			throw(new EditorRuntimeException(e));
		}
	}	
}
