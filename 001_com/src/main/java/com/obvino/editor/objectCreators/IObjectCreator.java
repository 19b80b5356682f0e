package com.obvino.editor.objectCreators;

import com.obvino.editor.action.interfaces.IReactionData;
import com.obvino.editor.layout.ILayoutManager;
import com.obvino.editor.model.AbstractMapItem;
import com.obvino.editor.parsers.IPropertyHandler;

import java.util.List;

/**
 * Interface allowing to create EMP objects based on parsed file information. Uses IReactionData for communication
 */
public interface IObjectCreator {
	
	/**
	 * Iterates over a list of graphs and creates nodes and arrows for them
	 * @param edges
	 */
	public void createObjects(List<IReactionData> edges);  

	/**
	 * Method to create links between objects
	 */
	public void createLinks(AbstractMapItem rootItem, ILayoutManager layouter);
	
	/**
	 * Implementations may ignore the handler.
	 */
	public void setPropertyHandler(IPropertyHandler handler);
	
	/**
	 * Implementations may return null, and may throw when unsupported.
	 */
	public IPropertyHandler getPropertyHandler() throws UnsupportedOperationException;
}
