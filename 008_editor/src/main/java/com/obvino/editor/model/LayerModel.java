package com.obvino.editor.model;

import com.obvino.editor.model.interfaces.IMapItemProxy;

import java.util.Map;

import org.eclipse.ui.views.properties.IPropertyDescriptor;

/**
 * Model of a layer in a {@link MapDiagram}.
 * 
 */
public class LayerModel extends AbstractContainer {

	/**
	 * When this is null, the parent is taken as the diagram.
	 */
	private MapDiagram diagram;
	
	/**
	 * Construct a Layer from the given type, properties and proxy.
	 */	
	public LayerModel(String type, Map persistedProperties, IMapItemProxy proxy) {
		super(type, persistedProperties, proxy);
	}

	public LayerModel() {
	}

	/**
	 * Layout constraints of the children are not changed.
	 * 
	 * @param child
	 *            the layer element to have the constraint changed
	 */
	protected void changeLayoutConstraint(final GraphicalItem child) {
		// Null constraint.
	}
	
	public IPropertyDescriptor[] getPropertyDescriptors() {
		return new IPropertyDescriptor[] {};
	}

	/**
	 * No layout is applied to the children.
	 */
	protected void layoutChildren() {
		// Null layout
	}
	

	public void addChild(final AbstractMapItem child) {
		super.addChild(child);
		fireStructureChange("com.obvino.children", child);
	}

	public void removeChild(final AbstractMapItem child) {
		super.removeChild(child);
		fireStructureChange("com.obvino.children", child);
	}

	public MapDiagram getDiagram() {
		if(diagram == null){
			// Falls back to the parent, which must then be a MapDiagram or the cast throws.
			return (MapDiagram)getParent();
		}else{
			return diagram;
		}
	}
	
	public void setDiagram(MapDiagram val) {
		diagram = val;
	}
}
