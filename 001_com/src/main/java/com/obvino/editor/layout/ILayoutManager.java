/*
 * Implementations compute positions in calculatePosition, hand them out per item through
 * retrievePosition, and are Iterable.
 */
package com.obvino.editor.layout;

import com.obvino.editor.model.GraphicalItem;

import org.eclipse.swt.graphics.Point;

/*
 *	An interface for layout algs
 * */
public interface ILayoutManager extends Iterable {
	
	public void calculatePosition(Object f);
	public boolean isIndependent();
	public Point retrievePosition(GraphicalItem gi);	
	public void setSpaceRatio(int spaceRatio);
	
}
