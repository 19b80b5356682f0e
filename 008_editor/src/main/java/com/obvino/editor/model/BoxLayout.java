/*
 * Records, for each child of a container, which border of the container or of its centered inner
 * shape the child sits on, as an edge code plus an offset, and moves children back onto those
 * borders when laid out. addConstraint classifies a child's rectangle with calculateConstraint
 * and, in fit-to-text mode, falls back to guessConstraint. layout splits each constraint map into
 * top, bottom, left and right lines and places them with layoutLine. The getChildLocation methods
 * snap a drop point to the parent grid and pull it onto the nearest border. The container must be
 * a CustomShape, since its shape size is read through that cast.
 */
package com.obvino.editor.model;

import com.obvino.common.Constants;
import com.obvino.editor.model.interfaces.IMapItemProxy;
import com.obvino.editor.model.interfaces.IModelLayout;
import com.obvino.editor.styledtext.StyledTextViewer;
import com.obvino.editor.styledtext.TextProperty;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;

/*
 * Layout Constraint keeper.
 * Edge codes: 0 top-left, 1 top, 2 top-right, 3 right,
 * 4 bottom-right, 5 bottom, 6 bottom-left, 7 left.
 */
public class BoxLayout implements IModelLayout, Serializable {
    /**
     * Child to constraint, measured against the full container rectangle starting at (0, 0).
     */
    protected Map boxConstraints;
    /**
     * Child to constraint, measured against the inner shape rectangle, which sits centered in the
     * container when the two sizes differ.
     */
    protected Map shapeConstraints;
    protected AbstractContainer container;
    /**
     * True only while layout() is running; reported through isActive.
     */
    protected boolean active = false;
    
    /**
     * @param container parent container
     */
    public BoxLayout(AbstractContainer container) {
        this.container = container;
        boxConstraints = new HashMap();
        shapeConstraints = new HashMap();
    }
    
    /**
     * Removes the child from whichever map holds it, checking the container map first; a child
     * found in neither map is only reported on standard error.
     */
    public void removeConstraint(GraphicalItem child) {
        if (boxConstraints.containsKey(child)) {
            boxConstraints.remove(child);
        } else if (shapeConstraints.containsKey(child)){
            shapeConstraints.remove(child);
        } else {
            System.err.println("Child " + child + " not found");
        }
    }

    /**
     * Stores an edge constraint for the child, relative to the inner shape
     * if it differs from the container size, otherwise to the container.
     */
    public void addConstraint(GraphicalItem child, Rectangle constraint) {
    	if(ModelPlugin.getDefault().isBGMode()) //if background image mode => layout isn't needed
    		return;
    	
	    // The size property must hold a SizeProperty and the container must be a CustomShape,
	    // otherwise these casts throw.
	    Dimension parentSize = ((SizeProperty)container.getPropertyValue("com.obvino.size")).getValue();
	    Dimension shapeSize = ((CustomShape) container).getShapeSize();
        BoxConstraint boxConstraint = null;
		boolean needLayout = false;
		Integer fit = (Integer) container.getPropertyValue("com.obvino.fit to text");
		
		// A smaller shape sits centered, inset by half the size difference on each side; e.g. a
		// container of 120x80 with a shape of 100x60 gives the inner rectangle (10, 10, 100, 60).
		if (!parentSize.equals(shapeSize)) {
			Dimension diff = parentSize.getDifference(shapeSize).getScaled(0.5);
			boxConstraint = calculateConstraint(child, constraint,
					new Rectangle(diff.width, diff.height, shapeSize.width, shapeSize.height));
			// A point on no shape border may still lie on the container border; that result is
			// still stored in the shape map.
			if (boxConstraint == null)
				boxConstraint = calculateConstraint(child, constraint, 
		        new Rectangle(0, 0, parentSize.width, parentSize.height));
			// Only fit-to-text mode accepts a point on no border: the nearest edge is guessed and
			// a full layout is requested so the child moves onto that edge.
			if(boxConstraint == null && Constants.ON.equals(fit)) {
				boxConstraint = guessConstraint(child, constraint, new Rectangle(0, 0, parentSize.width, parentSize.height));
				needLayout = true;
			}
            shapeConstraints.put(child, boxConstraint);
		}
		// Reached when the sizes match or the shape branch found nothing, so an unmatched child
		// can be entered in both maps; a null result is stored as it is.
		if (boxConstraint == null) {
			boxConstraint = calculateConstraint(child, constraint, 
	        new Rectangle(0, 0, parentSize.width, parentSize.height));
			if(boxConstraint == null && Constants.ON.equals(fit)) {
				boxConstraint = guessConstraint(child, constraint, new Rectangle(0, 0, parentSize.width, parentSize.height));
				needLayout = true;
			}
            boxConstraints.put(child, boxConstraint);
		}
		if (needLayout)
			layout();
    }
    
