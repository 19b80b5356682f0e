/*
 * Keeps a port node on the editor canvas in step with its model item, which is reached by
 * unwrapping the edit part's proxy model. The figure is a PortFigure built with the current
 * shapeType. Property change events from the port model choose between a full visual refresh,
 * connection refreshes, label drawing, image updates or a shape swap. refreshVisuals derives
 * colours, line width and the layout constraint from model properties, and the fork flag selects
 * which colour properties it reads. setModel fills the figure's styled text before the base class
 * stores the model, so the figure is created at that moment with whatever shapeType was set
 * beforehand.
 */
package com.obvino.editor.edit;

import com.obvino.common.ColorFactory;
import com.obvino.editor.commands.ChangeLeaderCommand;
import com.obvino.editor.editpolicies.MapComponentEditPolicy;
import com.obvino.editor.editpolicies.MapNodeEditPolicy;
import com.obvino.editor.editpolicies.PortLayoutEditPolicy;
import com.obvino.editor.figures.PortFigure;
import com.obvino.editor.model.ConnectionTargetItem;
import com.obvino.editor.model.GraphicalItem;
import com.obvino.editor.model.ImageProperty;
import com.obvino.editor.model.Link;
import com.obvino.editor.model.interfaces.IMapItemProxy;
import com.obvino.editor.styledtext.StyledTextViewer;
import com.obvino.editor.styledtext.TextProperty;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Shape;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.NodeEditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

public class PortEditPart extends BaseEditPart implements NodeEditPart {

	/**
	 * Chooses the colour source in refreshVisuals: true uses the persistent foreground colour,
	 * false uses the temporary one.
	 */
	private boolean fork = false;

	/**
	 * Passed to the PortFigure when it is created and replaced when a shape type event arrives;
	 * setShapeType only affects a figure not yet created.
	 */
	private int shapeType;

	protected IFigure createFigure() {
		PortFigure rc = new PortFigure(shapeType);
		return rc;
	}

	protected void createEditPolicies() {
		installEditPolicy(EditPolicy.GRAPHICAL_NODE_ROLE, new MapNodeEditPolicy());
		installEditPolicy(EditPolicy.COMPONENT_ROLE, new MapComponentEditPolicy());
		installEditPolicy(EditPolicy.LAYOUT_ROLE, new PortLayoutEditPolicy());
	}

	@Override
	protected void refreshVisuals() {
		// A copy is taken so the expansion below does not alter the model's own bounds.
		Rectangle r = getPortModel().getBounds().getCopy();
		// Grows the box by 4 on each side, but only for ports larger than 4x4; for example, 10x10
		// at (20,20) becomes 18x18 at (16,16). getInnerBounds undoes this.
		if (r.width > 4 && r.height > 4)
			r.expand(4, 4);
		Shape content = getSimpleFigure().getContent();
		Color portColor;
		if (isFork()) {
			portColor = ColorFactory.getColor((RGB) getPortModel().getPropertyValue("com.obvino.foregroundColor"));
		} else {
			portColor = ColorFactory.getColor((RGB) getPortModel().getPropertyValue("com.obvino.tmpForegroundColor"));
		}
		content.setForegroundColor(portColor);
		RGB bgColor = (RGB) getPortModel().getPropertyValue("com.obvino.tmpBackgroundColor");
		// With no temporary background, a fork is filled with its own line colour and any other
		// port with the map background taken from the root model.
		if (bgColor == null) {
			if (isFork()) {
				content.setBackgroundColor(portColor);
			} else {
				Color mapColor = ColorFactory.getColor((RGB) getRootModel().getPropertyValue("com.obvino.backgroundColor"));
				content.setBackgroundColor(mapColor);
			}
		} else {
			content.setBackgroundColor(ColorFactory.getColor(bgColor));
		}
		// The value is parsed from its string form, so it may be stored as a number or as text,
		// but it must read as an integer.
		int lineWidth = new Integer(getPortModel().getPropertyValue("com.obvino.lineWidth").toString()).intValue();
		content.setLineWidth(lineWidth);
		BaseEditPart parent = (BaseEditPart) getParent();
		// Converts the location into the parent's inner coordinate space before it becomes the
		// layout constraint.
		r.setLocation(parent.getInnerLocation(r.getLocation()));
		((GraphicalEditPart) getParent()).setLayoutConstraint(this, getFigure(), r);
	}

