/*
 * Exposes source and destination reaction data and a common port name.
 */
package com.obvino.editor.layout;

import com.obvino.editor.action.interfaces.IReactionData;

public interface ILinkInfo {
	
	IReactionData getSrcData();
	IReactionData getDestData();
	public String getCommonPortName();

}