    /**
     * Compares the constraint's location with the rectangle's corners before its sides, so a
     * corner wins over a side it also lies on. For rectangle (10, 10, 100, 50): (110, 10) gives
     * edge 2, (40, 10) edge 1 offset 40, (110, 30) edge 3 offset 30, (10, 30) edge 7 offset 30,
     * and (50, 30) null. Offsets are absolute coordinates, not relative to the rectangle origin.
     */
    protected BoxConstraint calculateConstraint(GraphicalItem child, Rectangle constraint, 
    		Rectangle parentSize) {
    	BoxConstraint boxConstraint = null;
    	
        if (constraint.x == parentSize.x && constraint.y == parentSize.y) {
            boxConstraint = new BoxConstraint(0, 0);
        } else
        if (constraint.x == parentSize.width + parentSize.x && constraint.y == parentSize.y) {
            boxConstraint = new BoxConstraint(2, 0);
        } else
        if (constraint.y == parentSize.y) {
            boxConstraint = new BoxConstraint(1, constraint.x);
        } else
        if (constraint.x == parentSize.width + parentSize.x && 
        	constraint.y == parentSize.height + parentSize.y) {
            boxConstraint = new BoxConstraint(4, 0);
        } else
        if (constraint.x == parentSize.width + parentSize.x) {
            boxConstraint = new BoxConstraint(3, constraint.y);
        } else
        if (constraint.x == parentSize.x && constraint.y == parentSize.height + parentSize.y) {
            boxConstraint = new BoxConstraint(6, 0);
        } else
        if (constraint.y == parentSize.height + parentSize.y) {
            boxConstraint = new BoxConstraint(5, constraint.x);
        } else
        if (constraint.x == parentSize.x) {
            boxConstraint = new BoxConstraint(7, constraint.y);
        }
        return boxConstraint;
    }
    
    /**
     * layouts all child objects
     */
    public void layout() {
    	if(ModelPlugin.getDefault().isBGMode()) //if background image mode => layout isn't needed
    		return;
    	active = true;
    	Rectangle parentConstraint = container.getBounds();
        Dimension parentSize;
		// In fit-to-text mode the available space is the text's preferred size plus 10 in width
		// and height, measured by loading the text property into a fresh viewer, instead of the
		// current bounds.
		Integer fit = (Integer) container.getPropertyValue("com.obvino.fit to text");
		if (Constants.ON.equals(fit)) {
        	TextProperty text = (TextProperty) container.getPropertyValue("com.obvino.text");
        	StyledTextViewer v = new StyledTextViewer();
        	v.setSourceModel(container, "com.obvino.text");
        	v.setSource(text.getValue());
        	parentSize = v.getPreferredSize().getExpanded(10, 10);
		} else {
        	parentSize = parentConstraint.getSize();
        }
        // Container-relative children are placed from (0, 0) in the full space; shape-relative
        // children then get the shape size, offset by half the difference between the two sizes.
        layoutChildren(boxConstraints, parentSize, new Point(0, 0));
        Dimension shapeSize = ((CustomShape) container).getShapeSize();
		Dimension diff = parentSize.getDifference(shapeSize).getScaled(0.5);
        layoutChildren(shapeConstraints, shapeSize, new Point(diff.width, diff.height));
        
        active = false;
    }
    
    /**
     * Sorts each constrained child into one line by edge code, ordered by BoxConstraintComparator,
     * then places each line. Corners 0 and 2 land in top and 4 and 6 in bottom because those
     * branches are tested first, so the left line only receives edge 7 and the right line only
     * edge 3. Children with no entry in the given map keep their position.
     */
    protected void layoutChildren(Map constraints, Dimension parentSize, Point parentLocation) {
    	List children = container.getChildren();
        Map top = new TreeMap(new BoxConstraintComparator());
        Map bottom = new TreeMap(new BoxConstraintComparator());
        Map left = new TreeMap(new BoxConstraintComparator());
        Map right = new TreeMap(new BoxConstraintComparator());
        GraphicalItem child;
        BoxConstraint bc;
        
        for (int i = 0; i < children.size(); i++) {
           // Children are proxies; the constraint maps are keyed by the item each proxy wraps.
           child = (GraphicalItem) ((IMapItemProxy) children.get(i)).getMapItem();
           bc = (BoxConstraint) constraints.get(child);
           if (bc != null) {
               if (bc.getEdge() == 1 || bc.getEdge() == 0
                       || bc.getEdge() == 2) {
                   top.put(bc, child);
               } else if (bc.getEdge() == 5 || bc.getEdge() == 6
                       || bc.getEdge() == 4) {
                   bottom.put(bc, child);
               } else if (bc.getEdge() == 0 || bc.getEdge() == 7
                       || bc.getEdge() == 6) {
                   left.put(bc, child);
               } else if (bc.getEdge() == 2 || bc.getEdge() == 3
                       || bc.getEdge() == 4) {
                   right.put(bc, child);
               }
           }
        }
        // A coordinate of -1 marks the axis the line runs along: top and bottom run horizontally
        // at y 0 and y height, left and right vertically at x 0 and x width, with the matching
        // width or height as the limit.
        layoutLine(top, -1, 0, parentSize.width, parentLocation);
        layoutLine(bottom, -1, parentSize.height, parentSize.width, parentLocation);
        layoutLine(left, 0, -1, parentSize.height, parentLocation);
        layoutLine(right, parentSize.width, -1, parentSize.height, parentLocation);
    }
    
