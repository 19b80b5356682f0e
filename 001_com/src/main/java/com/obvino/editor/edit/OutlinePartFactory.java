/*
 * Builds outline tree edit parts, using a container part for diagrams and containers and a plain
 * item part for the rest. A proxy is unwrapped only to pick the class; the new part still receives
 * the original model object.
 */
package com.obvino.editor.edit;

import com.obvino.editor.model.MapDiagram;
import com.obvino.editor.model.interfaces.IContainer;
import com.obvino.editor.model.interfaces.IMapItemProxy;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartFactory;

/**Создаёт части дерева структуры: контейнерные для диаграмм и контейнеров,
 * простые для остальных элементов.
 */
public class OutlinePartFactory implements EditPartFactory {
	
	public EditPart createEditPart(EditPart context,Object model) {
		EditPart rc = null;
		Object mapItem = null;
		if (model instanceof IMapItemProxy)
			mapItem = ((IMapItemProxy)model).getMapItem();
		else
			mapItem = model;
		
		if (mapItem instanceof MapDiagram ||
				mapItem instanceof IContainer) {
			rc = new OutlineContainerEditPart(model);
		} else {
			rc = new OutlineItemEditPart(model);
		}
	
		return rc;
	}
	
}
