/*
 * Shows a label container as a LabelContainerFigure whose content pane holds the child label
 * figures, and arranges those children in a grid. The grid follows the model's gap, orientation
 * and maxCells properties, and alignChildren sets each child's position as an x/y layout
 * constraint. Container property events drive the work: a location change re-centers the figure
 * and lays out the parent figure and the pane, while a children, gap, orientation or maxCells
 * change refreshes children, re-aligns, resizes and re-centers. activate fires a synthetic
 * children event so the first layout runs once the part is live.
 */
package com.obvino.editor.edit;

import com.obvino.editor.editpolicies.LabelContainerLayoutEditPolicy;
import com.obvino.editor.figures.LabelContainerFigure;
import com.obvino.editor.model.CollectionProperty;
import com.obvino.editor.model.LabelContainer;
import com.obvino.editor.model.PropertyExternRefProperty;
import com.obvino.editor.model.SizeProperty;
import com.obvino.editor.model.interfaces.IMapItemProxy;

import java.beans.PropertyChangeEvent;
import java.util.List;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.swt.widgets.Display;

public class LabelContainerEditPart extends FollowingEditPart{
	/* (non-Javadoc)
	 * @see org.eclipse.gef.editparts.AbstractEditPart#createFigure()
	 */
	protected IFigure createFigure() {
		// The gap is read once here; later gap changes reach the figure through setGap in
		// propertyChange.
		LabelContainerFigure rc = new LabelContainerFigure(getGap());
		return rc;
	}