    /**
     * @param line
     * @param x
     * @param y
     * @param maxOffset
     * @param parentOffset
     */
    private void layoutLine(Map line, int x, int y, int maxOffset, Point parentOffset) {
        Rectangle bounds;
        BoxConstraint bc;
        GraphicalItem child;
        
        // Walks the line in key order, fixing the cross coordinate and choosing the position along
        // the line. Edges 2 and 4 go to the far end; otherwise the stored offset is used while it
        // does not exceed maxOffset. A larger offset is pulled back by the child's size, or by one
        // grid step when snapping, clamped at 0, and becomes the limit for the remaining entries.
        // Example: top line of width 200, edge 1 offset 250, child width 40, no snapping gives x
        // 160, and the limit drops to 160.
        Set keys = line.keySet();
        for (Iterator it = keys.iterator(); it.hasNext();) {
            bc = (BoxConstraint) it.next();
            child = (GraphicalItem) line.get(bc);
            bounds = child.getBounds();
            if (x >= 0) {  //process vertical line of components
                bounds.x = x;
                if (bc.getEdge() == 4 
                		|| bc.getEdge() == 6) {
                    bounds.y = maxOffset;
                } else {
                    if (bc.getOffset() <= maxOffset) {
                        bounds.y = bc.getOffset();
                    } else {
                        if (container.isSnapToGrid()) {
                        	bounds.y = maxOffset - container.getGrid().getGx();
                        } else {
                        	bounds.y = maxOffset - child.getSize().height;
                        }
                        bounds.y = Math.max(0, bounds.y);
                        maxOffset = bounds.y;
                    }
                }
            } else if (y >= 0) { //process horizontal line of components
                bounds.y = y;
                if (bc.getEdge() == 2 
                		|| bc.getEdge() == 4) {
                    bounds.x = maxOffset;
                } else {
                    if (bc.getOffset() <= maxOffset) {
                        bounds.x = bc.getOffset();
                    } else {
                        if (container.isSnapToGrid()) {
                        	bounds.x = maxOffset - container.getGrid().getGy();
                        } else {
                        	bounds.x = maxOffset - child.getSize().width;
                        }
                        bounds.x = Math.max(0, bounds.x);
                        maxOffset = bounds.x;
                    }
                }
            }
            // The result is shifted by the line's origin, so shape-relative children land inside
            // the centered shape.
            child.setLocation(bounds.getLocation().getTranslated(parentOffset));
        }
    }
    
	/**
	 * @return Returns the active.
	 */
	public boolean isActive() {
		return active;
	}

    /**
     * Returns the container size with 10 taken off width and height when fit-to-text is off, e.g.
     * 160x100 gives 150x90; in any other mode, or when that leaves 0x0, it returns (-1, -1).
     */
    public Dimension getTextSize() {
    	Dimension rc = null;
        Integer fitToText = (Integer) container.getPropertyValue("com.obvino.fit to text");
        if (Constants.OFF.equals(fitToText)) {
        	rc = container.getSize().getCopy();
        	rc.width -= 10;
        	rc.height -= 10;
        }
    	if (rc == null || (rc.width == 0 && rc.height == 0))
    		rc = new Dimension(-1, -1);
    	return rc;
    }
    

	/**
	 * Same as getChildLocationExt without forcing the point onto the shape border.
	 */
	public Point getChildLocation(Point sourceLocation) {
        return getChildLocationExt(sourceLocation, false);
	}

