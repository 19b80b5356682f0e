/*
 * Declares a container that also receives property change events, carries a context name and a ds
 * name, exposes its top LayerModel and can be disposed.
 */
package com.obvino.editor.model.interfaces;

import com.obvino.editor.model.LayerModel;

import java.beans.PropertyChangeListener;

public interface IMapDiagram extends IContainer,PropertyChangeListener{
	public abstract String getContextName();
	
	public abstract void setContextName(String contextName);
	
	public abstract String getDsName();
	
	public abstract void setDsName(String dsName);



    public abstract void dispose();

	public abstract LayerModel getTopLayer();

}
