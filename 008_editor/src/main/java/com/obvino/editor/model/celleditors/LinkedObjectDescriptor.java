/*
 * Mutable record of one link to another object type, used by the link and port-attribute cell
 * editors. It carries the linked and link types, a quantity starting at 1, an auto-create flag
 * starting false, the set of attributes to auto-copy, per-attribute force-copy flags and a
 * property mapping. Setters store the given collections as they are, without copying.
 */
package com.obvino.editor.model.celleditors;

import com.obvino.editor.model.interfaces.IObjectType;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class LinkedObjectDescriptor implements Cloneable {

	private IObjectType linkedObject;
	private IObjectType linkType;
	private Integer quantity = new Integer(1);
	private Boolean autoCreateFlg = Boolean.FALSE;
	private Set autoCopyingAttributes = new HashSet();
	private Map forceCopyingFlgsMap = new HashMap();
	private Map mapping2MappedProps = new HashMap();

	public Set getAutoCopyingAttributes() {
		return autoCopyingAttributes;
	}

	/**
	 * @param autoCopyingAttributes the autoCopyingAttributes to set
	 */
	public void setAutoCopyingAttributes(Set autoCopyingAttributes) {
		this.autoCopyingAttributes = autoCopyingAttributes;
	}

	/**
	 * @return the autoCreateFlg
	 */
	public Boolean getAutoCreateFlg() {
		return autoCreateFlg;
	}

	/**
	 * @param autoCreateFlg the autoCreateFlg to set
	 */
	public void setAutoCreateFlg(Boolean autoCreateFlg) {
		this.autoCreateFlg = autoCreateFlg;
	}

	public IObjectType getLinkType() {
		return linkType;
	}
	public void setLinkType(IObjectType linkType) {
		this.linkType = linkType;
	}

	public IObjectType getLinkedObject() {
		return linkedObject;
	}
	public void setLinkedObject(IObjectType type) {
		linkedObject = type;
	}

	/**
	 * @return the mapping of properties
	 */
	public Map getMapping2MappedProps() {
		return mapping2MappedProps;
	}

	/**
	 * @param map the mapping to set
	 */
	public void setMapping2MappedProps(Map map) {
		this.mapping2MappedProps = map;
	}

	/**
	 * Doesn't clone list of attributes to copy!
	 */
	public Object clone() throws CloneNotSupportedException {
		// Object.clone is shallow, so the clone shares the attribute set and both maps with the
		// original; editing them in place changes both.
		return super.clone();
	}

	public Map getForceCopyingFlgsMap() {
		return forceCopyingFlgsMap;
	}

	public void setForceCopyingFlgsMap(Map forceCopyingFlgsMap) {
		this.forceCopyingFlgsMap = forceCopyingFlgsMap;
	}

}
