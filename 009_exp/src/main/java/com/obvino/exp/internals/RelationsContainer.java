package com.obvino.exp.internals;

import com.obvino.dao2.entities.MapItem;
import com.obvino.dao2.entities.MapItemAttribute;
import com.obvino.dao2.entities.Property;
import com.obvino.editor.model.AbstractMapItem;
import com.obvino.editor.model.CollectionProperty;
import com.obvino.editor.model.Link;
import com.obvino.editor.styledtext.TextProperty;
import com.obvino.exp.ImportUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class RelationsContainer {

	private final List /* MapItem */ links = new ArrayList();
	private final List /* MapItem */ nonLinks = new ArrayList();
	/**
	 * Keyed by parent entity; a second storeRelations call for the same parent replaces its
	 * earlier list.
	 */
	private final Map /* MapItem, List */ parentChildren = new HashMap();
	private static final Logger logger = Logger.getLogger(RelationsContainer.class);

	public void clear() {
		links.clear();
		nonLinks.clear();
		parentChildren.clear();
	}

	public void storeItem(MapItem mapItem) {
		// A mapItem whose model item is null is rejected with IllegalArgumentException; a null
		// mapItem itself throws NullPointerException here.
		if (mapItem.getMapItem() instanceof Link){
			links.add(mapItem);
		} else if (mapItem.getMapItem() != null){
			nonLinks.add(mapItem);
		}else{
			throw new IllegalArgumentException("mapItem is null");
		}
	}

	public void storeRelations(MapItem mapItem, List children) {
		// Null or empty child lists are dropped, so such parents never reach idMap or addChild.
		if (children != null && !children.isEmpty()){
			parentChildren.put(mapItem, children);
		}
	}

    public void buildRelations(Map idMap) {
        actualizePropsValues(links);
        actualizePropsValues(nonLinks);
        Iterator iter = parentChildren.keySet().iterator();
        while (iter.hasNext()) {
            final MapItem parent = (MapItem)iter.next();
            // Only entities absent from idMap get an entry, so ids the caller already recorded are
            // kept. Stored items that are neither a parent nor a child are not added here.
            if (!idMap.keySet().contains(parent)){
                idMap.put(parent, parent.getId());
            }

            final List children = (List)parentChildren.get(parent);
            for (int i = 0, size = children.size(); i < size; i++) {
                final MapItem child = (MapItem) children.get(i);
                if (!idMap.keySet().contains(child)){
                    idMap.put(child, child.getId());
                }

                parent.addChild(child);
            }
        }
        // Emptying all three collections means a second buildRelations call with no new store
        // calls does nothing.
        clear();
    }

    private void actualizePropsValues(List list){
        for (int i1 = 0, size1 = list.size(); i1 < size1; i1++) {
            final MapItem mapItem = (MapItem)list.get(i1);

            final AbstractMapItem item = mapItem.getMapItem();

            Map attrsList = mapItem.getAttributes();
            // The names are copied into a new list, so the loop walks a snapshot of the keys.
            List /*String*/ attrsNames = new ArrayList(attrsList.keySet());
            Iterator iter = attrsNames.iterator();
            while (iter.hasNext()) {
                String attrName = (String)iter.next();
                MapItemAttribute attr = (MapItemAttribute)attrsList.get(attrName);
                Object value = attr.getValue();

                // setPropertyValue runs before the rewriting below, so the model item is given the
                // original value object, while the attribute entity afterwards holds the rewritten
                // form.
                item.setPropertyValue(attrName, value);
                // Any attribute whose name contains "shape url" is handled as a plain string by
                // processString, whatever its declared type.
                if (attrName.contains("shape url")){
                	attr.setValue(processString((String)value));
                }else if (Property.TEXT.equals(attr.getType())){
                    Object val = value;
                    Object nt = handleUrl(attrName, val);
                    attr.setValue(nt);
                    logger.debug("attrName="+attrName+" attrValue="+value);

                }else if (Property.TEXT_COLLECTION.equals(attr.getType())){
                    if (value instanceof CollectionProperty) {
                        CollectionProperty cp = (CollectionProperty)value;
                        // Each non-null TextProperty child is replaced in the collection's map by
                        // its rewritten copy. Other children are only logged, and the attribute
                        // keeps the same CollectionProperty object.
                        for(Object key : cp.getChildren().keySet()) {
                            Object val = cp.getChildren().get(key);
                            if(val == null){
                            	continue;
                            }
                            if(val instanceof TextProperty){
                                Object newItem = handleUrl(attrName, val);
                                cp.getChildren().put(key, newItem);
                                logger.debug("\tCollection item: TextProperty "+item.toString()+"\t"+newItem.toString());
                                logger.debug("\t\t newTextProperty "+cp.getChildren().get(key).toString());
                            }else{
                                logger.debug("\tCollection item: "+item.getClass().getName()+"\t"+item.toString());
                            }
                        }
                    }
                    logger.debug("attrName="+attrName+" attrValue="+value);

                }
            }
        }
    }

    /**
     * Any non-null value that is not a TextProperty is treated as a List of text parts. Every
     * link id found is rewritten, e.g. "//abc" becomes "/tmp/abc". If putHTML fails, the original
     * value is returned unchanged.
     */
    private Object handleUrl(String attrName, Object val) {
        if(val != null){
            TextProperty text = null;
            if(val instanceof TextProperty){
                text = (TextProperty)val;
            }else{
                text = new TextProperty();
                text.add((List)val);
            }
            if(text != null){
                String html = processText(attrName, text);
                TextProperty nt = new TextProperty();
                try {
                    nt.putHTML(html);
                    return nt;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return val;
    }

    private String processString(String val){
        String result = val;
        if(val != null){
            String uuid = null;
            if(val.contains("empid://")){
                Pattern p = Pattern.compile("empid://(.*)");
                Matcher m = p.matcher(val);
                if(m.find()){
                    uuid = m.group(1);
                    String newid = (String)ImportUtil.hrefOldId2newId.get(uuid);
                    // Records the old id against the new id looked up in hrefOldId2newId; an id
                    // missing there gives a null new id.
                    ImportUtil.hrefOldId2Attr.put(uuid, newid);
                    logger.debug("old uuid="+uuid+" new uuid="+newid);

                }
            }else if(val.contains("epeiid://")){
                Pattern p = Pattern.compile("epeiid://(.*)");
                Matcher m = p.matcher(val);
                if(m.find()){
                    uuid = m.group(1);
                    String newid = (String)ImportUtil.hrefOldId2newId.get(uuid);
                    ImportUtil.hrefOldId2Attr.put(uuid, newid);
                    logger.debug("old uuid="+uuid+" new uuid="+newid);
                }
            }
            if(uuid != null){
                result = val.replace("//"+uuid, "/tmp/"+uuid);
            }
        }
        return result;
    }

    private String processText(String attrName, TextProperty text) {
        String uuid = null;
        String html = text.getHTML();
        logger.debug("attrName="+attrName+" attrValue="+html);
        if(html.contains("empid://")){
            Pattern p = Pattern.compile("href=\"empid://(.*?)\"");
            Matcher m = p.matcher(html);
            // The matcher keeps scanning the original html string, so reassigning html does not
            // shift the search. Each replace, however, rewrites every occurrence of //uuid
            // anywhere in the text, not only inside href attributes.
            while(m.find()){
                uuid = m.group(1);
                String newid = (String)ImportUtil.hrefOldId2newId.get(uuid);
                ImportUtil.hrefOldId2Attr.put(uuid, newid);
                logger.debug("old uuid="+uuid+" new uuid="+newid);
                html = html.replace("//"+uuid, "/tmp/"+uuid);
            }
        }else if(html.contains("epeiid://")){
            Pattern p = Pattern.compile("href=\"epeiid://(.*?)\"");
            Matcher m = p.matcher(html);
            while(m.find()){
                uuid = m.group(1);
                String newid = (String)ImportUtil.hrefOldId2newId.get(uuid);
                ImportUtil.hrefOldId2Attr.put(uuid, newid);
                logger.debug("old uuid="+uuid+" new uuid="+newid);
                html = html.replace("//"+uuid, "/tmp/"+uuid);
            }
        }
        return html;
    }
}
