/*
 * Base GEF edit part that listens to its map item model and keeps the figure's tooltip and a
 * help-text viewer in step with the hover and help text properties. activate registers the part
 * and reapplies the current image, hover and help values. deactivate unregisters the part and
 * removes any highlight. Highlighting puts a rectangle five pixels larger than the item on the
 * secondary layer. Item sizes are fed into a compound directed graph as nodes. The inner and outer
 * bounds helpers return unchanged copies here; subclasses may override them.
 */
package com.obvino.editor.edit;

import com.obvino.common.ColorFactory;
import com.obvino.editor.figures.HighlightRectangle;
import com.obvino.editor.model.AbstractMapItem;
import com.obvino.editor.model.GraphicalItem;
import com.obvino.editor.model.MapDiagram;
import com.obvino.editor.model.ModelPlugin;
import com.obvino.editor.model.interfaces.IMapItemProxy;
import com.obvino.editor.styledtext.StyledTextViewer;
import com.obvino.editor.styledtext.TextProperty;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Map;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.draw2d.graph.CompoundDirectedGraph;
import org.eclipse.draw2d.graph.Node;
import org.eclipse.draw2d.graph.Subgraph;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;

public abstract class BaseEditPart extends AbstractGraphicalEditPart implements
		PropertyChangeListener {
	/**
	 * True while rectangle r is on the secondary layer; show and hide check it, so r is added or
	 * removed at most once.
	 */
	protected boolean highlighted = false;
	protected IFigure r = null;

	/**
	 * Help-text viewer, or null when the help text is empty or absent.
	 */
	protected StyledTextViewer helpText = null;

	public void propertyChange(PropertyChangeEvent evt) {
		String prop = evt.getPropertyName();
		if ("com.obvino.follow leader".equals(prop)) {
			getGraphicalItem().follow();
		} else if ("com.obvino.hover text".equals(prop)) {
			// An empty value clears the tooltip. Otherwise a new viewer is built from the
			// TextProperty, its maximum width is set to 400, and it is registered as a listener on
			// the model.
			if ("".equals(evt.getNewValue().toString())) {
				getFigure().setToolTip(null);
			} else {
				StyledTextViewer toolTip = new StyledTextViewer();
				toolTip.setSourceModel(
						((IMapItemProxy) getModel()).getMapItem(),
						"com.obvino.hover text");
				toolTip
						.setSource(((TextProperty) evt.getNewValue()).getValue());
				toolTip.setMaximumSize(new Dimension(400, -1));
				getFigure().setToolTip(toolTip);
				((AbstractMapItem) getModel()).addPropertyChangeListener(toolTip);
			}
		} else if ("com.obvino.help text".equals(prop)) {
			// Same handling as the hover text, but the viewer is kept in helpText instead of the
			// tooltip.
			if ("".equals(evt.getNewValue().toString())) {
				helpText = null;
			} else {
				helpText = new StyledTextViewer();
				helpText.setSourceModel(((IMapItemProxy) getModel())
						.getMapItem(), "com.obvino.help text");
				helpText.setSource(((TextProperty) evt.getNewValue()).getValue());
				((AbstractMapItem) getModel())
						.addPropertyChangeListener(helpText);
			}
		}
	}

	public GraphicalItem getGraphicalItem() {
		return (GraphicalItem) ((IMapItemProxy)getModel()).getMapItem();
	}

	@Override
	public void activate() {
		// Do not add yourself as a listener more than one time
		if (this.isActive()) {
			return;
		}

		super.activate();

		((AbstractMapItem) getModel()).addPropertyChangeListener(this);
		// The model is cast to both AbstractMapItem and IMapItemProxy in this class, so it must be
		// both. getEditableValue must return a Map keyed by property id.
		AbstractMapItem mapItem = (AbstractMapItem) getModel();
		Map properties = (Map) mapItem.getEditableValue();
		if (properties.containsKey("com.obvino.image")) {
			// Reset the image property so that it is applied again
			Object imageProperty = properties.get("com.obvino.image");
			// The null step makes the second call a change from null back to the stored value.
			mapItem.setPropertyValue("com.obvino.image", null);
			mapItem.setPropertyValue("com.obvino.image", imageProperty);
		}

		if (properties.containsKey("com.obvino.hover text")) {
			TextProperty src = (TextProperty) getMapItemModel()
					.getPropertyValue("com.obvino.hover text");

			// A missing or empty hover text clears the tooltip.
			if (src != null && !"".equals(src.toString())) {
				StyledTextViewer toolTip = new StyledTextViewer();
				toolTip.setSourceModel(((IMapItemProxy) getModel())
						.getMapItem(), "com.obvino.hover text");
				toolTip.setSource(src.getValue());
				getFigure().setToolTip(toolTip);
				toolTip.setMaximumSize(new Dimension(400, -1));

				((AbstractMapItem) getModel())
						.addPropertyChangeListener(toolTip);
			} else {
				getFigure().setToolTip(null);
			}
		}

		if (properties.containsKey("com.obvino.help text")) {
			TextProperty src = (TextProperty) getMapItemModel()
					.getPropertyValue("com.obvino.help text");

			if (src != null && !"".equals(src.toString())) {
				helpText = new StyledTextViewer();
				helpText.setSourceModel(((IMapItemProxy) getModel())
						.getMapItem(), "com.obvino.help text");
				helpText.setSource(src.getValue());
				((AbstractMapItem) getModel())
						.addPropertyChangeListener(helpText);
			} else {
				helpText = null;
			}
		}
	}

	@Override
	public void deactivate() {
		// Guards against double deactivation. The listener is removed before super.deactivate, and
		// the highlight is hidden last so no rectangle stays on the layer.
		if (!isActive()) {
			return;
		}
		
		((AbstractMapItem) getModel()).removePropertyChangeListener(this);
		super.deactivate();
		hideHighLight();
	}

	protected MapDiagram getRootModel() {
		return (MapDiagram) ((IMapItemProxy) getRoot().getContents().getModel()).getMapItem();
	}

	public Rectangle getInnerBounds(Rectangle bounds) {
		return new Rectangle(getInnerLocation(bounds.getLocation()),
				getInnerSize(bounds.getSize()));
	}

	public Rectangle getOuterBounds(Rectangle bounds) {
		return new Rectangle(getOuterLocation(bounds.getLocation()),
				getOuterSize(bounds.getSize()));
	}

	public Point getInnerLocation(Point location) {
		return location.getCopy();
	}

	public Point getOuterLocation(Point location) {
		return location.getCopy();
	}

	public Dimension getInnerSize(Dimension size) {
		return size.getCopy();
	}

	public Dimension getOuterSize(Dimension size) {
		return size.getCopy();
	}

	public void showHighLight() {
		if (!highlighted) {
			// The rectangle's bounds and color are taken once, when it is created.
			IFigure handlesLayer = getLayer("Secondary Layer");
			r = new HighlightRectangle();
			r.setBounds(getHighlightBounds());
			r.setForegroundColor(ColorFactory.getColor(ModelPlugin.getDefault()
					.getFeedbackColor()));
			handlesLayer.add(r);
			highlighted = true;
		}
	}

	public void hideHighLight() {
		if (highlighted) {
			IFigure handlesLayer = getLayer("Secondary Layer");
			handlesLayer.remove(r);
			highlighted = false;
		}
	}

	protected Rectangle getHighlightBounds() {
		// Item size placed at its absolute location and grown by 5 on every side: size 100x50 at
		// absolute (20,30) becomes (15,25,110,60).
		Rectangle hBounds = ((GraphicalItem) getMapItemModel()).getBounds().getCopy();
		hBounds.setLocation(((GraphicalItem) getMapItemModel()).getAbsoluteLocation());
		hBounds.expand(5, 5);
		return hBounds;
	}

	protected AbstractMapItem getMapItemModel() {
		return ((IMapItemProxy) getModel()).getMapItem();
	}

	public void contributeNodesToGraph(CompoundDirectedGraph graph,
			Subgraph s, Map map) {
		// Node owned by this part inside subgraph s and sized from the item. It is recorded in map
		// so later layout steps can find this part's node.
		Node n = new Node(this, s);

		Dimension d = ((GraphicalItem) getMapItemModel()).getSize();

		n.width = d.width;
		n.height = d.height;

		map.put(this, n);
		graph.nodes.add(n);
	}

	public StyledTextViewer getHelpText() {
		return helpText;
	}

	public int calculateLandingArea() {
		// Largest child width or height with a floor of 10, then integer-halved plus one: children
		// 30x12 and 8x41 give 41, so (41+2)/2 = 21; no children give (10+2)/2 = 6.
		int rc = 10;
		for (int i = 0; i < getModelChildren().size(); i++) {
			GraphicalItem child = (GraphicalItem) ((IMapItemProxy) getModelChildren().get(i)).getMapItem();
			Dimension size = child.getSize();
			rc = Math.max(rc, size.width);
			rc = Math.max(rc, size.height);
		}

		return (rc + 2) / 2;
	}
}