	protected void createEditPolicies() {
		super.createEditPolicies();
		installEditPolicy(EditPolicy.LAYOUT_ROLE, 
			new LabelContainerLayoutEditPolicy());
	}
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.gef.editparts.AbstractGraphicalEditPart#getContentPane()
	 */
	public IFigure getContentPane() {
		return getContainerFigure().getContentPane();
	}
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.gef.editparts.GraphicalEditPart#refreshVisuals()
	 */
	protected void refreshVisuals() {
		Rectangle bounds = getLabelBounds();
		// Half the preferred size, negated, shifts the bounds so the figure is centered on the
		// label location: a 100x40 figure at (200,100) gets its top-left at (150,80).
		Dimension centerOffset = getFigure().getPreferredSize().getScaled(.5).getNegated(); 
		bounds.translate(centerOffset.width, centerOffset.height);
		((GraphicalEditPart)getParent()).setLayoutConstraint(this, getFigure(), bounds);
	}
	private LabelContainerFigure getContainerFigure() {
		return (LabelContainerFigure) getFigure();
	}
	private LabelContainer getContainerModel(){
		return (LabelContainer)((IMapItemProxy)getModel()).getMapItem();
	}
	public void propertyChange(PropertyChangeEvent evt) {
		super.propertyChange(evt);
		String prop = evt.getPropertyName();
		// Layout runs in this order: re-center, lay out the parent, align the children, then lay
		// out the pane with the new constraints.
		if ("com.obvino.location".equals(prop)){
			refreshVisuals();
			//Update the parent figure in such way the leaders link(s) will not be moved.  
			IFigure parentFigure = ((GraphicalEditPart)getParent()).getFigure(); 
			parentFigure.getLayoutManager().layout(parentFigure);
			//This will layout the LabelContainer figure
			alignChildren();
			//Update the ChildrenFiure.
			while(Display.getCurrent().readAndDispatch());
			IFigure pane = ((LabelContainerFigure) getFigure()).getContentPane(); 
			pane.getLayoutManager().layout(pane);
		}
		else if ("com.obvino.children".equals(prop) ||
				"com.obvino.gap size".equals(prop) ||
				"com.obvino.orientation".equals(prop) ||
				"com.obvino.maxCells".equals(prop)){
			// Child edit parts are rebuilt only for a real children event with a new value; the
			// synthetic event from activate carries null and skips this.
			if ("com.obvino.children".equals(prop) && evt.getNewValue() != null){
				PropertyExternRefProperty propRef = (PropertyExternRefProperty)getContainerModel().getPropertyValue("prop reference");
				CollectionProperty target = propRef == null ? null : (CollectionProperty)propRef.getTargetProperty();
				refreshChildren();
			}
			// Children are aligned before and after the gap and size refresh, so the second pass
			// uses child sizes produced by the first layout.
			alignChildren();
			IFigure pane = ((LabelContainerFigure) getFigure()).getContentPane(); 
			pane.getLayoutManager().layout(pane);
			((LabelContainerFigure)getFigure()).setGap(getGap());
			getFigure().getLayoutManager().invalidate();
			refreshVisuals();
			alignChildren();
		}
		else if ("prop reference".equals(prop) && "prop reference".equals(prop)){
			for (int i=0; i<getChildren().size();i++){
				if (getChildren().get(i) instanceof LabelEditPart)
					((LabelEditPart)getChildren().get(i)).refreshText();
			}
		}
	}
	/**
	 * The container model's children are appended after the entries from the superclass.
	 */
	protected List getModelChildren() {
		List rc = super.getModelChildren();
		rc.addAll(getContainerModel().getChildren());
		return rc;
	}
	/**
	 * Sets the Constraints for the Line Elements based on the current Size of the LabelContainerFigure.
	 */
	public void alignChildren(){
		Dimension gap = ((SizeProperty)getContainerModel().getPropertyValue("com.obvino.gap size")).getValue(); 
		Integer orientation =  (Integer)getContainerModel().getPropertyValue("com.obvino.orientation");
		// maxCells is stored as a String and parsed here, so non-numeric text throws
		// NumberFormatException.
		Integer maxCells = new Integer((String)getContainerModel().getPropertyValue("com.obvino.maxCells"));
		
		int y=gap.height;
		int x=gap.width;
		int maxRows = -1;
		int maxCols = -1;
		
		// VERTICAL fills rows left to right and wraps after maxCells children; HORIZONTAL fills
		// columns top to bottom. With any other orientation both limits stay -1, no branch below
		// moves x or y, and every child lands at (gap.width, gap.height).
		if (orientation.equals(com.obvino.common.Constants.VERTICAL))
			maxCols = maxCells.intValue() -1;
		else if(orientation.equals(com.obvino.common.Constants.HORIZONTAL))
			maxRows = maxCells.intValue() -1;
		else if (orientation.equals(com.obvino.common.Constants.AUTO)){
			double childrenCount=0;
			for (int i=0;i<getChildren().size(); i++)
				if (getChildren().get(i) instanceof LabelEditPart)
					childrenCount++;
			// AUTO sets only maxRows, so it lays out like HORIZONTAL with about sqrt(n) rows: 5
			// labels give round(2.236)=2, so maxRows is 1 and columns hold 2 labels each.
			maxRows =  (int)Math.round(Math.sqrt(childrenCount)) - 1;		
		}
		//Represents the current row/col being currently in processing
		int col =0;
		int row =0;	
		for (int i=0;i<getChildren().size();i++){
			GraphicalEditPart child = (GraphicalEditPart)getChildren().get(i);
			// Leader link children get no constraint and do not advance the grid position.
			if (child instanceof LeaderLinkEditPart)
				continue;
			IFigure f = ((GraphicalEditPart)child).getFigure();
			Rectangle bounds = new Rectangle(x, y, -1, -1);
			bounds.setLocation(x,y);
			setLayoutConstraint(child, f, bounds);
			if (orientation.equals(com.obvino.common.Constants.VERTICAL) && 
					(col == maxCols)){
				// A new row starts below the current child's height, so rows assume children of
				// similar height.
				y += gap.height + f.getSize().height;
				x = gap.width;
				row++;
				col=0;
			}
			else if ((orientation.equals(com.obvino.common.Constants.VERTICAL)||
					orientation.equals(com.obvino.common.Constants.AUTO))&& 
					(col < maxCols)){
				x+= gap.width + f.getSize().width;
				col++;				
			}
			else if ((orientation.equals(com.obvino.common.Constants.HORIZONTAL) ||
					orientation.equals(com.obvino.common.Constants.AUTO))&&
					(row == maxRows)){
				// A new column starts right of the current child's width and resets y to the top
				// gap.
				x += gap.width + f.getSize().width;
				y = gap.height;
				row = 0;
				col++;
			}
			else if ((orientation.equals(com.obvino.common.Constants.HORIZONTAL)||
					orientation.equals(com.obvino.common.Constants.AUTO))
					&& (row < maxRows)){
				y+= gap.height + f.getSize().height;
				row++;				
			}
		}
		
	}
	/**
	 * Reads the same gap property that alignChildren uses; the property must hold a SizeProperty.
	 */
	private Dimension getGap(){
		return  ((SizeProperty)getContainerModel().getPropertyValue("com.obvino.gap size")).getValue(); 		
	}
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.gef.editparts.AbstractEditPart#activate()
	 */
	public void activate() {
		// The model may already be complete when the part activates, so the children event is
		// replayed here to run the first layout.
		super.activate();
		PropertyChangeEvent evt = new PropertyChangeEvent(this, "com.obvino.children", null, null);
		propertyChange(evt);
	}
}
