package com.obvino.editor.figures;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 * Constraint calculator for rectangular edges. Implements IConstraintCalculator
 * for the operations with constraints.
 */
class RectangleConstraintCalculator implements IConstraintCalculator
{

	
	/**
	 * @see com.obvino.editor.figures.IConstraintCalculator#calculateConstraint(Rectangle, Rectangle)
	 */
	public ILayoutConstraint calculateConstraint(Rectangle edge, Rectangle oldConstraint)
	{
        EdgeLayoutConstraint newConstraint = null;
		// Matching uses the centre of the old constraint against exact edge coordinates; a centre
		// on no side yields null.
		Point constraint = oldConstraint.getCenter();
		// Corners are tested before sides, so a corner centre gets its corner code with offset 0
		// instead of a side offset.
		if (constraint.x == edge.x && constraint.y == edge.y)
		{
			//left-top corner
			newConstraint = new EdgeLayoutConstraint(0, 0, oldConstraint.getSize());
		}
		else if (constraint.x == (edge.width + edge.x) && constraint.y == edge.y)
		{
			//right-top corner
			newConstraint = new EdgeLayoutConstraint(2, 0, oldConstraint.getSize());
		}
		else if (constraint.y == edge.y)
		{
			//from north side
			newConstraint = new EdgeLayoutConstraint(1, constraint.x - edge.x, oldConstraint.getSize());
		}
		else if (constraint.x == (edge.width + edge.x) &&
			constraint.y == (edge.height + edge.y))
		{
			//right-bottom corner
			newConstraint = new EdgeLayoutConstraint(4, 0, oldConstraint.getSize());
		}
		else if (constraint.x == (edge.width + edge.x))
		{
			//east side
			newConstraint = new EdgeLayoutConstraint(3, constraint.y - edge.y, oldConstraint.getSize());
		}
		else if (constraint.x == edge.x && constraint.y == (edge.height + edge.y))
		{
			//left-bottom corner
			newConstraint = new EdgeLayoutConstraint(6, 0, oldConstraint.getSize());
		}
		else if (constraint.y == (edge.height + edge.y))
		{
			//south side
			newConstraint = new EdgeLayoutConstraint(5, constraint.x - edge.x, oldConstraint.getSize());
		}
		else if (constraint.x == edge.x)
		{
			//west side
			newConstraint = new EdgeLayoutConstraint(7, constraint.y - edge.y, oldConstraint.getSize());
		}

		return newConstraint;
	}
	
	/**
	 * @see com.obvino.editor.figures.IConstraintCalculator#guessConstraint(Rectangle, Rectangle)
	 */
	public ILayoutConstraint guessConstraint(Rectangle parentSize, Rectangle oldConstraint)
	{
		EdgeLayoutConstraint boxConstraint = null;
		// Find nearest side of edge, relative to its parent.
		Point constraint = oldConstraint.getCenter();
		// Left and top distances are measured from the parent's origin while right and bottom are
		// measured from the parent's far edge, so all four compare equally.
		int[] diff = new int[]{constraint.x - parentSize.x,
			(parentSize.width + parentSize.x) - constraint.x,
			constraint.y - parentSize.y,
			(parentSize.height + parentSize.y) - constraint.y};
		int minIdx = 0;
		// Ties keep the lower index, so west beats east, then north, then south.
		for (int i = 0; i < 4; i++)
		{
			if (diff[i] < diff[minIdx])
				minIdx = i;
		}
		Dimension size = oldConstraint.getSize();
		if (minIdx == 0)
			//west side
			boxConstraint = new EdgeLayoutConstraint(7,
				constraint.y - parentSize.y, size);
		else if (minIdx == 1)
			//east side
			boxConstraint = new EdgeLayoutConstraint(3,
				constraint.y - parentSize.y, size);
		else if (minIdx == 2)
			//north side
			boxConstraint = new EdgeLayoutConstraint(1,
				constraint.x - parentSize.x, size);
		else if (minIdx == 3)
 			//south side
 			boxConstraint = new EdgeLayoutConstraint(5,
 				constraint.x - parentSize.x, size);
		return boxConstraint;
	}
}