	public void propertyChange(PropertyChangeEvent evt) {
		String prop = evt.getPropertyName();
		if ("com.obvino.location".equals(prop) || "com.obvino.foregroundColor".equals(prop) || "com.obvino.port type".equals(prop)
				|| "com.obvino.backgroundColor".equals(prop) || "com.obvino.lineWidth".equals(prop) || "com.obvino.size".equals(prop)) {
			refreshVisuals();
		} else if ("com.obvino.outputConnections".equals(prop)) {
			refreshSourceConnections();
		} else if ("com.obvino.inputConnections".equals(prop)) {
			refreshTargetConnections();
		} else if ("com.obvino.stoichiometric coefficient".equals(prop)) {
			((PropertyChangeListener) getParent()).propertyChange(evt);
		} else if ("com.obvino.microlabel location".equals(prop)) {
			Point location = (Point) evt.getNewValue();
			Object txt = getPortModel().getPropertyValue("com.obvino.stoichiometric coefficient");
			// A missing coefficient draws the label with an empty string rather than failing.
			String text = "";
			if (txt != null)
				text = txt.toString();
			((PortFigure) getFigure()).drawLabel(location, getRoot(), text);
		} else if ("com.obvino.shape type".equals(prop)) {
			shapeType = ((Integer) evt.getNewValue()).intValue();
			getSimpleFigure().setShapeType(shapeType);
			refreshVisuals();
			// reattach every link so it picks up the anchor of the new shape
			List connections = new ArrayList();
			// Outgoing and incoming links are collected into one list; a link whose both ends are
			// on this port is reset at both ends.
			connections.addAll(getModelSourceConnections());
			connections.addAll(getModelTargetConnections());
			for (int i = 0; i < connections.size(); i++) {
				Link link = (Link) ((IMapItemProxy) connections.get(i)).getMapItem();
				if (link.getSource() == getPortModel()) {
					link.unsetSource();
					link.setSource(getPortModel());
				}
				if (link.getTarget() == getPortModel()) {
					link.unsetTarget();
					link.setTarget(getPortModel());
				}
			}
		} else if ("com.obvino.text".equals(prop)) {
			refreshText();
		} else if ("com.obvino.image".equals(prop)) {
			if (evt.getNewValue() != null) {
				// The alignment is read from the model before the image is set, so adjustImage
				// places a new image with the current alignment.
				getSimpleFigure().setImageAlign(((Integer) getPortModel().getPropertyValue("com.obvino.image align")).intValue());
				getSimpleFigure().setImage(((ImageProperty) evt.getNewValue()).getImageData());
				getSimpleFigure().adjustImage();
			} else {
				getSimpleFigure().setImage(null);
			}
		} else if ("com.obvino.image align".equals(prop)) {
			getSimpleFigure().setImageAlign(((Integer) evt.getNewValue()).intValue());
			getSimpleFigure().adjustImage();
		} else {
			super.propertyChange(evt);
		}
	}

	protected List getModelSourceConnections() {
		return getPortModel().getSourceConnections();
	}

	protected List getModelTargetConnections() {
		return getPortModel().getTargetConnections();
	}

	public ConnectionAnchor getSourceConnectionAnchor(ConnectionEditPart connEditPart) {
		return getSimpleFigure().getSourceConnectionAnchor();
	}

	public ConnectionAnchor getSourceConnectionAnchor(Request request) {
		return getSimpleFigure().getSourceConnectionAnchor();
	}

	public ConnectionAnchor getTargetConnectionAnchor(ConnectionEditPart connection) {
		return getSimpleFigure().getTargetConnectionAnchor();
	}

