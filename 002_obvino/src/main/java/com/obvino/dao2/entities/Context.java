/*
 * Holds a named set of object types keyed by type name, plus a reverse index from each type's id
 * to its name. Types passed in are copied, re-keyed by their own name and pointed back to this
 * context. Name, description, parent, version and the type set all set the dirty flag whenever
 * they change, and only setDirty clears it. The data-source name is kept only at run time, and
 * equality goes by name alone.
 */
package com.obvino.dao2.entities;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.doomdark.uuid.UUID;
import org.doomdark.uuid.UUIDGenerator;

public class Context {
	public static final String ROOT_CONTEXT = "root";
	public static final String ROOT_CONTEXT_DESC = "Default context";
	private int version;
	private String name;
	private String description;
	private String parent;
	
	/**
	 * Keyed by ObjectType.getName(); id2name below maps each type's getId() to that same name, and
	 * setType and removeType update both maps together.
	 */
	private Map types;
	private Map id2name = new HashMap();

	/**
	 * Starts true, so a freshly built context counts as changed until someone calls
	 * setDirty(false).
	 */
	private boolean dirty = true;
	private boolean loading;
	
	/**
	 * Marked transient, so Java serialization does not write it; it has to be set again after
	 * deserializing.
	 */
	private transient String dsName;
	
	public Context(String name, String description) {
		// Uses an empty map, so a context built this way has no types and version 0.
		this(name, description, new HashMap(), 0);
	}
	
	public Context(String name, String description, Map types, int version) {
		assert types != null;
		this.name = name;
		this.description = description;
		this.version = version;
		// The context keeps its own map of new ObjectType instances built from the given ones, not
		// the caller's map.
		setTypes(types);
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
		this.dirty = true;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
		this.dirty = true;
	}

	public String getParent() {
		return parent;
	}

	public void setParent(String parent) {
		this.parent = parent;
		this.dirty = true;
	}

	public Map getTypes() {
		return types;
	}

	public void setTypes(Map types) {
		// The keys of the given map are ignored, and each copy is stored under its own name; if
		// two types share a name, the one iterated later wins.
		this.types = new HashMap();
		Iterator tIt = types.values().iterator();
		while(tIt.hasNext()) {
			ObjectType objectType = (ObjectType)tIt.next();
			setType(new ObjectType(objectType));
		}
	}
	
	/**
	 * Works like setTypes, but each copy also gets a new time-based UUID string as its id, so the
	 * id2name entries carry fresh ids.
	 */
	public void cloneTypes(Map types) {
		this.types = new HashMap();
		Iterator tIt = types.values().iterator();
		while(tIt.hasNext()) {
			ObjectType objectType = (ObjectType)tIt.next();
			ObjectType newType = new ObjectType(objectType);
			
			UUID uuid = UUIDGenerator.getInstance().generateTimeBasedUUID(UUIDGenerator.getInstance().getDummyAddress());		
			newType.setId(uuid.toString());
			setType(newType);
		}
	}
	
	public ObjectType getType(String name) {
		return (ObjectType) types.get(name);
	}

	public void setType(ObjectType type) {
		assert type != null;
		this.types.put(type.getName(), type);
		id2name.put(type.getId(), type.getName());
		// Binds the type to this context, so lookups made through the type resolve here.
		type.setContext(this);
		this.dirty = true;
	}
	
	public ObjectType removeType(String name) {
		// Marks the context dirty even when the name is unknown and nothing is removed; in that
		// case the method returns null.
		this.dirty = true;
		ObjectType removed = (ObjectType) this.types.remove(name ); 
		if (removed != null) {
			id2name.remove(removed.getId());
		}
		return removed;
	}
	
	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
		this.dirty = true;
	}

	public boolean isDirty() {
		return dirty;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	public boolean isLoading() {
		return loading;
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
	}

	public String getDsName() {
		return dsName;
	}
	
	public void setDsName(String dsName) {
		this.dsName = dsName;
	}
	
	/**
	 * Returns null for an id that no current setType call has registered.
	 */
	public String getNameById(String id) {
		return (String) id2name.get(id);
	}
	
	 /**
	  * Equality and hashCode use the name only. Both throw
	  * NullPointerException when name is null.
	  */
	 public boolean equals(Object o) {
	        if(!(o instanceof Context)) return false;
	        if(o != null && name.equals(((Context)o).getName())) return true;
	        return false;
	    }
	    
	    public int hashCode() {
	        return this.name.hashCode();
	    }
}
