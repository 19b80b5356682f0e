package com.obvino.editor.action.interfaces;

import com.obvino.editor.model.GraphicalItem;

import org.eclipse.draw2d.geometry.Point;

/**Interface describing algorithm used to calculate next points for Symbol children**/
public interface NudgePolicy {
	
	/**calculate next point for given symbol
	 * 
	 * @param mainItem - main item to nudge symbol relative to.
	 * @return resulting point
	 */
	Point getNextPoint(GraphicalItem mainItem);
}
