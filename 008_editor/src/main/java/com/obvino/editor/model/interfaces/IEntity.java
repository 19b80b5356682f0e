/*
 * Declares a serializable entity identified by a nullable Integer id.
 */
package com.obvino.editor.model.interfaces;

import java.io.Serializable;

public interface IEntity extends Serializable{
	
	public Integer getId();
	
	public void setId(Integer id);
}
