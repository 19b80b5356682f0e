/*
 * Shows a rich-text label, optionally with an image, as a LabelFigure whose StyledTextViewer is
 * bound to the model's text property. getText picks the text from three sources in order: the
 * label's own property reference, then the numbered "textN" entry of the collection referenced by
 * a containing LabelContainer, then the label's own text. refreshVisuals and refreshText both end
 * in setMaxLabelWidth and then adjustSize. The first sets the preferred size, giving every label
 * in a container the width of the widest one. The second either makes the container re-layout by
 * firing its children event, or centers the label on its bounds and, when it follows a single
 * Link, places ports where that link crosses it.
 */
package com.obvino.editor.edit;

import com.obvino.common.ColorFactory;
import com.obvino.common.Constants;
import com.obvino.editor.editpolicies.LabelLayoutEditPolicy;
import com.obvino.editor.figures.LabelFigure;
import com.obvino.editor.model.AbstractMapItem;
import com.obvino.editor.model.CollectionProperty;
import com.obvino.editor.model.ImageProperty;
import com.obvino.editor.model.LabelContainer;
import com.obvino.editor.model.Link;
import com.obvino.editor.model.PropertyExternRefProperty;
import com.obvino.editor.model.RichTextLabel;
import com.obvino.editor.model.interfaces.IMapItemProxy;
import com.obvino.editor.styledtext.StyledTextViewer;
import com.obvino.editor.styledtext.TextProperty;

import java.beans.PropertyChangeEvent;
import java.util.List;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.PolylineConnection;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.swt.graphics.ImageData;

public class LabelEditPart extends FollowingEditPart {
	
