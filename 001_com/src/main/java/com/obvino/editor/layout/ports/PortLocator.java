/*
 * Computes candidate port offsets around a rectangle of the given size at grid spacing, relative
 * to its top-left corner. Points run clockwise: the top edge left to right, the right edge
 * downward, the bottom right to left and the left edge upward, with each corner listed once.
 */
package com.obvino.editor.layout.ports;

import com.obvino.editor.model.interfaces.IGrid;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;

public class PortLocator {

	private IGrid grid;
	private Dimension shapeSize;
	private Point[] pointsList;
	
	public PortLocator(Dimension shapeSize, IGrid grid)
	{
		this.shapeSize = shapeSize;
		this.grid = grid;
		init();
	}
	
	private void init() {
		
		if (shapeSize.width >= grid.getGx() && shapeSize.height >= grid.getGy())
		{
			int numXpoints = shapeSize.width/grid.getGx() + 1;
			int numYpoints = shapeSize.height/grid.getGy() +1;
	
			// Example: width 20, height 10 and a 10 by 10 grid give 3 x-points and 2 y-points, so
			// 6 ports: (0,0), (10,0), (20,0), (20,10), (10,10), (0,10).
			pointsList = new Point[(2*numXpoints) + (2*numYpoints) - 4];
			int currindex = 0;
			for (int i=0; i< numXpoints; i++)
			{
				pointsList[i] = new Point(i*grid.getGx(),0);
				currindex++;
			}
			for (int j=1; j< numYpoints; j++)
			{
				pointsList[currindex] = new Point(shapeSize.width,j*grid.getGy());
				currindex++;
			}
			int num2do = numXpoints-1;
			// The bottom and left edges are filled from their last index backwards so that the
			// array order stays clockwise.
			currindex = currindex + num2do - 1;
			for (int i=0; i<num2do; i++)
			{
				pointsList[currindex] = new Point(i*grid.getGx(),shapeSize.height);
				currindex--;
			}
			currindex = currindex + num2do + 1;
			int num2doY = numYpoints-2;
			
			if (num2doY >0)
			{
				currindex = currindex + num2doY - 1;
				for (int i=1; i<=num2doY; i++)
				{
					pointsList[currindex] = new Point(0,i*grid.getGy());
					currindex--;
				}
				currindex = currindex + num2doY - 1;
			}
		}
		else throw new IllegalArgumentException("Shape too small!! - must be as large as a grid unit");
	}
	
	public IGrid getGrid() {
		return grid;
	}

	/**
	 * The points are not rebuilt here; they stay as computed for the grid given to the
	 * constructor.
	 */
	public void setGrid(IGrid grid) {
		this.grid = grid;
	}

	public Point[] getPointsList()
	{
		return pointsList;
	}
}
