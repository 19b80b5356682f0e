package com.obvino.editor.objectCreators;

import com.obvino.dao2.entities.Context;
import com.obvino.dao2.entities.MapItem;

/**
 * Factory class returning a specific implementation of object creator based on context attribute
 *
 */
public class IObjectCreatorFactory {

	public static IObjectCreator getObjectCreator(Context context, MapItem root, boolean isInEditor){
		// Any name containing "etabolic" selects a metabolic creator; the flag chooses the editor
		// variant.
		if(context.getName().equals("EMP"))
			return new EMPObjectCreator(context, root);
		else if(context.getName().contains("etabolic"))
			if(!isInEditor)
				return new MetabolicObjectCreator(context, root);
			else
				return new MetabolicObjectCreatorInEditor(context, root);
		else return new DefaultObjectCreator();
	}
}