	protected IFigure createFigure() {
		LabelFigure figure = new LabelFigure();
		StyledTextViewer txt = figure.getText();
		// The viewer is bound to the model before its source is set, so text edits can be written
		// back to the "com.obvino.text" property.
		txt.setSourceModel(getLabelModel(), "com.obvino.text");
		txt.setSource(getText());
		return figure;
	}
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.gef.editparts.AbstractGraphicalEditPart#createEditPolicies()
	 */
	protected void createEditPolicies() {
		super.createEditPolicies();
		installEditPolicy(EditPolicy.LAYOUT_ROLE, 
			new LabelLayoutEditPolicy());
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.gef.EditPart#propertyChange(java.beans.PropertyChangeEvent)
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		super.propertyChange(evt);
		String prop = evt.getPropertyName();
		// These properties only change appearance or geometry, so a visual refresh is enough and
		// the text is not rebuilt.
		if ("com.obvino.location".equals(prop) ||
				"com.obvino.size".equals(prop) ||
				"com.obvino.backgroundColor".equals(prop) ||
				"com.obvino.foregroundColor".equals(prop) ||
				"com.obvino.lineWidth".equals(prop) ||
				"com.obvino.lineStyle".equals(prop) ||
				"com.obvino.link offer".equals(prop) ||
				"com.obvino.label port size".equals(prop)){
			refreshVisuals();
		}
		else if ("com.obvino.image".equals(prop)){
			LabelFigure figure = (LabelFigure)getFigure();		
			if (evt.getNewValue() != null){
				figure.setImage(((ImageProperty)evt.getNewValue()).getImageData());
				figure.adjustImage();
			}
			else 
				figure.setImage(null);
			// Text is refreshed only when the image really changed: null to null and A to an equal
			// A skip it, while null to X or X to null refresh it.
			if ((evt.getOldValue() != null || evt.getNewValue() != null)	&&
					!(evt.getOldValue() != null && evt.getOldValue().equals(evt.getNewValue())))
				refreshText();
		}
		else if ("com.obvino.text".equals(prop) ||
				"prop reference".equals(prop)||
				"com.obvino.label position".equals(prop) ||(prop.startsWith("leader.") && !prop.endsWith("com.obvino.microlabel location"))){
			// Leader properties trigger a text refresh, except the microlabel location under a
			// leader prefix.
			refreshText();
		}
	}
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.gef.editparts.GraphicalEditPart#refreshVisuals()
	 */
	protected void refreshVisuals() {
		LabelFigure figure = (LabelFigure) getFigure();		
		figure.setForegroundColor(ColorFactory.getColor(getLabelModel().getForegroundColor()));
		figure.setBackgroundColor(ColorFactory.getColor(getLabelModel().getBackgroundColor()));
		// The figure's line style is one more than the model's value, so model 0 becomes 1.
		figure.setLineStyle(getLabelModel().getLineStyle().intValue()+1);
		figure.setLineWidth(getLabelModel().getLineWidth());
		// The port size may be stored as any object; its string form is parsed, so non-numeric
		// values throw NumberFormatException.
		Integer portSize = new Integer(getLabelModel().getPropertyValue("com.obvino.label port size").toString());
		figure.setPortSize(portSize);
		setMaxLabelWidth();		
		adjustSize();
	}
	public void refreshText(){
		StyledTextViewer txt = ((LabelFigure)getFigure()).getText();
		txt.setSourceModel(getLabelModel(), "com.obvino.text");
		txt.setSource(getText());
		setMaxLabelWidth();		
		adjustSize();
	}
	/**
	 * Gets the text of the current edit part. If the label is located within 
	 * the line rectangle and the property reference is set it will show the according text to the refrence
	 * If the reference is not set it will show the regular text. 
	 * @return the text
	 */
	private List getText() {
		PropertyExternRefProperty propertyRef = (PropertyExternRefProperty)
											getLabelModel().getPropertyValue("prop reference");
		List text;
		text = ((TextProperty)getLabelModel().getPropertyValue("com.obvino.text")).getValue();
		AbstractMapItem modelParent =  getLabelModel().getParent();
		
		//Priority is to the property refenece assigned to the Label itself. 
		//Then, if there not exists then check if the parent is the container
		if (propertyRef != null && propertyRef.getTargetProperty()!=null){
			// A set reference with a non-null target overrides the label's own text; the target
			// must be a TextProperty.
			text = ((TextProperty)propertyRef.getTargetProperty()).getValue();
		}
		else if (modelParent instanceof LabelContainer){
			PropertyExternRefProperty containerRef = (PropertyExternRefProperty)modelParent.getPropertyValue("prop reference");
			CollectionProperty container = containerRef == null ? 
												null : (CollectionProperty)containerRef.getTargetProperty();
			if (container != null){
				// The label's position among the container's children selects the entry, counting
				// from one: the first child reads "text1", the third reads "text3".
				int idx = ((LabelContainer)modelParent).getChildren().indexOf(getLabelModel().getProxy());
				TextProperty txt = (TextProperty)container.getPropertyValue("text" +(idx+1));
				// A missing entry leaves the label's own text in place.
				if (txt != null)
					text = txt.getValue();
			}
		}
		return text;
	}
	/**
	 * Changes the size of the figure according to the current text.
	 * For a label following a single link, the ports are placed where
	 * the link crosses the label.
	 */
	private void adjustSize() {
		// Inside a container, the label does not place itself; the children event runs
		// LabelContainerEditPart.propertyChange, which re-aligns every label.
		if (getParent() instanceof LabelContainerEditPart){
			IMapItemProxy parentModel = (IMapItemProxy)getParent().getModel();
			((LabelContainer)parentModel.getMapItem()).firePropertyChange("com.obvino.children", null, null);
		}
		else{
			Dimension centerOffset = getFigure().getPreferredSize().getScaled(.5).getNegated(); 
			Rectangle bounds = getLabelBounds();
			// The model size replaces the stored size, while the centering offset comes from the
			// preferred size.
			bounds.setSize(getLabelModel().getSize());
			bounds.translate(centerOffset.width, centerOffset.height);
			((GraphicalEditPart)getParent()).setLayoutConstraint(this, getFigure(), bounds);
			
			if (getLabelModel().getLeaders().size() == 1 && getLabelModel().getSingleLeader() instanceof Link){
				LabelFigure figure = (LabelFigure) getFigure();
				LinkEditPart link = (LinkEditPart)getViewer().getEditPartRegistry().get(((AbstractMapItem)getLabelModel().getSingleLeader()).getProxy());
				if(link != null){
					// Without a link figure the method returns before any ports are removed, so
					// the old ports stay.
					if (link.getFigure() == null) return;
					// Intersections are computed against the preferred-size rectangle, the area
					// the label actually draws.
					bounds.setSize(getFigure().getPreferredSize());
					List intersect = LineIntersector.lineIntersectsRectangle(bounds, (PolylineConnection)link.getFigure());
					figure.removePorts();
					for (int i=0; i< intersect.size(); i++){
						Point item = (Point)intersect.get(i);
						// Intersection points are made relative to the label: a crossing at
						// (130,60) with bounds at (100,50) becomes a port at (30,10).
						item.translate(bounds.getLocation().getNegated());
						figure.addPort(item.x, item.y);
					}
				}
			}
		}
	}

