/*
 * Declares a model element that Link objects attach to, added and removed as inputs and outputs
 * and exposed as untyped source and target lists. It also answers, for a proxied map item, which
 * properties are auto-copied or enforced.
 */
package com.obvino.editor.model.interfaces;

import com.obvino.editor.model.Link;

import java.util.Collection;
import java.util.List;

public interface IConnectionTarget {
    public List getTargetConnections();
  
    public List getSourceConnections();

	/**
	 * @param newSrcConnection
	 */
	public void addInput(Link newSrcConnection);

	/**
	 * @param newTgtConnection
	 */
	public void addOutput(Link newTgtConnection);
	
	/**
	 * @param oldSrcConnection
	 */
	public void removeInput(Link oldSrcConnection);

	/**
	 * @param oldTgtConnection
	 */
	public void removeOutput(Link oldTgtConnection);
	
	public boolean containsTerminal(IConnectionTarget tgtMapItem, Link destConnection);
	
	public boolean isAutoCopyProperty(Object propertyId, IMapItemProxy mapPropertySource);
	    
	public boolean isEnforcedProperty(Object propertyId, IMapItemProxy mapPropertySource);
    
	/**
	 * Takes a proxy rather than a raw AbstractMapItem, and returns an untyped collection.
	 */
	public Collection getAutoCopiedProps(final IMapItemProxy mapItem);

}
