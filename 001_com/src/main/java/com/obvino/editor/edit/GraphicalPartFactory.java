/*
 * Builds a new edit part for a model object. LeaderLink models are handled directly; any other
 * object is unwrapped as an IMapItemProxy, and the class of its map item picks the part, with the
 * first match in order winning. The part always gets the original proxy as its model, not the
 * unwrapped item. A map item matching no case leaves child null, so setModel throws.
 */
package com.obvino.editor.edit;

import com.obvino.common.Constants;
import com.obvino.editor.model.AbstractMapItem;
import com.obvino.editor.model.CustomShape;
import com.obvino.editor.model.Fork;
import com.obvino.editor.model.Group;
import com.obvino.editor.model.LabelContainer;
import com.obvino.editor.model.LayerModel;
import com.obvino.editor.model.LeaderLink;
import com.obvino.editor.model.Link;
import com.obvino.editor.model.MapDiagram;
import com.obvino.editor.model.Port;
import com.obvino.editor.model.ReactionCentralLeg;
import com.obvino.editor.model.ReactionLeg;
import com.obvino.editor.model.RichTextLabel;
import com.obvino.editor.model.Symbol;
import com.obvino.editor.model.TwoLineSymbol;
import com.obvino.editor.model.interfaces.IMapItemProxy;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartFactory;

public class GraphicalPartFactory implements EditPartFactory {
	/**
	 * @see org.eclipse.gef.EditPartFactory#createEditPart(EditPart, Object)
	 */
	public EditPart createEditPart(EditPart context, Object proxy) {
		EditPart child = null;
		
		if(proxy instanceof LeaderLink) {
			// Link between a leader and its follower
			child = new LeaderLinkEditPart();
			child.setModel(proxy);
			return child;
		}
		// get EditPart for model element
		Object model = null;
		// Anything that is neither a LeaderLink nor an IMapItemProxy fails this cast.
		model = ((IMapItemProxy)proxy).getMapItem();
	
		if (model instanceof Port) {
			child = new PortEditPart();

			// A missing shape type defaults to an ellipse; forks share this rule and are also
			// flagged with setFork.
			Integer type = (Integer)((AbstractMapItem)model).getPropertyValue("com.obvino.shape type");
			
			if (type != null)
				((PortEditPart)child).setShapeType(type.intValue());	
			else
				((PortEditPart)child).setShapeType(Constants.SHAPE_TYPE_ELLIPSE);
				
		} else if (model instanceof Fork) {
			child = new PortEditPart();

			Integer type = (Integer)((AbstractMapItem)model).getPropertyValue("com.obvino.shape type");
			
			if (type != null)
				((PortEditPart)child).setShapeType(type.intValue());	
			else
				((PortEditPart)child).setShapeType(Constants.SHAPE_TYPE_ELLIPSE);
		
			((PortEditPart)child).setFork(true);
		} else if (model instanceof ReactionCentralLeg) {
			// A central reaction leg is drawn as a plain link, not as a leg.
			child = new LinkEditPart();
		} else if (model instanceof ReactionLeg) {
			child = new LegEditPart();
		} else if (model instanceof Link) {
			child = new LinkEditPart();
		} else if (model instanceof MapDiagram) {
			child = new MapEditPart();
		} else if (model instanceof CustomShape) {
			child = new BoxEditPart();
			// Passed on as is, so a CustomShape without this property gives the box a null type.
			Integer type = (Integer)((AbstractMapItem)model).getPropertyValue("com.obvino.shape type");
			((BoxEditPart)child).setType(type);
		} else if (model instanceof TwoLineSymbol) {
			child = new TwoLineSymbolEditPart();
		} else if (model instanceof Symbol) {
			child = new SymbolEditPart();
		} else if (model instanceof RichTextLabel) {
			child = new LabelEditPart();
		} else if (model instanceof LabelContainer) {	
			child = new LabelContainerEditPart();
		} else if (model instanceof LayerModel) {	
			child = new LayerEditPart();
		} else if (model instanceof Group) {
			child = new GroupEditPart();
		}
		
		child.setModel(proxy);
		return child;
	}
}
