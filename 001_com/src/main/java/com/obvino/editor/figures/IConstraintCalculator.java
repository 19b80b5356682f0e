/*
 * Builds an ILayoutConstraint from a rectangle for a given edge, with an optional fallback guess.
 */
package com.obvino.editor.figures;

import org.eclipse.draw2d.geometry.Rectangle;

interface IConstraintCalculator {

	public ILayoutConstraint calculateConstraint(Rectangle edge, Rectangle oldConstraint);

	public ILayoutConstraint guessConstraint(Rectangle edge, Rectangle oldConstraint);

}
