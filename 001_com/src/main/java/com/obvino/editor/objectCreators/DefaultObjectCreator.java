package com.obvino.editor.objectCreators;

import com.obvino.editor.action.interfaces.IReactionData;
import com.obvino.editor.layout.ILayoutManager;
import com.obvino.editor.model.AbstractMapItem;
import com.obvino.editor.parsers.IPropertyHandler;

import java.util.List;

/**
 * Stub implementation for correct behavior when unknown object creator is supplied
 * @see IObjectCreatorFactory
 *
 */
public class DefaultObjectCreator implements IObjectCreator {


	/**
	 * Not implemented
	 */
	public void createLinks(ILayoutManager layouter){
		// Callers must not rely on this overload; the object creator interface shown here no
		// longer declares it.
		throw new UnsupportedOperationException();
	}

	
	/**
	 * Not implemented
	 */
	public void createObjects(List<IReactionData> edges) {
		// Throws for any input, so a caller that reached the default creator must not hand it
		// reaction data.
		throw new UnsupportedOperationException();
	}

	/**
	 * An empty stub
	 */
	public void createLinks(AbstractMapItem edges, ILayoutManager layouter) {
		
	}
	

	/**
	 * An empty stub
	 */
	public void setPropertyHandler(IPropertyHandler handler){}

	/**
	 * Does nothing, always returns <code>null</code>
	 */
	public IPropertyHandler getPropertyHandler(){
		// Callers must handle a null property handler.
		return null;
	}
}