	/**
	 * Sets the preferred size of the label. Labels inside a container
	 * all get the width of the widest one.
	 */
	private void setMaxLabelWidth() {
		int maxWidth = 0;
		// Alignment comes from the parent edit part's model and defaults to center when that model
		// has none.
		Integer align = (Integer)((AbstractMapItem)getParent().getModel()).getPropertyValue("com.obvino.align");
		if (align == null)
			align = Constants.ALIGN_CENTER; 
		
		if (!(getLabelModel().getParent() instanceof LabelContainer)){
			LabelFigure child = ((LabelFigure)getFigure());
			Dimension preferredSize = child.getText().getPreferredSize();
			ImageProperty image = (ImageProperty)getLabelModel().getPropertyValue("com.obvino.image");
			if (image != null){
				ImageData imageData = image.getImageData();
				// Dimension.union keeps the larger width and height: text 80x20 with an image
				// 100x16 gives 100x20, and expand(2,2) then makes it 102x22.
				preferredSize.union(new Dimension(imageData.width, imageData.height));
			}
			child.setAlign(align);
			child.setPreferredSize(preferredSize.expand(2,2));
			return;
		}
		// Sibling figures in the same parent figure are scanned twice: the first pass finds the
		// widest text, the second gives every label that width, so widths 60 and 90 both become
		// 90, then 92 after expand.
		final List children = getFigure().getParent().getChildren();
		for (int i=0;i<children.size(); i++){
			if (children.get(i) instanceof LabelFigure){
				LabelFigure child = (LabelFigure)children.get(i);
				maxWidth = Math.max(maxWidth, child.getText().getPreferredPageSize().width);				
			}
		}
		for (int i=0;i<children.size(); i++){
			if (children.get(i) instanceof LabelFigure){
				LabelFigure child = (LabelFigure)children.get(i);
				Dimension preferredSize = child.getText().getPreferredPageSize();
				preferredSize.width = maxWidth;
				child.setAlign(align);
				child.setPreferredSize(preferredSize.expand(2,2));
			}
		}		
	}
	private RichTextLabel getLabelModel(){
		return (RichTextLabel)((IMapItemProxy)getModel()).getMapItem();
	}
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.gef.editparts.GraphicalEditPart#getHighlightBounds()
	 */
	protected Rectangle getHighlightBounds() {
		// A copy is returned so callers cannot move the figure by changing the rectangle.
		Rectangle rc = getFigure().getBounds().getCopy();
		return rc;
	}
	public void activate() {
		super.activate();
		// The text viewer listens to the label model directly, so it sees model changes that this
		// part's propertyChange does not forward.
		getLabelModel().addPropertyChangeListener(((LabelFigure)getFigure()).getText());
	}
}