    /*
     * return nearest to parent border location for
     * drop point
     */
	public Point getEmbeddedChildLocation(Point sourceLocation) {
		// The point is adjusted only with snap-to-grid on and a parent present; otherwise it is
		// returned unchanged.
		if (container.isSnapToGrid() && container.getParent() != null){
			Point snappedLocation = container.getParentGrid(container.getParent())
				.snap(sourceLocation.getCopy());
			//check whether there is a location where the child object floats on the shape border
			Point rc = snappedLocation.getCopy();
			Dimension shapeSize = ((CustomShape) container).getShapeSize();
            Dimension parentSize = container.getBounds().getSize(); 
			if (!parentSize.equals(shapeSize)) {
       			Dimension diff = parentSize.getDifference(shapeSize).getScaled(0.5);
       			Point rc1 = adjustToEdge(snappedLocation.getCopy(),
       					new Rectangle(diff.width, diff.height, shapeSize.width, shapeSize.height));
       			if (snappedLocation.getDistance(rc) > snappedLocation.getDistance(rc1))
       				rc = rc1;
			}
			return rc;
		}
        return sourceLocation;
	}
	
	
	/**
	 * Snaps the point to the parent's grid and moves it onto the nearest container border. When
	 * the inner shape differs in size it also computes the nearest shape-border point and keeps
	 * whichever lies closer to the snapped point, or the shape point whenever onlyShape is true.
	 * Without snap-to-grid or a parent, the input point is returned as it is.
	 */
	public Point getChildLocationExt(Point sourceLocation, boolean onlyShape) {
		if (container.isSnapToGrid() && container.getParent() != null){
			Point snappedLocation = container.getParentGrid(container.getParent())
				.snap(sourceLocation.getCopy());
			//first check is there is location when child object will be floating in shape 
			//and second there is a relevant location to parent container
			Point rc = snappedLocation.getCopy();
			Rectangle parentBounds = new Rectangle(new Point(0, 0), container.getBounds().getSize());
			adjustToEdge(rc, parentBounds);
			Dimension shapeSize = ((CustomShape) container).getShapeSize();
            Dimension parentSize = container.getBounds().getSize(); 
			if (!parentSize.equals(shapeSize)) {
       			Dimension diff = parentSize.getDifference(shapeSize).getScaled(0.5);
       			Point rc1 = adjustToEdge(snappedLocation.getCopy(),
       					new Rectangle(diff.width, diff.height, shapeSize.width, shapeSize.height));
       			if (snappedLocation.getDistance(rc) > snappedLocation.getDistance(rc1)
       					|| onlyShape)
       				rc = rc1;
			}
			return rc;
		}
        return sourceLocation;
	}

	/**
	 * Moves target in place and returns it. It computes the shift to the nearer horizontal side
	 * and to the nearer vertical side, applies the smaller of the two, then applies the other as
	 * well on any axis still outside the bounds. Example: bounds (0, 0, 100, 50) and target (30,
	 * 20) give dX -30 and dY -20, so the point moves up to (30, 0).
	 */
	private Point adjustToEdge(Point target, Rectangle bounds) {
		//point not on a border => move it to the nearest border
		int dX = 0;
		int dY = 0;
		if (!(target.x == bounds.x || target.x == bounds.width)
				|| !(target.y == bounds.y || target.y == bounds.width)) {
			if (Math.abs(target.x) > Math.abs(bounds.x + bounds.width - target.x))
				dX = bounds.x + bounds.width - target.x;
			else
				dX = bounds.x - target.x;

			if (Math.abs(target.y) > Math.abs(bounds.y + bounds.height - target.y))
				dY = bounds.y + bounds.height - target.y;
			else
				dY = bounds.y - target.y;
			
			if (Math.abs(dX) > Math.abs(dY))
				target.translate(0, dY);
			else
				target.translate(dX, 0);
			
			if (target.x < bounds.x || target.x > bounds.width + bounds.x)
				target.translate(dX, 0);
			if (target.y < bounds.y || target.y > bounds.height + bounds.y)
				target.translate(0, dY);
		}
		return target;
	}
	
	/**
	 * Picks the side closest to the point by comparing the distances to left, right, top and
	 * bottom, with ties going to the earlier side in that order. Example in (0, 0, 200, 100) with
	 * point (150, 20): distances 150, 50, 20, 80 give top edge 1 with offset 150. A constraint is
	 * returned in every case.
	 */
	private BoxConstraint guessConstraint(GraphicalItem child, Rectangle constraint, 
    		Rectangle parentSize) {
    	BoxConstraint boxConstraint = null;
    	int[] diff = new int[]{
    			constraint.x,
    			parentSize.width + parentSize.x - constraint.x,
    			constraint.y,
    			parentSize.height + parentSize.y - constraint.y
    	};
    	int minIdx = 0;
    	for(int i = 0; i < 4; i++){
    		if(diff[i] < diff[minIdx])
    			minIdx = i;
    	}
    	
    	if(minIdx == 0)
    		boxConstraint = new BoxConstraint(7, constraint.y);
    	else if(minIdx == 1)
            boxConstraint = new BoxConstraint(3, constraint.y);
    	else if(minIdx == 2)
            boxConstraint = new BoxConstraint(1, constraint.x);
    	else if (minIdx == 3)
            boxConstraint = new BoxConstraint(5, constraint.x);
    	
        return boxConstraint;
    }
}
