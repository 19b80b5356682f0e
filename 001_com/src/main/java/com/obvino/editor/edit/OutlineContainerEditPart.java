/*
 * Represents containers and diagrams in the outline tree and controls which items appear beneath
 * them and in what order. Its children are the superclass's children plus the container's items
 * and, for a diagram, its links, sorted by the order last passed to setSortingOrder; layers always
 * show none. The two comparators build a string key per item from its readable text, or toString()
 * when that text is empty, joined with its object type, and compare those keys.
 */
package com.obvino.editor.edit;

import com.obvino.dao2.entities.MapItem;
import com.obvino.editor.editpolicies.OutlineBoxNodeEditPolicy;
import com.obvino.editor.model.AbstractMapItem;
import com.obvino.editor.model.CustomShape;
import com.obvino.editor.model.LayerModel;
import com.obvino.editor.model.MapDiagram;
import com.obvino.editor.model.interfaces.IContainer;
import com.obvino.editor.model.interfaces.IMapItemProxy;
import com.obvino.editor.styledtext.StyledTextViewer;
import com.obvino.editor.styledtext.TextProperty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**Контейнерная часть элемента в отношении представления в дереве
 */
public class OutlineContainerEditPart extends OutlineItemEditPart {

	private static final Comparator TEXT_COMPARATOR = new TextComparator();
	private static final Comparator TYPE_COMPARATOR = new TypeComparator();
	/**
	 * Holds an action id; any value other than the two sort ids leaves children in model order,
	 * and a change takes effect only when children are next rebuilt.
	 */
	private String sortingOrder;
	
	public OutlineContainerEditPart(Object model) {
		super(model);
	}

	protected List getModelChildren() {
		AbstractMapItem model = ((IMapItemProxy)getModel()).getMapItem();
		List rc = null;
		if ((Object) model instanceof LayerModel) {
			rc = new ArrayList();
		} else {
			// Starts from the superclass result so followers and link ends still appear, then
			// appends the container's own items.
			rc = super.getModelChildren();
			rc.addAll(((IContainer)model).getChildren());
			if (model instanceof MapDiagram)
				rc.addAll(((MapDiagram) model).getLinks());
			if ("com.obvino.editor.action.sort_by_text".equals(sortingOrder)) {
				Collections.sort(rc,TEXT_COMPARATOR);
			} else if ("com.obvino.editor.action.sort_by_type".equals(sortingOrder)) {
				Collections.sort(rc, TYPE_COMPARATOR);
			}
		}
		return rc;
	}
	
	public void activate() {
		super.activate();
		// Rebuilds children as soon as the part is live so the list, including its sort, matches
		// the model.
		refreshChildren();
	}
	
	public void setSortingOrder(String sortingOrder) {
		this.sortingOrder = sortingOrder;
	}
	
	protected void createEditPolicies() {
		Object model = getModel();
		// Custom shapes get only the outline box node policy and skip every policy the superclass
		// would install.
		if (model != null && model instanceof IMapItemProxy
				&& (Object) ((IMapItemProxy) model).getMapItem() instanceof CustomShape)
			installEditPolicy("GraphicalNodeEditPolicy",
					new OutlineBoxNodeEditPolicy());
		else
			super.createEditPolicies();
	}
	
	static class TextComparator implements Comparator {

		@Override
		public int compare(Object arg1, Object arg2) {
			//if neither object is a map item, treat them as equal
			if ((!(arg1 instanceof AbstractMapItem)) 
					&& (!(arg2 instanceof AbstractMapItem))) {
				// Two non-map-item entries compare as equal, keeping their relative order under
				// Collections.sort.
				return 0;
			}
			MapItem o1 = (MapItem)arg1;
			MapItem o2 = (MapItem)arg2;
			String t1 = "";
     	   	String t2 = "";
     	   	//Text
     	   StyledTextViewer text = new StyledTextViewer();
     	   	text.setSourceModel(o1, "com.obvino.text");
     	   	TextProperty tmp = (TextProperty)o1.getPropertyValue("com.obvino.text");
     	   	if (tmp != null)
     	   		text.setSource(tmp.getValue());
     	   	t1 = text.getReadableText();
   	   		//adding type
     	   	if ("".equals(t1))
     	   		t1 = o1.toString();
     	   	// An item with text Gate and type Door gets the key Gate.Door, so items sort by text
     	   	// first and type only breaks ties.
     	   	t1 = t1 + "." + o1.getObjectType();
     	   	
     	   //Text
     	   text.setSourceModel(o2, "com.obvino.text");
     	   tmp = (TextProperty)o2.getPropertyValue("com.obvino.text");
     	   	if (tmp != null)
     	   		text.setSource(tmp.getValue());
     	   	t2 = text.getReadableText();
     	   	//adding type
     	   	if ("".equals(t2))
     	   		t2 = o2.toString();
     	   	t2 = t2 + "." + o2.getObjectType();
     	   	
			return t1.compareTo(t2);
		}
		
	}

	static class TypeComparator implements Comparator {

		@Override
		public int compare(Object arg1, Object arg2) {
			//if neither object is a map item, treat them as equal
			if ((!(arg1 instanceof AbstractMapItem)) 
					&& (!(arg2 instanceof AbstractMapItem))) {
				return 0;
			}
			MapItem o1 = (MapItem)arg1;
			MapItem o2 = (MapItem)arg2;
			String t1 = "";
     	   	String t2 = "";
     	   // One viewer is reused for both items, re-pointed to each model before its text is
     	   // read.
     	   StyledTextViewer text = new StyledTextViewer();
     	   	text.setSourceModel(o1, "com.obvino.text");
     	   	TextProperty tmp = (TextProperty)o1.getPropertyValue("com.obvino.text");
     	   	if (tmp != null)
     	   		text.setSource(tmp.getValue());
     	   	t1 = text.getReadableText();
     	   	if ("".equals(t1))
	     	   t1 = o1.toString();
     	   	// Here the type comes first, giving Door.Gate for the same item, so items group by
     	   	// type and then by text.
     	   	t1 = o1.getObjectType() + "." + t1;
     	   	
     	   	text.setSourceModel(o2, "com.obvino.text");
     	   tmp = (TextProperty)o2.getPropertyValue("com.obvino.text");
     	   	if (tmp != null)
     	   		text.setSource(tmp.getValue());
     	   	t2 = text.getReadableText();
     	   	if ("".equals(t2))
     	   		t2 = o2.toString();
     	   	t2 = o2.getObjectType() + "." + t2;
     	   	
	     	return t1.compareTo(t2);
		}
		
	}
}
