/*
 * Declares the bounds of a visual object as boxed left, top, width and height values, plus an
 * untyped map of inner parameters.
 */
package com.obvino.editor.model.interfaces;

import java.util.Map;

public interface IVisualObject {
	
	public Integer getLeft();
	
	/**
	 * @param left
	 */
	public void setLeft(Integer left);
	
	public Integer getTop();
	
	/**
	 * @param top
	 */
	public void setTop(Integer top);
	
	public Integer getWidth();
	
	/**
	 * @param width
	 */
	public void setWidth(Integer width);
	
	public Integer getHeight();
	
	/**
	 * @param height
	 */
	public void setHeight(Integer height);
	
	public Map getInnerParams();
	
	/**
	 * @param innerParams
	 */
	public void setInnerParams(Map innerParams);

}
