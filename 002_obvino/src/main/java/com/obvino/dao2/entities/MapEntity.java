/*
 * Describes a stored map: its id, name, folder id, context name, run-time data-source name and
 * root item proxy. Equality and hashing use name, folder and context name. getFullPath combines
 * the data source, the folder's path and the name into a workspace path. getMapItemList walks the
 * item graph from the root and collects every MapItem it reaches, exactly once each.
 * getMapItemListByType and InitializeMapIds both work on that collection.
 */
package com.obvino.dao2.entities;

import com.obvino.dao2.FolderFactory;
import com.obvino.editor.model.AbstractMapItem;
import com.obvino.editor.model.interfaces.IMapEntity;
import com.obvino.editor.model.interfaces.IMapItemProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class MapEntity implements IMapEntity {
	private String name;
	private Integer folder;
	private String contextName;
	private IMapItemProxy rootItem;
	private String id;
	/**
	 * Transient, so Java serialization leaves it out; getFullPath needs it to find the folder.
	 */
	private transient String dsName;
	
	public MapEntity(String id, String dsName, String name, Integer folder, String contextName) {
		this.id = id;
		this.name = name;
		this.folder = folder;
		this.contextName = contextName;
		this.dsName = dsName;
	}
	
	public MapEntity() {
	}

	public String getContextName() {
		return contextName;
	}

	public void setContextName(String contextName) {
		this.contextName = contextName;
	}

	public Integer getFolder() {
		return folder;
	}

	public void setFolder(Integer folder) {
		this.folder = folder;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public IMapItemProxy getRootItem() {
		return rootItem;
	}

	public void setRootItem(IMapItemProxy rootItem) {
		this.rootItem = rootItem;
	}
	
	@Override
	public boolean equals(Object obj) {
		// name, folder and contextName must all be non-null, or equals and hashCode throw
		// NullPointerException.
		if (!(obj instanceof MapEntity)) return false;
		MapEntity mObj = (MapEntity) obj;
		if (name.equals(mObj.name) && folder.equals(mObj.folder) && contextName.equals(mObj.contextName)) {
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public int hashCode() {
		int result = name.hashCode();
		// Multiplying by 29 before each addition mixes the three hashes, so swapping values
		// between fields usually changes the result.
		result = result * 29 + folder.hashCode();
		result = result * 29 + contextName.hashCode();
		return result;
	}
	
	/**
	 * Builds "/obvino/<dsName><folder path>/<name>". A DAO failure is rethrown unchecked.
	 */
	public IPath getFullPath() {
		try {
			// This local variable hides the folder id field. A folder path of "/maps" with dsName
			// "main" and name "m1" gives "/obvino/main/maps/m1".
			Folder folder = FolderFactory.getFolder(dsName, this.folder );
			return new Path("/obvino/" + dsName + folder.getFullPath() + "/" + name);
		} catch (DAOException e) {
			throw new RuntimeException(e);
		}
	}
	
	public String getDsName() {
		return dsName;
	}
	
	public void setDsName(String dsName) {
		this.dsName = dsName;
	}
	
	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public Map<MapItem,MapItem> getMapItemList() {
	
		// Each item is stored as both key and value, so the map works as a set under MapItem
		// equality.
		Map<MapItem,MapItem> mapItemList = new HashMap<MapItem,MapItem>();
		// The root must be a MapItem. If no root is set, GetChildMapItems fails with a
		// NullPointerException.
		MapItem mapItem = (MapItem) this.getRootItem();
		this.GetChildMapItems(mapItemList, mapItem);
		
		return mapItemList;
	}
	
	public Map<MapItem,MapItem> getMapItemListByType(String objectType) {
		Map<MapItem,MapItem> mapItemList = this.getMapItemList();
		Map<MapItem,MapItem> FilteredmapItemList = this.FilterMapItems(mapItemList, objectType);
		return FilteredmapItemList;
	}
		
	private void GetChildMapItems(Map<MapItem,MapItem> mapItemList, MapItem mapItem) {
		
		// Climbing to the parent first means that any starting item gathers the whole tree under
		// its topmost ancestor. When that walk comes back down to this item, it adds the item
		// there, and the containsKey check below then returns at once. The same check stops cycles
		// between parents, children and references.
		if (mapItem.getParent() != null)
		{
			GetChildMapItems(mapItemList, (MapItem) mapItem.getParent());
		}
		if(!mapItemList.containsKey(mapItem))
			mapItemList.put(mapItem, mapItem);
		else
			return;
	
					
		Iterator attributes = mapItem.getAttributeNames().iterator();
		while(attributes.hasNext()) {
			String attributeName = (String) attributes.next();
			MapItemAttribute attribute = mapItem.getAttribute(attributeName);
			
			// Both list kinds hold MapItems that are each walked. A null list is replaced by an
			// empty list, which is stored back on the attribute.
			if (Property.RUNTIME_LIST.equals(attribute.getType()) || Property.REFERENCES_LIST.equals(attribute.getType())) {
				List attributeValue = (List)attribute.getValue();
				if (attributeValue == null) {
					attributeValue = new ArrayList();
					attribute.setValue(attributeValue);
				}
				for(int i = 0; i < attributeValue.size(); i++)
				{
					MapItem listItem = (MapItem)attributeValue.get(i);
					GetChildMapItems(mapItemList, listItem);
				}
			} 
			else if (Property.OFFSETS_LIST.equals(attribute.getType())) {
				// Only the keys of an offsets map are items to walk. A null map is treated as
				// empty and is not stored back.
				Map attributeValue = (Map)attribute.getValue();
				if (attributeValue == null) {
					attributeValue = new HashMap();
				}
				Iterator entries = attributeValue.entrySet().iterator();
				while(entries.hasNext()) {
					Map.Entry entry = (Map.Entry)entries.next();
					MapItem listItem = (MapItem) entry.getKey();					
					GetChildMapItems(mapItemList, listItem);
				}
			} else {
				// Any other attribute is read through the wrapped item. If the value is a
				// map-model item, the walk follows its proxy.
				Object value = mapItem.getPropertyValue(attributeName);
				if(value instanceof AbstractMapItem) {
					GetChildMapItems(mapItemList, (MapItem)((AbstractMapItem)value).getProxy());
				}
			}
			
		}
	
		// getChildrenCount is zero unless the wrapped item is a container, so only container items
		// add children here.
		for(int i = 0; i< mapItem.getChildrenCount(); i++)
		{
			MapItem child = mapItem.getChild(i);
			GetChildMapItems(mapItemList, child);
		}
		
	}
	
	private Map<MapItem,MapItem> FilterMapItems(Map<MapItem,MapItem> mapItemList, String objectType) {

		Map<MapItem,MapItem> FilteredMapItemList = new HashMap<MapItem,MapItem>();
		Iterator entries = mapItemList.entrySet().iterator();
		while (entries.hasNext()) {
			Map.Entry entry = (Map.Entry) entries.next();
			MapItem mapItem = (MapItem)entry.getValue();
			// The type name is compared ignoring case, so "Node" matches "node". An item whose
			// type is null throws a NullPointerException.
			if(mapItem.getObjectType().equalsIgnoreCase(objectType) )
			{
				FilteredMapItemList.put(mapItem, mapItem);
			}
		}
		return FilteredMapItemList;		
		
	}

	/**
	 * Expects a collection such as the one getMapItemList returns. Afterwards the map, each item,
	 * its proxy and every attribute have a null id.
	 */
	public void InitializeMapIds(Map mapItemList) {
		
		this.setId(null);
		MapItem mapItem = null;
		AbstractMapItem mapItemProxy = null;

		Iterator entries = mapItemList.entrySet().iterator();
		while (entries.hasNext()) {
			Map.Entry entry = (Map.Entry) entries.next();
			mapItem = (MapItem)entry.getValue();
			mapItem.setId(null);
			mapItemProxy = (AbstractMapItem)mapItem.getProxy();
			mapItemProxy.setId(null);
			
			this.InitializeMapItemAttributes(mapItem);
			
		}
		
		
	}
	
	private void InitializeMapItemAttributes(MapItem mapItem) {
		
		String attributeName = null;
		MapItemAttribute attribute = null;
				
		Iterator attributes = mapItem.getAttributeNames().iterator();
		while(attributes.hasNext()) {
			attributeName = (String) attributes.next();
			attribute = mapItem.getAttribute(attributeName);
			attribute.setId(null);			
		}
		
	}
	
}
