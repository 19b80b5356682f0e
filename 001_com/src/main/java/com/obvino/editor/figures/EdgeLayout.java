package com.obvino.editor.figures;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.XYLayout;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 * XY layout that ties children to an outer rectangular edge or an inner shape edge, keeping each
 * constraint relative to that edge so it survives resizing.
 */
public class EdgeLayout extends XYLayout {

	private Rectangle outerEdge;
	private Rectangle innerEdge;

	private Map outerConstraints = new HashMap();
	private Map innerConstraints = new HashMap();

	private IConstraintCalculator calculator;

	private IConstraintCalculator outerCalculator = new RectangleConstraintCalculator();

	private boolean frozen = false;

	public EdgeLayout(int shapeType) {
		setShapeType(shapeType);
	}

	/**
	 * Calculates the bounds for the given Figure. If the figure is an outer
	 * child, then the constraint is calculated from the outerConstraints based
	 * outerEdge. If the figure is an inner child, then the constraint is
	 * calculated from the innerConstraints based on the innerEdge. Otherwise,
	 * null is returned.
	 * 
	 * @see XYLayout#getConstraint(IFigure)
	 */
	public Object getConstraint(IFigure figure) {
		Rectangle rc = null;
		ILayoutConstraint constraint = (ILayoutConstraint) outerConstraints.get(figure);
		if (constraint != null) {
			rc = constraint.getBoundsForEdge(outerEdge);
		} else {
			constraint = (ILayoutConstraint) innerConstraints.get(figure);
			if (constraint != null) {
				rc = constraint.getBoundsForEdge(innerEdge);
			}
		}
		return rc;
	}

	/**
	 * Returns the Location of the given figure as represented by the model.
	 * When the given child is an outer child, the location will be relative to
	 * the outerEdge. Otherwise, the location will be relative to the innerEdge.
	 * Note that other children besides the one given may also reside on the
	 * same edge.
	 * 
	 * @param figure
	 *            the figure
	 * @return the location of the figure as known to the model.
	 */
	public Point getModelLocation(IFigure figure) {
		Point rc = null;
		ILayoutConstraint constraint = (ILayoutConstraint) outerConstraints.get(figure);
		if (constraint != null) {
			rc = constraint.getModelLocation(outerEdge);
		} else {
			constraint = (ILayoutConstraint) innerConstraints.get(figure);
			if (constraint != null) {
				rc = constraint.getModelLocation(innerEdge);
			}
		}
		return rc;
	}

	/**
	 * Sets the given constraint on the specified child.
	 * 
	 * @see XYLayout#setConstraint(org.eclipse.draw2d.IFigure, java.lang.Object)
	 */
	public void setConstraint(IFigure figure, Object newConstraint) {
		// Set while layout pushes locations back to the model, so the resulting setConstraint
		// calls do not change constraints mid-layout.
		if (frozen) {
			return;
		}
		invalidate(figure);
		if (newConstraint != null) {
			if (outerEdge != null) {
				ILayoutConstraint constraint = outerCalculator.calculateConstraint(outerEdge,
						(Rectangle) newConstraint);
				// Outer edge wins. Only constraints that do not fit it are tried against the inner
				// calculator, and guessed if that also fails.
				if (constraint == null && innerEdge != null) {
					outerConstraints.remove(figure);
					constraint = calculator.calculateConstraint(innerEdge, (Rectangle) newConstraint);
					if (constraint != null)
						innerConstraints.put(figure, constraint);
					else {
						constraint = calculator.guessConstraint(innerEdge, (Rectangle) newConstraint);
						if (constraint != null)
							innerConstraints.put(figure, constraint);
					}
				} else if (constraint == null) {
					// A null guess is stored too, so that figure later gets a null constraint.
					constraint = outerCalculator.guessConstraint(outerEdge, (Rectangle) newConstraint);
					outerConstraints.put(figure, constraint);
				} else
					outerConstraints.put(figure, constraint);
			} else
				super.setConstraint(figure, newConstraint);
		}
	}

	/**
	 * Sets the Edge representing the outer edge. Any children whose constraint
	 * indicate an edge (ie, they are outer children) will be updated.
	 * 
	 * @param edge
	 *            the outer Edge
	 */
	public void setOuterEdge(Rectangle edge) {
		outerEdge = edge;
		// Re-applies stored plain constraints now that an edge exists, then drops those that were
		// converted.
		Iterator iterator = constraints.keySet().iterator();
		while (iterator.hasNext()) {
			IFigure child = (IFigure) iterator.next();
			setConstraint(child, super.getConstraint(child));
		}
		iterator = outerConstraints.keySet().iterator();
		while (iterator.hasNext())
			constraints.remove(iterator.next());
		iterator = innerConstraints.keySet().iterator();
		while (iterator.hasNext())
			constraints.remove(iterator.next());
	}

	/**
	 * Sets the Edge representing the inner edge.
	 * 
	 * @param edge
	 *            the inner Edge
	 */
	public void setInnerEdge(Rectangle edge) {
		innerEdge = edge;
	}

	/**
	 * @see XYLayout#layout(org.eclipse.draw2d.IFigure)
	 */
	public void layout(IFigure parent) {
		Map cachedLocations = new HashMap();
		for (int i = 0; i < parent.getChildren().size(); i++) {
			IFigure child = (IFigure) parent.getChildren().get(i);
			cachedLocations.put(child, child.getBounds().getCopy());
		}
		super.layout(parent);
		for (int i = 0; i < parent.getChildren().size(); i++) {
			IFigure child = (IFigure) parent.getChildren().get(i);
			Rectangle oldLocation = (Rectangle) cachedLocations.get(child);
			// Only moved children are reported, so a layout without movement sends no model
			// changes.
			if (!child.getBounds().equals(oldLocation) && child instanceof IFeedback) {
				frozen = true;
				((IFeedback) child).setModelProperty("com.obvino.location", getModelLocation(child));
				frozen = false;
			}
		}
	}

	/**
	 * Types other than 0 and 2 keep the previous calculator, which is null if none was ever set.
	 */
	public void setShapeType(int shapeType) {
		// 0 is a rectangle, 2 an ellipse
		if (shapeType == 0) {
			calculator = new RectangleConstraintCalculator();
		} else if (2 == shapeType) {
			calculator = new EllipseConstraintCalculator();
		}
	}

}
