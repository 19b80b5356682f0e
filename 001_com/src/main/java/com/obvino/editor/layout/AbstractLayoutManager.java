package com.obvino.editor.layout;

import com.obvino.editor.model.GraphicalItem;

import java.awt.Dimension;
import java.util.Iterator;

import org.eclipse.swt.graphics.Point;

/**
 * An abstract implementation of the ILayoutManager interface
 */
public abstract class AbstractLayoutManager implements ILayoutManager {

	/**
	 * Multiplier applied to the raw area in getLayoutSize; setSpaceRatio overwrites it.
	 */
	protected int spaceFactor = 10;
	

	public abstract void calculatePosition(Object f);

	public abstract boolean isIndependent();


	public abstract Point retrievePosition(GraphicalItem gi);

	public void setSpaceRatio(int spaceRatio) {
		this.spaceFactor = spaceRatio;
	}
	
	public abstract Iterator iterator();
	
	/*
	 * Get a Dimension object whose height and
	 * width correspond to the physical values 
	 * in the model
	 */
	protected Dimension getLayoutSize(Dimension gridSize, int reactionCount, int objectHeight, int objectWidth) {

		// The product of all five factors is taken in floating point, so large grids or many
		// reactions stay in range before the square root is taken.
		double area = (double) gridSize.width*objectWidth * gridSize.height*objectHeight*reactionCount;
		// Multiplying by 1.2 and dividing by 1.2 gives a landscape box of roughly the same area;
		// e.g. area 100 with spaceFactor 10 gives sqrt(1000)≈31.6, so 37 by 26.
		return new Dimension((int) (Math.sqrt(area * spaceFactor) * 1.2), (int) (Math.sqrt(area * spaceFactor) / 1.2));
		
	}
}
