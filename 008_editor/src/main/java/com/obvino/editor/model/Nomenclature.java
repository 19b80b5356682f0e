package com.obvino.editor.model;

import java.util.List;
import java.util.Map;

import org.eclipse.ui.IEditorInput;

/**
 * A nomenclature with a name, properties, data, metadata and editors, tied to a data source name.
 */
public interface Nomenclature {

	public String getName();
	
	public Map getProperties();
	
	/**
	 * Opens a viewer for the given data.
	 */
	public void openViewer(Object data);
	
	public String getViewerURL();
	
	public boolean isEditable();
	
	/**
	 * Gets the nomenclature editor (!) input 
	 * @return the editor input
	 */
	public IEditorInput getEditorInput();
	
	/**
	 * Gets the Nomenclature's structure editor (!) input 
	 * @return the editor input
	 */
	public IEditorInput getStructureEditorInput();
	
	/**
	 * Returns the nomenclatures known for the given data source name.
	 */
	public Map getDBNomenclatures(String dsName);
	
	public String getDsName();
	
    /**
     * Sets Data of the Nomenclature.
     * 
     * @param data the data
     */
    public void setData(Object data);
    
    /**
     * Returns metadata of a particular nomenclature.
     *
     * @return metaData List.
     */
    List getMetaData();
    
    /**
     * Sets metadata of a particular nomenclature.
     */
	public void setMetaData(List newMetaData);
	
	/**
	 * Returns unique Nomenclature ID.
	 */
	public String getNomenclatureID();
}
