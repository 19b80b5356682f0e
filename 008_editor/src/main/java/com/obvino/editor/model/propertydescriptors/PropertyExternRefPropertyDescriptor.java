/*
 * Offers a read-only combo for picking one text property of another diagram item: the first entry
 * of the parent item's "com.obvino.leaders" list. createItems collects that leader's StyledText
 * and Collection descriptors, plus those of its "com.obvino.proxy" object, and rebuilds a parallel
 * array of ids and display names on every call. Both the label provider and the cell editor map
 * between a PropertyExternRefProperty's stored target id and a position in idsArray, so
 * createItems must run before either one reads that array. HashMap order is not fixed, so
 * positions are worked out again from ids instead of being trusted.
 */
package com.obvino.editor.model.propertydescriptors;

import com.obvino.editor.model.AbstractMapItem;
import com.obvino.editor.model.PropertyExternRefProperty;
import com.obvino.editor.model.ProxyProperty;
import com.obvino.editor.styledtext.StyledTextPropertyDescriptor;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.util.Assert;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.views.properties.ComboBoxPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertyDescriptor;

/**
 * PropertyDescriptor for displaying comboboxes
 * with links to other labels on the diagram
 *
 */

public class PropertyExternRefPropertyDescriptor extends ComboBoxPropertyDescriptor {
	
	/**
	 * Parallel to the names returned by createItems: idsArray[i] is the id whose display name is
	 * item i. It is null until createItems first runs and is replaced whole on each call.
	 */
	private Object[] idsArray;
	/**
	 * Null when the two-argument constructor is used; then createItems yields nothing and
	 * doGetValue returns null.
	 */
	private AbstractMapItem parent;
	private ComboBoxCellEditor editor;
	private String[] items = new String[0];

	private class PropertyRefLabelProvider extends LabelProvider {
		
		public String getText(Object element) {
			// Only PropertyExternRefProperty values are accepted; anything else fails the
			// assertion.
			Assert.isTrue(element instanceof PropertyExternRefProperty);
			int index = ((PropertyExternRefProperty) element).getIndex();
			// Besides refreshing the names, this rebuilds idsArray, which the loop below reads.
			items = createItems();
			Object targetPropertyID = ((PropertyExternRefProperty)element).getTargetPropertyID();
			// The index is resolved again from the target id on every call, since item order may
			// change; the found index is written back into the element.
			if (targetPropertyID != null) {
				index = -1;
				for(int i=0; i<idsArray.length;i++){    				
    				 if(idsArray[i].equals(targetPropertyID)){
    					 ((PropertyExternRefProperty)element).setIndex(new Integer(i));
    					 index = i;
    					 break;
    				 }
    			 }
			}
			// Guards against a stale index; for example, index 4 with only three items yields "".
			return ((index != -1) && (index < items.length)) ? items[index] : "";
		}
	};

	/**
	 * The editor starts with no items, which createPropertyEditor and setItems fill in;
	 * refProperty holds the last value set or produced.
	 */
	private class MyComboBoxCellEditor extends ComboBoxCellEditor{
		private PropertyExternRefProperty refProperty;
		
		public MyComboBoxCellEditor(Composite parent, int style) {
			super(parent, new String[0], style);
		}
		
		protected Object doGetValue() {
			if(parent == null) return null;
			Integer index = (Integer)super.doGetValue();
			// An out-of-range selection, such as -1 when nothing is chosen, returns the current
			// value unchanged.
			if((index.intValue() < 0) || (index.intValue() >= idsArray.length)) return refProperty;
			// Choosing the same entry again returns the very same object instead of a new one.
			if((refProperty != null) && (index.equals(refProperty.getIndex()))) return refProperty; 
			// The old value is removed from its leader's listeners before being replaced, so it
			// stops receiving that leader's change events.
			if((refProperty != null) && (refProperty.getLeader() != null))
				refProperty.getLeader().removePropertyChangeListener(refProperty);
			refProperty = new PropertyExternRefProperty(parent);
    		refProperty.setIndex(index);
    		Object id = idsArray[index.intValue()];
    		refProperty.setTargetPropertyID(id);
    		return refProperty;
		}
		
