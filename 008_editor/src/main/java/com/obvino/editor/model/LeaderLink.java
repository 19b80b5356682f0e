/*
 * A map item that only holds a leader proxy and a follower proxy. It has no property descriptors
 * and its editable value is a new empty map. The leader can be replaced later, but the follower is
 * fixed when the object is built.
 */
package com.obvino.editor.model;

import com.obvino.editor.model.interfaces.IMapItemProxy;

import java.util.HashMap;

import org.eclipse.ui.views.properties.IPropertyDescriptor;

public class LeaderLink extends AbstractMapItem {
	private IMapItemProxy m_Leader;
	private IMapItemProxy m_Follower;
	
	public LeaderLink(IMapItemProxy leader, IMapItemProxy follower) {
		m_Leader = leader;
		m_Follower = follower;		
	}
	
	public IMapItemProxy getLeader(){
		return m_Leader;
	}

	public void setLeader(IMapItemProxy m_Leader) {
		this.m_Leader = m_Leader;
	}

	public IMapItemProxy getFollower(){
		return m_Follower;
	}
	
	public IPropertyDescriptor[] getPropertyDescriptors() {
		return new IPropertyDescriptor[] {};
	}

	@Override
	public Object getEditableValue() {
		return new HashMap();
	}
}
