/*
 * A container whose children are placed freely: both layout hooks do nothing and snapping is off.
 * Adding or removing a child fires a structure change on the children key. Its property sheet
 * shows location, text, the searchable flag and size.
 */
package com.obvino.editor.model;

import com.obvino.editor.model.interfaces.IMapItemProxy;
import com.obvino.editor.model.propertydescriptors.LocationPropertyDescriptor;
import com.obvino.editor.model.propertydescriptors.PropertyDescriptors;
import com.obvino.editor.model.propertydescriptors.SizePropertyDescriptor;

import java.util.Map;

import org.eclipse.ui.views.properties.IPropertyDescriptor;

public class Group extends AbstractContainer {


	private IPropertyDescriptor[] groupDescriptors = 
		new IPropertyDescriptor[] { new LocationPropertyDescriptor("com.obvino.location", "Location"), 
				PropertyDescriptors.TEXT,
				PropertyDescriptors.SEARCHEABLE,
				new SizePropertyDescriptor("com.obvino.size","Size") };

	public Group(String id, Map properties,IMapItemProxy proxy) {
		super(id, properties,proxy);
	}

	public Group() {
		super();
	}

	protected void layoutChildren() {
	}

	@Override
	protected void changeLayoutConstraint(GraphicalItem child) {
	}

	public IPropertyDescriptor[] getPropertyDescriptors() {
		return groupDescriptors ;
	}


	public void addChild(AbstractMapItem child) {
		super.addChild(child);
		this.fireStructureChange("com.obvino.children",child);
	}

	public void removeChild(AbstractMapItem child) {
		super.removeChild(child);
		this.fireStructureChange("com.obvino.children",child);
	}

	public boolean isSnapToGrid() {
		return false;
	}
	@Override
	public Object clone() throws CloneNotSupportedException {
		Group rc = (Group)super.clone();
		// Each child of the inherited list is cloned and added to the copy through addChild, so a
		// structure event fires for every cloned child.
		for (int i = 0; i < children.size(); i++) {
			AbstractMapItem child = (AbstractMapItem)children.get(i);
			IMapItemProxy newChild = (IMapItemProxy)child.clone();
			rc.addChild((AbstractMapItem)newChild);
		}
		return
		 rc;
	}


}