	public ConnectionAnchor getTargetConnectionAnchor(Request request) {
		return getSimpleFigure().getTargetConnectionAnchor();
	}

	private ConnectionTargetItem getPortModel() {
		IMapItemProxy proxy = (IMapItemProxy) getModel();
		return (ConnectionTargetItem) proxy.getMapItem();
	}

	private PortFigure getSimpleFigure() {
		return (PortFigure) getFigure();
	}

	/**
	 * Read by refreshVisuals on every refresh; changing the flag takes effect only at the next
	 * refresh.
	 */
	public boolean isFork() {
		return fork;
	}

	public void setFork(boolean fork) {
		this.fork = fork;
	}

	public void deactivate() {
		// The guard makes a second deactivate a no-op, so listeners and the label are not removed
		// twice.
		if (!isActive())
			return;
		getPortModel().removePropertyChangeListener(this);
		getRootModel().removePropertyChangeListener(this);
		// The label is drawn on the root, outside this part's figure, so it has to be removed
		// explicitly.
		getSimpleFigure().removeLabel(getRoot());
		super.deactivate();
	}

	public void activate() {
		if (isActive())
			return;
		super.activate();
	}

	public Command getCommand(Request request) {
		// Makes this port the new leader of the request's follower, recording the previous leader
		// taken from the request; other requests fall through to the base class.
		if ("accept leader handle".equals(request.getType())) {
			LeaderHandleRequest req = (LeaderHandleRequest) request;
			ChangeLeaderCommand cmd = new ChangeLeaderCommand();
			cmd.setFollower((IMapItemProxy) req.getFollower().getModel());
			cmd.setLeader((IMapItemProxy) getModel());
			cmd.setOldLeader(req.getLeader());
			return cmd;
		}
		return super.getCommand(request);
	}

	protected Rectangle getHighlightBounds() {
		Rectangle hBounds = getPortModel().getBounds().getCopy();
		// Adds the parent's absolute location, so the highlight is in canvas coordinates rather
		// than relative to the parent.
		if (getPortModel().getParent() instanceof GraphicalItem) {
			hBounds.translate(((GraphicalItem) getPortModel().getParent()).getAbsoluteLocation());
		}
		// Large ports get a 9-pixel margin and small ones 5; for example, 10x10 at (20,20) becomes
		// 28x28 at (11,11).
		if (hBounds.width > 4 && hBounds.height > 4)
			hBounds.expand(9, 9);
		else
			hBounds.expand(5, 5);

		return hBounds;
	}

	public Rectangle getInnerBounds(Rectangle bounds) {
		// Shrinks by 4 on each side only when larger than 4x4 in both directions, mirroring the
		// growth in refreshVisuals.
		Rectangle rc = super.getInnerBounds(bounds).getCopy();
		if (rc.width > 4 && rc.height > 4)
			rc.expand(-4, -4);

		return rc;
	}

	public int getShapeType() {
		return shapeType;
	}

	public void setShapeType(int shapeType) {
		this.shapeType = shapeType;
	}

	private void refreshText() {
		StyledTextViewer text = getSimpleFigure().getText();
		text.setSourceModel(getPortModel(), "com.obvino.text");
		// The text property must be present, since its value is read without a null check.
		text.setSource(((TextProperty) getPortModel().getPropertyValue("com.obvino.text")).getValue());
		refreshVisuals();
	}

	public void setModel(Object model) {
		if (model != null) {
			// The figure's text viewer is bound to the port item, and its content is loaded,
			// before the model is stored.
			GraphicalItem portModel = (GraphicalItem) ((IMapItemProxy) model).getMapItem();
			PortFigure portFigure = getSimpleFigure();
			portFigure.getText().setSourceModel(portModel, "com.obvino.text");
			portFigure.getText().setSource(((TextProperty) portModel.getPropertyValue("com.obvino.text")).getValue());
		}
		super.setModel(model);
	}
}
