/*
 * Base XY layout policy that shows drop feedback by highlighting the host BaseEditPart. Creating a
 * RichTextLabel or LabelContainer highlights it, and so does a selection request while the
 * plugin's selection feedback option is on. Erasing feedback calls hideHighLight whatever the
 * request. Subclasses get the root MapDiagram through getRootModel.
 */
package com.obvino.editor.editpolicies;

import com.obvino.editor.edit.BaseEditPart;
import com.obvino.editor.model.LabelContainer;
import com.obvino.editor.model.MapDiagram;
import com.obvino.editor.model.ModelPlugin;
import com.obvino.editor.model.RichTextLabel;
import com.obvino.editor.model.interfaces.IMapItemProxy;

import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.editpolicies.XYLayoutEditPolicy;
import org.eclipse.gef.requests.CreateRequest;

public abstract class BaseLayoutEditPolicy extends XYLayoutEditPolicy {

    public void showTargetFeedback(Request request) {
        Object child;
        if (request instanceof CreateRequest) {
            // The new object must be an IMapItemProxy; a created item of any other class gets no
            // highlight.
            child = ((IMapItemProxy)((CreateRequest)request).getNewObject()).getMapItem();
            if ((child instanceof RichTextLabel) || (child instanceof LabelContainer))
                ((BaseEditPart)getHost()).showHighLight();
        } else if (request.getType().equals(RequestConstants.REQ_SELECTION) &&
                ModelPlugin.getDefault().isSelectionFeedback()) {
            ((BaseEditPart)getHost()).showHighLight();
        }
    }

    public void eraseTargetFeedback(Request request) {
        ((BaseEditPart)getHost()).hideHighLight();
    }

    protected MapDiagram getRootModel() {
        // The root contents' model is cast to a proxy and its item to MapDiagram.
        IMapItemProxy proxy = (IMapItemProxy)getHost().getRoot().getContents().getModel();
        return (MapDiagram)proxy.getMapItem();
    }
}
