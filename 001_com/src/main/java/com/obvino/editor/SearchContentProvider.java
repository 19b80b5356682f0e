/*
 * Presents search data as a tree of Map.Entry nodes. Top-level entries come from a SearchResult's
 * map or from a plain Map. An entry whose value is a Map nests that map's entries. An entry whose
 * value is a MapItem expands into one entry per attribute value, each with a null value, so these
 * are leaves.
 */
package com.obvino.editor;

import com.obvino.dao2.entities.MapItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

class SearchContentProvider implements ITreeContentProvider {

	public void dispose() {
		
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		

	}

	public Object[] getElements(Object inputElement) {
		Map data = null;
		if(inputElement instanceof SearchResult){
			data = ((SearchResult)inputElement).getData();
		}else if(inputElement instanceof Map)
			data=(Map)inputElement;			
		if(data!=null)
			return new ArrayList(data.entrySet()).toArray();			
		else
			return new Object[0];
	}

	/**
	 * Assumes every element is a Map.Entry, as getElements and this method produce; anything else
	 * fails the cast.
	 */
	public Object[] getChildren(Object parentElement) {
		Map.Entry parent = (Map.Entry) parentElement;
		Object value = parent.getValue();
		if(value instanceof Map)
			return new ArrayList(((Map)value).entrySet()).toArray();
		else if(value instanceof MapItem){
			// attributes become keys of child entries with no value
			Map rc = new HashMap();
			// A HashMap merges equal attribute values into one child and gives the children no
			// fixed order.
			MapItem mapItem = (MapItem) value;
			for (Iterator iterator = mapItem.getAttributeNames().iterator(); iterator
					.hasNext();) {
				String attributeName = (String) iterator.next();
				rc.put(mapItem.getAttribute(attributeName), null);
			}
			return new ArrayList(rc.entrySet()).toArray();
		}
		return new Object[0];
	}

	public Object getParent(Object element) {
		return null;
	}

	/**
	 * Mirrors getChildren: true only for a non-empty Map value or a MapItem with at least one
	 * attribute name.
	 */
	public boolean hasChildren(Object element) {
		if(element instanceof Map.Entry){
			Object value = ((Map.Entry)element).getValue();
			if(value instanceof Map)
				return !((Map)value).isEmpty();
			else if(value instanceof MapItem)
				return !((MapItem)value).getAttributeNames().isEmpty();
		}
		return false;
	}

}
