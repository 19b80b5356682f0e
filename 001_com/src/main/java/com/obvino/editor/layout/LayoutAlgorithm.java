/*
 * Holds one layout algorithm's descriptor: id, display name, description, class name as text and
 * applicable contexts. Values are set only in the constructor, with getters only; the context list
 * is kept and returned by reference.
 */
package com.obvino.editor.layout;

import java.util.List;

public class LayoutAlgorithm {
	
	private String name, id;
	private String description, clazz;
	private List<String> applicableContexts;	
	

	public LayoutAlgorithm(String id, String name, String description, String clazz, List<String> applicableContexts) {
		
		this.id = id;
		this.name = name;
		this.description = description;
		this.applicableContexts = applicableContexts;
		this.clazz = clazz;
	}

	public List<String> getApplicableContexts() {
		return applicableContexts;
	}

	public String getDescription() {
		return description;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
	
	public String getClazz() {
		return clazz;
	}
	
}
