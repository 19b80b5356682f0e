/*
 * A location request that carries the follower edit part and the leader proxy involved in a leader
 * handle operation. It is always constructed with the move type.
 */
package com.obvino.editor.edit;

import com.obvino.editor.model.interfaces.IMapItemProxy;

import org.eclipse.gef.requests.LocationRequest;

public class LeaderHandleRequest extends LocationRequest {

	private IMapItemProxy m_Leader;
	private BaseEditPart m_Follower;

	public static final String REQ_MOVE_LEADER_HANDLE = "move leader handle";
	/**
	 * The constructor uses only the move type, so a request with the accept type needs its type
	 * set after construction.
	 */
	public static final String REQ_ACCEPT_LEADER_HANDLE = "accept leader handle";

	/**
	 * Constructs the move request.
	 */
	public LeaderHandleRequest() {
		super(REQ_MOVE_LEADER_HANDLE);
	}
	public BaseEditPart getFollower(){
		return m_Follower;
	}
	public void setFollower(BaseEditPart follower){
		m_Follower = follower;
	}
	public IMapItemProxy getLeader() {
		return m_Leader;
	}
	public void setLeader(IMapItemProxy part){
		m_Leader = part;
	}
	
}
