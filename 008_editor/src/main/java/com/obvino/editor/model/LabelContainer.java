/*
 * A container whose children are kept in step with the collection named by its "prop reference"
 * property. Adding or removing a child adds or removes the matching entry in that collection, and
 * a reference whose collection has more entries than there are children makes new "RichTextLabel"
 * items and adds them as children. Setting a reference whose target is not a collection replaces
 * this container in its parent layer with a single RichTextLabel, moves the leader and offset to
 * it, and passes the reference on. The gap size is stored as a plain Dimension but read and
 * written wrapped in a SizeProperty.
 */
package com.obvino.editor.model;

import com.obvino.common.Constants;
import com.obvino.editor.model.interfaces.IContainer;
import com.obvino.editor.model.interfaces.IMapItemProxy;
import com.obvino.editor.model.propertydescriptors.PropertyDescriptors;
import com.obvino.editor.model.propertydescriptors.SizePropertyDescriptor;
import com.obvino.editor.styledtext.TextProperty;

import java.util.Map;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

public class LabelContainer extends AbstractContainer{

	/**
	 * Returned as is by getPropertyDescriptors; the gap size key here must match the one that
	 * getPropertyValue and setPropertyValue wrap and unwrap.
	 */
	private IPropertyDescriptor[] containerDescriptors = {
			new SizePropertyDescriptor("com.obvino.gap size", "Gap Size"), //$NON-NLS-1$ //$NON-NLS-2$
			PropertyDescriptors.ORIENTATION,
			PropertyDescriptors.TEXT,
			new TextPropertyDescriptor("com.obvino.maxCells", "Maximum cells number")
	};

	
	/**
	 * Creates a new LabelContainer.
	 */
	public LabelContainer(String type, Map persistedProperties, IMapItemProxy proxy) {
		super(type, persistedProperties, proxy);
		// Runs after the superclass constructor, so these defaults are the last values set for
		// their keys during construction.
		init();
	}
	
	
	/**
	 * Creates a new LabelContainer.
	 */
	public LabelContainer() {
		init();
	}
	
	private void init(){
		// This goes through this class's setPropertyValue, which unwraps the SizeProperty and
		// stores only the Dimension.
		setPropertyValue("com.obvino.gap size", new SizeProperty(new Dimension(5, 5))); //$NON-NLS-1$
		setPropertyValue("com.obvino.orientation", Constants.VERTICAL); //$NON-NLS-1$
		// The maximum cell count is kept as the string "1" because its descriptor is a plain text
		// descriptor.
		setPropertyValue("com.obvino.maxCells", "1"); //$NON-NLS-1$
	}
	

	public Image getIcon() {
		return null;
	}
	
	public IPropertyDescriptor[] getPropertyDescriptors() {
		return containerDescriptors;
	}

	/**
	 * This container ignores all constraints from child objects.
	 */
	protected void changeLayoutConstraint(final GraphicalItem child) {
	}

	/**
	 * see changeLayoutConstraint().
	 */
	protected void layoutChildren() {
	}
	
	public void addChild(final AbstractMapItem child) {
		super.addChild(child);
		CollectionProperty reference = getReference();
		if(reference != null){
			// The collection only grows when it has fewer entries than there are children. For
			// example, 2 entries and now 3 children adds one empty TextProperty, but a child added
			// while the collection is already larger adds nothing.
			if(reference.getChildren().size() < getChildren().size()){
				reference.addItem(new TextProperty());
			}
		}
		fireStructureChange("com.obvino.children", child);
	}
	
	public void removeChild(final AbstractMapItem child) {
		// The index is read before the child is removed, because afterwards it is no longer in the
		// list; the collection entry at the same position is the one dropped, so entries stay
		// aligned with children.
		int index = getChildren().indexOf(child);
		super.removeChild(child);
		CollectionProperty reference = getReference();
		if(reference != null){
			// The collection only shrinks when it now has more entries than there are children.
			if(reference.getChildren().size() > getChildren().size()){
				reference.removeItem(index);
			}
		}
		fireStructureChange("com.obvino.children", child);
	}
	
