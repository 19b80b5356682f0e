/*
 * Keeps one free flag per port of a PortLocator, all free at start, so ports can be queried and
 * claimed by index.
 */
package com.obvino.editor.layout.ports;

import org.eclipse.draw2d.geometry.Point;

public class PortTracker {
	private boolean[] freePorts;
	private PortLocator pl;
	
	public PortTracker(PortLocator pl)
	{
		this.pl = pl;
		freePorts = getBooleanArray(pl.getPointsList().length);
	}

	public void setOccupied(int index) {
		freePorts[index] = false;	
	}
	
	public int getMaxAttempts()
	{
		// A quarter of the port count, at least one: 6 ports give 1 attempt and 12 give 3.
		int rc = pl.getPointsList().length/4;
		return ((rc>0) ? rc : 1);
	}

	public Point[] getPointsList() {
		return pl.getPointsList();
	}

	private boolean[] getBooleanArray(int length) {
		boolean[] rc = new boolean[length];
		for (int i=0; i< rc.length; i++) {rc[i]= true;}
		return rc;
	}

	public boolean[] getFreePorts() {
		return freePorts;
	}
	public PortLocator getPortLocator() {
		return pl;
	}

	public boolean isFree(int i) {
		return freePorts[i];
	}
}