		protected void doSetValue(Object value) {
			if(value == null) return;
			Assert.isTrue(value instanceof PropertyExternRefProperty);
			refProperty = (PropertyExternRefProperty)value;
			if((refProperty.getTargetPropertyID() != null) && (refProperty.getIndex().intValue() == -1)){
				createItems();				
    			for(int i=0; i<idsArray.length;i++){    				
    				 if(idsArray[i].equals(refProperty.getTargetPropertyID())){
    					 refProperty.setIndex(new Integer(i));
    					 break;
    				 }
    			 }
			}
    		// The combo works on an Integer position, so the property's index is passed on instead
    		// of the property itself.
    		super.doSetValue(((PropertyExternRefProperty)value).getIndex());
		}
	}

	/**
	 * @param id
	 *            the ID of the property <br>
	 * @param displayName
	 *            the name to display for the property
	 */
	public PropertyExternRefPropertyDescriptor(Object id, String displayName, AbstractMapItem parent) {
		super(id, displayName, new String[0]);
		this.parent = parent;
		setLabelProvider(new PropertyRefLabelProvider());
	}
	
	public PropertyExternRefPropertyDescriptor(Object id, String displayName) {
		super(id, displayName, new String[0]);
	}


	public CellEditor createPropertyEditor(Composite parent) {
		// READ_ONLY lets the user pick only listed names, never type a new one.
		editor = new MyComboBoxCellEditor(parent, SWT.READ_ONLY);
		items = createItems();
		// Items are pushed only when non-empty, so an item with no leader gets an empty combo.
		if(items.length>0) editor.setItems(items);
		return editor;
	}
	
	/**
	 * The label provider's next createItems call overwrites this.items again.
	 */
	public void setItems(String[] items) {
		this.items = items; 
		if(editor != null) editor.setItems(items);
	}
	
	@SuppressWarnings({ "unchecked", "deprecation" })
	private String[] createItems() {
		if(parent == null) return new String[0];
		// Only the first leader in the list is used.
		List leaders = (List)parent.getPropertyValue("com.obvino.leaders");
		if((leaders != null) && (!leaders.isEmpty())){
			AbstractMapItem leader = (AbstractMapItem) leaders.get(0);
			Map<Object,IPropertyDescriptor> textProperties = new HashMap<Object,IPropertyDescriptor>();
			IPropertyDescriptor[] parentPropDescriptors = leader.getPropertyDescriptors();
			textProperties.putAll(getTextDescriptors(parentPropDescriptors));
			ProxyProperty proxy = (ProxyProperty) leader.getPropertyValue("com.obvino.proxy");
	    	// Proxy descriptors go in after the leader's, so when an id appears in both, the
	    	// proxy's display name wins.
	    	if(proxy != null) textProperties.putAll(getTextDescriptors(proxy.getPropertyDescriptors()));
	    	String[] valuesArray = new String[textProperties.size()];
	    	idsArray = new Object[textProperties.size()];
	    	int i=0;
	    	for(Iterator it = textProperties.keySet().iterator();it.hasNext();){
	    		idsArray[i] = it.next();
	    		valuesArray[i] =  ((IPropertyDescriptor)textProperties.get(idsArray[i])).getDisplayName();
	    		i++;
	    	}
			return valuesArray;
		}
		idsArray = new Object[0];
		return new String[0];		
	}
	
	/**
	 * Keeps only StyledText and Collection descriptors, keyed by id, so a repeated id keeps the
	 * last one in the array.
	 */
	private Map getTextDescriptors(IPropertyDescriptor[] parentPropDescriptors) {
		Map rc = new HashMap();
		for(int i=0;i<parentPropDescriptors.length;i++){
			if((parentPropDescriptors[i] instanceof StyledTextPropertyDescriptor) || 
					(parentPropDescriptors[i] instanceof CollectionPropertyDescriptor)){
				rc.put(parentPropDescriptors[i].getId(), parentPropDescriptors[i]);
			}
		}
		return rc;
	}
}
