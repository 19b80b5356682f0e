/*
 * Holds one nomenclature entry (id, optional parent id and value) with child entries keyed by id
 * and a map of extra fields, and exposes it to the Eclipse property sheet as an IPropertySource.
 * The property ids "id", "parent" and "value" read and write the public fields, and any other id
 * goes to the custom field map. That map must be set with setCustomFields before such an id is
 * read or written. Property descriptors are not built here but handed in through
 * setPropertyDescriptors.
 */
package com.obvino.dao2.entities;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;

public class NomenclatureItem implements IPropertySource{
	public String id;
	public String parent;
	public String value;
	private Map customFields;
	private Map children;
	private IPropertyDescriptor[] descriptors;

	/**
	 * Leaves the parent null.
	 */
	public NomenclatureItem(String id,
	                        String value){
		this(id, null,value);
	}

	public NomenclatureItem(String id,
	                        String parent,
	                        String value){
		this.id=id;
		this.parent=parent;
		this.value=value;
	}

	public void setChildren(Map children){
		this.children = children;
	}

	public Map getCustomFields() {
		return customFields;
	}

	public void setCustomFields(Map customFields) {
		this.customFields = customFields;
	}

	public NomenclatureItem getChild(String childID){
		return children!=null? (NomenclatureItem)children.get(childID):null;
	}

	/**
	 * The child map is created on the first add, and a child whose id is already present replaces
	 * the earlier one.
	 */
	public void addChild(NomenclatureItem child){
		if(children==null)
			this.children = new HashMap();
		children.put(child.id, child);
	}

	public Collection getChildren(){
		// With no children ever added or set, a shared empty list is returned, so callers can
		// iterate without a null check.
		return children==null?Collections.EMPTY_LIST:children.values();
	}

	/*
	 * @see Object#toString()
	 */
	public String toString(){
		return id+":"+value;
	}

	public Object getEditableValue(){
		return value;
	}

	public void setPropertyDescriptors(IPropertyDescriptor[] descriptors) {
		this.descriptors = descriptors;
	}

	public IPropertyDescriptor[] getPropertyDescriptors() {
		return descriptors;
	}

	public Object getPropertyValue(Object id) {
		Object rc;
		if("id".equals(id)){
    		rc=this.id;
    	}else if("parent".equals(id)){
    		rc=this.parent;
    	}else if("value".equals(id)){
    		rc=this.value;
    	}else{
    		rc=customFields.get(id);
    	}
    	// An empty field (null in the data source) reads as an empty string, as the text cell
    	// editors of the property sheet take strings only.
    	return rc==null?"":rc;
	}

	/**
	 * Reports false for every id, and resetPropertyValue below does nothing.
	 */
	public boolean isPropertySet(Object id) {
		return false;
	}

	public void resetPropertyValue(Object id) {
	}

	/**
	 * A null value sets id, parent or value to an empty string, which matches what
	 * getPropertyValue reports for them; a custom field stores the null as given.
	 */
	public void setPropertyValue(Object id, Object value) {
		if("id".equals(id)){
    		this.id=value==null?"":value.toString();
    	}else if("parent".equals(id)){
    		this.parent=value==null?"":value.toString();
    	}else if("value".equals(id)){
    		this.value=value==null?"":value.toString();
    	}else{
    		customFields.put(id, value);
    	}
		
	}
}
