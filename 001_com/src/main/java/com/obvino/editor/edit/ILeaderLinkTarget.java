package com.obvino.editor.edit;

import com.obvino.editor.model.interfaces.IMapItemProxy;

import org.eclipse.draw2d.geometry.Point;

/**
 * Lets a leader's edit part report the absolute attachment point for a given follower's leader
 * link.
 */
public interface ILeaderLinkTarget {
	public Point getLeaderLinkPoint(IMapItemProxy follower);
}
