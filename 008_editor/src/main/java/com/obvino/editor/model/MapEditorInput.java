/*
 * Presents a map entity to the workbench as a file editor input, so the map can be opened in an
 * editor like a workspace file. The constructor asks the workspace for a file resource handle at
 * the entity's full path. After that, the name, the diagram root and the saved state all come from
 * the wrapped entity. Equality follows the wrapped maps, and the inner Persistable records enough
 * of the entity in a memento for the workbench to restore the input later.
 */
package com.obvino.editor.model;

import com.obvino.editor.model.interfaces.IMapEntity;
import com.obvino.editor.model.interfaces.IMapItemProxy;

import java.util.Map;

import org.eclipse.core.internal.resources.File;
import org.eclipse.core.internal.resources.Workspace;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.part.FileEditorInput;

public class MapEditorInput extends FileEditorInput 
{
	private IMapEntity mapDiagram;
    private Persistable persistable = new Persistable();
    private Map templatesMap;

    public MapEditorInput(IMapEntity mapDiagram) 
    {		
		// The workspace is cast to reach newResource, which gives a file handle for the entity's
		// path whether or not the file exists.
		super((File)((Workspace)ResourcesPlugin.getWorkspace()).newResource(mapDiagram.getFullPath(), IResource.FILE));

		this.mapDiagram = mapDiagram;
	}

	public boolean exists() {
		// Reports existence unconditionally, so the workbench keeps the input without checking the
		// file handle.
		return true;
	}

	public ImageDescriptor getImageDescriptor() {		
		return null;
	}

	public String getName()
	{
		return mapDiagram.getName();
	}

	public IPersistableElement getPersistable() 
	{ 
		return persistable;
	}

	public String getToolTipText() {
		return "";
	}
	
	@SuppressWarnings("unchecked")
	public Object getAdapter(Class adapter) {
		return null;
	}

	public IMapEntity getMapDiagram() {
		return mapDiagram;
	}

	public IMapItemProxy getDiagramRoot() {
		return mapDiagram.getRootItem();
	}
	
	/**
     * Returns templates map
     * @return templates Map.
     */
    public Map getTemplatesMap() 
    {
		return templatesMap;
	}

	/**
     * Set templates map
     * 
     * @param templatesMap the templates map
     */
    public void setTemplatesMap(Map templatesMap) 
    {
		this.templatesMap = templatesMap;
	}
	   
    @Override
    public boolean equals(Object obj)
    {
    	// Inputs are equal when they wrap equal maps, whatever file handle they hold. A file input,
    	// such as a task's, is equal when it names the map's file.
    	if (!(obj instanceof MapEditorInput)) {
    		return super.equals(obj);
    	}
    	return mapDiagram.equals(((MapEditorInput)obj).mapDiagram);
    }

    /**
     * Writes the map name, data source name and folder id into the memento. The workbench passes
     * that memento to the element factory named by getFactoryId when it restores the editor.
     */
    private class Persistable implements IPersistableElement {
	    /* (non-Javadoc)
	     * @see org.eclipse.ui.IPersistableElement#getFactoryId()
	     */
	    public String getFactoryId() {
	        return "com.obvino.editor.MapFactory2";
	    }

	    /* (non-Javadoc)
	     * @see org.eclipse.ui.IPersistableElement#saveState(org.eclipse.ui.IMemento)
	     */
	    public void saveState(IMemento memento) {
	    	memento.putString("map.name", getName());
	    	memento.putString("ds.name", getMapDiagram().getDsName());
	        memento.putInteger("folder.id", getMapDiagram().getFolder());
	    }
	}
}