	public Object getPropertyValue(final Object id) {
		// The stored Dimension is wrapped in a new SizeProperty on every read; setPropertyValue
		// expects that wrapper back and unwraps it.
		if ("com.obvino.gap size".equals(id))
			return new SizeProperty((Dimension) super.getPropertyValue(id));
		return super.getPropertyValue(id);
	}
	
	public void setPropertyValue(final Object id, final Object value) {
		if ("com.obvino.gap size".equals(id)) {
			super.setPropertyValue(id, ((SizeProperty) value).getValue());
		} else if("prop reference".equals(id)){
			PropertyExternRefProperty property = (PropertyExternRefProperty) value;
			// A null reference, or one with no target, is ignored and nothing is stored.
			if((property != null)&&(property.getTargetProperty() != null)){
				Object parentchild = property.getTargetProperty();
				if(!(parentchild instanceof CollectionProperty)){				
					IContainer parent = (IContainer) getParent();
					if(parent != null){
						// The parent is cast to LayerModel here, so this path needs the container
						// to sit directly in a layer; the new label is created through the layer's
						// proxy and takes this container's place.
						IMapItemProxy labelProxy = ((LayerModel) parent).getProxy().createChild("RichTextLabel");
						RichTextLabel label = (RichTextLabel) labelProxy.getMapItem();
						parent.removeChild((AbstractMapItem) getProxy());
						parent.addChild((AbstractMapItem) labelProxy);
						// The leader and offset are read before removeLeader so they can be handed
						// to the new label.
						IMapItemProxy leader = ((AbstractMapItem) getSingleLeader()).getProxy();
						Dimension off = getOffset();
						removeLeader(leader);
						label.addLeader(leader);
						label.setOffset(off);
						label.follow();
						
						// Process all pending SWT events before handing the reference to the label
			            while(Display.getCurrent().readAndDispatch());
						
			            // The reference is reparented to the label before the label stores it,
			            // since this container has just left the diagram.
			            property.setParent(label);
			            label.setPropertyValue(id, property);
			            ((LayerModel)parent).getDiagram().firePropertyChange("com.obvino.selection", null, labelProxy);
					}
				}else{
					// Only collection targets are stored on this container, which is what lets
					// getReference cast the target to CollectionProperty.
					super.setPropertyValue(id, value);
				}
			}
		} else {
			super.setPropertyValue(id, value);
		}		
	}
	
	private CollectionProperty getReference(){
		// Returns null when no reference is set; addChild and removeChild then skip collection
		// upkeep.
		PropertyExternRefProperty collectionRef = (PropertyExternRefProperty)getPropertyValue("prop reference");
		if(collectionRef == null) return null;
		return (CollectionProperty) collectionRef.getTargetProperty();
	}
	
	public void firePropertyChange(String property, Object oldValue, Object newValue){
		// Any change whose new value is a reference triggers synchronisation, whatever the
		// property name is.
		if(newValue != null && 
		   newValue instanceof PropertyExternRefProperty){
			synchronizeReference(((PropertyExternRefProperty)newValue).getTargetProperty());
		}
		super.firePropertyChange(property, oldValue, newValue);
	}
	
	private void synchronizeReference(Object target){
		//When a new reference is assigned and the collection positions are more than labels
		// we must add a new Label to the diagram.
		Object parentchild = getParent();
		// Nothing happens while the container has no parent, because new labels are made through
		// the parent layer's proxy.
		if(parentchild!=null){
		  	if(target instanceof CollectionProperty){
		  		
		  		int collectionChildrenSize = ((CollectionProperty)target).getChildren().size();
		  		int childrenSize = getChildren().size();

		  		// For example, 4 collection entries and 1 child creates 3 labels, added one by one
		  		// through addChild; with equal or fewer entries nothing is created.
		  		if(collectionChildrenSize >  childrenSize){
		  			for(int i = childrenSize; i < collectionChildrenSize; i++){
		  			  IMapItemProxy labelProxy = ((LayerModel)getParent()).getProxy().createChild("RichTextLabel");
		  			  addChild((AbstractMapItem)labelProxy);
		  			}
		  		}
			}
		}
	}
}
