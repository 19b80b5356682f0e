/*
 * Hands out connection ports on shape perimeters so that links between shapes spread over distinct
 * points. Each shape maps to a PortTracker, built from a PortLocator for its size and the grid,
 * holding port offsets relative to the shape and a free flag per port. getNearestPoints registers
 * shapes on first use and finds the closest port pair in absolute coordinates. It then steps to a
 * nearby free port when needed and marks the chosen ports occupied.
 */
package com.obvino.editor.layout.ports;

import com.obvino.editor.model.interfaces.IGrid;
import com.obvino.editor.model.interfaces.ILocatableWithSize;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;

public class PortAvailabilityTracker {
	private Map<ILocatableWithSize,PortTracker> freePortMap;


	public PortAvailabilityTracker()
	{
		freePortMap = new HashMap<ILocatableWithSize,PortTracker>();
	}
	
	public Point[] getPointsList(ILocatableWithSize g) {
		return freePortMap.get(g).getPointsList();
	}

	public boolean addNewItem(ILocatableWithSize g,IGrid grid) {
		PortLocator pl = new PortLocator(g.getSize(),grid);
		PortTracker tracker = new PortTracker(pl);
		// Replacing an existing tracker resets that shape's ports to free; the result is true only
		// for a shape not tracked before.
		Object o = freePortMap.put(g,tracker);
		return (o==null);		
	}

	public int numItems() {
		return freePortMap.entrySet().size();
	}

	
	// both boolean is used so that only one set of points can be used if required
	public PointList getNearestPoints(ILocatableWithSize g1,
			ILocatableWithSize g2,boolean both, IGrid grid) {
		
		PointList rc = new PointList();
		
		try
		{
			if (!(freePortMap.containsKey(g1))) addNewItem(g1,grid);
			if (!(freePortMap.containsKey(g2)) && both) addNewItem(g2,grid);
	
			Point[] g1Points = freePortMap.get(g1).getPointsList();
			Point[] g2Points;
			
			// With both false, the second shape contributes only its location, so the first
			// shape's port nearest that location is chosen and the second shape is neither
			// registered nor marked.
			if (both) g2Points = freePortMap.get(g2).getPointsList();
			else g2Points = new Point [] {new Point(0,0)};
			
			//translate points to absolute coordinates
			Point[] g1PointsTranslated = getTranslated(g1Points,g1.getAbsoluteLocation());
			Point[] g2PointsTranslated = getTranslated(g2Points,g2.getAbsoluteLocation());
			
			int[] pointsIndices = getMinDistance(g1PointsTranslated,g2PointsTranslated);
			ILocatableWithSize[] items = new ILocatableWithSize[] {g1,g2};
			
			for (int i=0; i< pointsIndices.length; i++)
			{
				if (i!=1  || both)//(not 2nd element of array || both = true)
				{
					int startIndex = pointsIndices[i];
					int attempts = 0, maxAttempts = freePortMap.get(items[i]).getMaxAttempts();
	
					// If the port is still taken after maxAttempts probes, the last probed index
					// is used anyway.
					while (freePortMap.get(items[i]).isFree(startIndex) == false && attempts < maxAttempts)
					{
						startIndex = calculateNextIndex(attempts,startIndex,freePortMap.get(items[i]));
						attempts++;
					}
					
					rc.addPoint(freePortMap.get(items[i]).getPointsList()[startIndex]);
					freePortMap.get(items[i]).setOccupied(startIndex);
				}
			}
		}
		catch(Exception e)
		{
			// Any failure, such as a shape smaller than a grid unit, yields zero coordinates
			// instead of ports.
			if (both) rc = new PointList(new int [] {0,0,0,0});
			else rc = new PointList(new int [] {0,0});
		}
		return rc;
	}

	public int calculateNextIndex(int attempts, int startIndex,
			PortTracker tracker) {
		
		// Fed its own previous result, this probes outward alternately: from s it visits s+1, s-1,
		// s+2, s-2. With 8 ports and s=0 that is 1, 7, 2, 6.
		int rc = ((attempts%2)==0) ? startIndex+attempts+1 : startIndex+(attempts+1)*-1;
		if (rc < 0) rc+=tracker.getPointsList().length;
		else if (rc >= tracker.getPointsList().length) rc-=tracker.getPointsList().length;
		
		return rc;
	}

	public Point[] getTranslated(Point[] points, Point loc) 
	{	
		Point[] rc = new Point[points.length];
		for (int i=0; i<points.length; i++)
		{
			rc[i] = points[i].getTranslated(loc);
		}
		
		return rc;	
	}

	public int[] getMinDistance(Point[] points, Point[] points2) 
	{
		int[] rc = new int[2];
		// Pairs 50000 or more apart are never chosen; if no pair is closer, indices 0 and 0 are
		// returned, and ties keep the first pair found.
		double currMin = 50000.0;
		for (int i =0; i< points.length; i++)
		{
			for (int j=0; j<points2.length; j++)
			{
				double dist = points[i].getDistance(points2[j]);
				if (dist < currMin)
				{
					currMin = dist;
					rc[0] = i;
					rc[1] = j;
				}
			}
		}
		return rc;
	}
}
