/*
 * Serves as a single node in the outline tree, labelled with the item's readable styled text or
 * its toString() and, for graphical items, its icon. While active it listens to the model,
 * refreshing its children, label or the whole tree's contents depending on the property that
 * changed, and its StyledTextViewer is registered as a listener as well. Children are a graphical
 * item's followers or a link's source and target proxies. Drag feedback methods are empty, so the
 * tree shows none.
 */
package com.obvino.editor.edit;

import com.obvino.editor.editpolicies.MapComponentEditPolicy;
import com.obvino.editor.editpolicies.OutlineNodeEditPolicy;
import com.obvino.editor.model.AbstractMapItem;
import com.obvino.editor.model.ConnectionTargetItem;
import com.obvino.editor.model.GraphicalItem;
import com.obvino.editor.model.Link;
import com.obvino.editor.model.MapDiagram;
import com.obvino.editor.model.interfaces.IMapItemProxy;
import com.obvino.editor.styledtext.StyledTextViewer;
import com.obvino.editor.styledtext.TextProperty;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.gef.Request;
import org.eclipse.gef.RootEditPart;
import org.eclipse.gef.editparts.AbstractTreeEditPart;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class OutlineItemEditPart extends AbstractTreeEditPart implements PropertyChangeListener {

	protected StyledTextViewer text;
	public OutlineItemEditPart(Object model) {
		super(model);
		// getTextValue reads getModel(), which is only set after super(model), so the viewer must
		// be built after that call.
		text = new StyledTextViewer();
		TextProperty textValue = getTextValue();
		AbstractMapItem mapItem = ((IMapItemProxy)model).getMapItem();
		text.setSourceModel(mapItem,
				"com.obvino.text");
		if (textValue != null) {
			text.setSource(textValue.getValue());
		}
	}

	public void propertyChange(PropertyChangeEvent event) {
		String propertyName = event.getPropertyName();
		if ("com.obvino.children".equals(propertyName)) {
			refreshChildren();
		} else if ("com.obvino.text".equals(propertyName)) {
			TextProperty textValue = getTextValue();			
			if (textValue != null)
				text.setSource(textValue.getValue());
			refreshVisuals();
		} else if ("com.obvino.outputConnections".equals(propertyName)) {
			RootEditPart root = getRoot();
			if (root != null) {
				// Output connection changes can affect links shown under other nodes, so the whole
				// tree contents are refreshed from the root rather than this node alone.
				root.getContents().refresh();
			}
		} else {
			refreshVisuals();
		}
	}

	public void activate() {
		super.activate();
		AbstractMapItem mapItem = ((IMapItemProxy)getModel()).getMapItem();
		// Both listeners registered here are removed in deactivate, which must stay paired with
		// this method so the model does not keep references to dead parts.
		mapItem.addPropertyChangeListener(this);
		//the text viewer also listens to the model
		((AbstractMapItem)getModel()).addPropertyChangeListener(text);
	}

	public void deactivate() {
		((AbstractMapItem)getModel()).removePropertyChangeListener(text);
		((IMapItemProxy)getModel()).getMapItem().removePropertyChangeListener(this);
		super.deactivate();
	}

	protected void refreshVisuals() {
		if (getWidget() != null) {
			// The root content part's widget is the Tree itself, which takes no label or icon, so
			// only TreeItem widgets are updated.
			if (!(getWidget() instanceof Tree)) {
				String textValue = text.getReadableText();
				// Blank or whitespace-only text falls back to the model's toString() so no node
				// appears empty.
				if (textValue == null || "".equals(textValue.trim())) {
					setWidgetText(getModel().toString());
				} else {
					setWidgetText(textValue);
				}
				if (((IMapItemProxy) getModel()).getMapItem() instanceof GraphicalItem) {
					Image image = ((GraphicalItem) ((IMapItemProxy) getModel()).getMapItem()).getIcon();
					Tree parent = ((TreeItem)getWidget()).getParent();
					if (image != null && parent != null) {
						//match the icon background to the tree
						image.setBackground(parent.getBackground());
						setWidgetImage(image);
					}
				}
			}
		}
	}
	
	private TextProperty getTextValue() {
		AbstractMapItem mapItem = ((IMapItemProxy)getModel())
				.getMapItem();

		TextProperty rc = (TextProperty) mapItem
				.getPropertyValue("com.obvino.text");
		return rc;
	}
	
	protected List getModelChildren() {
		AbstractMapItem model = ((IMapItemProxy)getModel()).getMapItem();
		List rc = new ArrayList();
		if (model instanceof GraphicalItem) {
			// A null follower list adds nothing; a link then adds its source and target proxies,
			// skipping ends that are null.
			List followers = ((GraphicalItem) model).getFollowers();
			if (followers != null)
				rc.addAll(followers);
		}
		if (model instanceof Link) {
			Link link = (Link) model;
			AbstractMapItem source = (AbstractMapItem) link.getSource();
			if (source != null)
				rc.add(source.getProxy());
			AbstractMapItem target = (AbstractMapItem) link.getTarget();
			if (target != null)
				rc.add(target.getProxy());
		}
		return rc;
	}

	protected void createEditPolicies() {
		Object model = getModel();
		// The two checks are independent, so a connection target that is not a diagram gets both
		// policies and a diagram gets no component policy.
		if (model != null && model instanceof IMapItemProxy 
				&& (Object) ((IMapItemProxy) model).getMapItem() instanceof ConnectionTargetItem)
			installEditPolicy("GraphicalNodeEditPolicy",
					new OutlineNodeEditPolicy());
		if (model != null && model instanceof IMapItemProxy 
				&& !(((IMapItemProxy) model).getMapItem() instanceof MapDiagram))
			installEditPolicy("ComponentEditPolicy", new MapComponentEditPolicy());
	}

	public void showSourceFeedback(Request request) {}
	
	public void showTargetFeedback(Request request) {}

	public void eraseSourceFeedback(Request request) {}

	public void eraseTargetFeedback(Request request) {}

	public RootEditPart getRoot() {
        // A detached part has no parent, so it returns null instead of asking the superclass;
        // propertyChange checks for this null.
        if (getParent() == null) return null;
        return super.getRoot();
    }
}
