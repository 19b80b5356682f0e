package com.obvino.editor.figures;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.EllipseAnchor;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.FreeformLayer;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.RectangleFigure;
import org.eclipse.draw2d.StackLayout;
import org.eclipse.draw2d.TreeSearch;
import org.eclipse.draw2d.XYLayout;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 * Symbol figure.
 */
public class SymbolFigure
	extends Figure
{
	private FreeformLayer top;
	private List sourceAnchors;
	private List targetAnchors;
	/**
	 * Shared scratch point; findDescendantAtExcluding is not re-entrant across instances.
	 */
	private static final Point PRIVATE_POINT = new Point();

	public SymbolFigure()
	{
		super();
		setLayoutManager(new StackLayout());
		top = new FreeformLayer();
		top.setLayoutManager(new XYLayout());
		add(top);
		sourceAnchors = new ArrayList();
		targetAnchors = new ArrayList();
	}

	/**
	 * Returns figure's center figure.
	 * @return IFigure
	 */
	public IFigure getContent()
	{
		return top;
	}

	/**
	 * Gets source connection anchor by its type (number in the list).
	 * @param type 
	 * @return ConnectionAnchor
	 */
	public ConnectionAnchor getSourceAnchor(int type)
	{
		// type is a list index; unset slots return null and indexes past the end throw.
		return (ConnectionAnchor)sourceAnchors.get(type);
	}

	/**
	 * Gets target connection anchor by its type.
	 * @param type 
	 * @return ConnectionAnchor
	 */
	public ConnectionAnchor getTargetAnchor(int type)
	{
		// This reads the source anchor list, so the returned anchor is the source anchor of that
		// type.
		return (ConnectionAnchor)sourceAnchors.get(type);
	}

	/**
	 * Sets source connection anchor with given number. If anchor with this number exist, moves 
	 * it to new location. Else, creates new anchor with number type.
	 * @param type
	 * @param location
	 */
	public void setSourceAnchor(int type, Point location)
	{
		setAnchor(sourceAnchors, type, location);
	}

	/**
	 * Sets target connection anchor with given number. If anchor with this number exist, moves 
	 * it to new location. Else, creates new anchor with number type.
	 * @param type
	 * @param location
	 */
	public void setTargetAnchor(int type, Point location)
	{
		setAnchor(targetAnchors, type, location);
	}

	/**
	 * Updates all anchors (source and target) by given child size changes.
	 * @param delta Dimension.
	 */
	public void updateAnchors(Dimension delta)
	{
		for (int i = 0; i < sourceAnchors.size(); i++)
		{
			moveAnchor(sourceAnchors, i, delta);
		}
		for (int i = 0; i < targetAnchors.size(); i++)
		{
			moveAnchor(targetAnchors, i, delta);
		}
	}

	/**
	 * Updates anchor with given type by the delta.
	 * @param delta 
	 * @param type
	 */
	public void updateAnchor(Dimension delta, int type)
	{
		moveAnchor(sourceAnchors, type, delta);
		moveAnchor(targetAnchors, type, delta);
	}

	/**
	 * Moves anchor with type index in anchors to the new location by delta.
	 * @param anchors list of source or target anchors
	 * @param type number position in list
	 * @param delta
	 */
	private void moveAnchor(List anchors, int type, Dimension delta)
	{
		// Types not yet set are ignored; a null slot in range is skipped below.
		if (anchors.size() <= type)
			return;
		// Only EllipseAnchor entries are expected, as setAnchor creates them.
		EllipseAnchor anchor = (EllipseAnchor)anchors.get(type);
		if (anchor != null)
		{
			IFigure tmp = anchor.getOwner();
			Point oldLocation = 
				((Rectangle)top.getLayoutManager().getConstraint(tmp)).
				getLocation();
			Point newLocation = oldLocation.getTranslated(delta);
			// Anchor owners stay zero-sized; only their location moves.
			top.getLayoutManager().setConstraint(tmp, new Rectangle
				(newLocation.x, newLocation.y, 0, 0));
		}
	}

	/**
	 * Creates anchor in anchors with type index in a specified location,
	 * or moves the existing one there.
	 * @param anchors source or target anchors
	 * @param type number position in list
	 * @param location location of a new anchor
	 */
	private void setAnchor(List anchors, int type, Point location)
	{
		if (type >= anchors.size() || anchors.get(type) == null)
		{
			// The list is padded with nulls so set(type) works for any non-negative type.
			for (int i = anchors.size(); i <= type; i++)
			{
				anchors.add(null);
			}
			RectangleFigure tmp = new RectangleFigure();
			// The owner is an invisible-sized rectangle in the content layer; the anchor follows
			// its constraint.
			top.add(tmp);
			top.getLayoutManager().setConstraint(tmp, new Rectangle
				(location.x, location.y, 0, 0));
			ConnectionAnchor anchor = new EllipseAnchor(tmp);
			anchors.set(type, anchor);
		}
		else
		{
			EllipseAnchor anchor = (EllipseAnchor)anchors.get(type);
			IFigure tmp = anchor.getOwner();
			top.getLayoutManager().setConstraint(tmp, new Rectangle
				(location.x, location.y, 0, 0));
		}
	}

	/**
	 * Returns source anchor type by given source anchor.
	 * @param anchor 
	 * @return anchor's type
	 */
	public int getSourceAnchorType(ConnectionAnchor anchor)
	{
		// Returns -1 when the anchor is not a source anchor of this figure.
		return sourceAnchors.indexOf(anchor);
	}

	/**
	 * @see org.eclipse.draw2d.Figure#containsPoint(int, int)
	 */
	public boolean containsPoint(int x, int y)
	{
		// Anchor owners outside the figure bounds still count as hits.
		if (super.containsPoint(x, y) ||
			childrenContainPoint(x, y))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Checks whether any child of the content layer contains the point.
	 * @param x
	 * @param y
	 * @return boolean
	 */
	public boolean childrenContainPoint(int x, int y)
	{
		for (int i = 0; i < top.getChildren().size(); i++)
		{
			if (((Figure)top.getChildren().get(i)).containsPoint(x, y))
				return true;
		}
		return false;
	}
	
	protected IFigure findDescendantAtExcluding(int x, int y, TreeSearch search) {
		// The normal search runs first; the manual pass only finds children of the content layer
		// lying outside this figure's bounds.
		IFigure rc = super.findDescendantAtExcluding(x, y, search);
		if (rc != null)
			return rc;

		PRIVATE_POINT.setLocation(x, y);

		// The point is converted into this figure's coordinates before testing the layer's
		// children.
		translateFromParent(PRIVATE_POINT);
		IFigure fig;
		// Search the content layer's children from topmost to bottommost.
		for (int i = top.getChildren().size(); i > 0;) {
			i--;
			fig = (IFigure)top.getChildren().get(i);
			if (fig.isVisible()) {
				fig = fig.findFigureAt(PRIVATE_POINT.x, PRIVATE_POINT.y, search);
				if (fig != null)
					return fig;
			}
		}
		return null;
	}
}
