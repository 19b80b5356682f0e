/*
 * Describes one property of the model: its name, parent name, domain code, label and flags, plus
 * static tables keyed by the domain codes. The codes are Integer constants. Static maps give each
 * supported domain a property-sheet descriptor class name and a display name, and list which
 * domains may be converted into which. Lookups compare by value with equals or map keys, so any
 * Integer with the same value matches a constant. Collection domains lead to their element domain
 * through getRealDomain.
 */
package com.obvino.dao2.entities;

import com.obvino.editor.model.propertydescriptors.AdvancedComboBoxPropertyDescriptor;
import com.obvino.editor.model.propertydescriptors.CollectionPropertyDescriptor;
import com.obvino.editor.model.propertydescriptors.ImagePropertyDescriptor;
import com.obvino.editor.model.propertydescriptors.LocationPropertyDescriptor;
import com.obvino.editor.model.propertydescriptors.SimpleCollectionPropertyDescriptor;
import com.obvino.editor.model.propertydescriptors.SizePropertyDescriptor;
import com.obvino.editor.styledtext.StyledTextPropertyDescriptor;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.ui.views.properties.ColorPropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

public class Property {
	/**
	 * Domain codes 0 to 15, each held as its own Integer object.
	 */
	public static final Integer SIMPLE_DATA=new Integer(0);
	public static final Integer TEXT=new Integer(1);
	public static final Integer CHOICE=new Integer(2);
	public static final Integer LOCATION=new Integer(3);
	public static final Integer SIZE=new Integer(4);
	public static final Integer TEXT_COLLECTION=new Integer(5);
	public static final Integer RGB=new Integer(6);
	public static final Integer IMAGE=new Integer(7);
	public static final Integer OBJECT_REFERENCE=new Integer(8);
	public static final Integer SNAP_OPTIONS=new Integer(9);
	public static final Integer RUNTIME_LIST=new Integer(10);
	public static final Integer DOUBLE=new Integer(11);
	public static final Integer REFERENCES_LIST=new Integer(12);
	public static final Integer BENDPOINTS_LIST=new Integer(13);
	public static final Integer OFFSETS_LIST=new Integer(14);
	public static final Integer SIMPLE_COLLECTION=new Integer(15);

	/**
	 * Domain to fully qualified descriptor class name; only nine of the sixteen codes have an
	 * entry, so getDescriptorClass gives null for the rest, such as DOUBLE or OBJECT_REFERENCE.
	 */
	private static final Map descriptors=new HashMap();
	/**
	 * Domain to display name, with the same nine keys as descriptors.
	 */
	private static final Map textNames;
	/**
	 * Domain to the set of domains it may be changed into.
	 */
	private static final Map conversions;

	private String name;
	private String parentName;
	private Integer domain;
	private String label;
	private String labelsClass;
	/**
	 * Every flag starts false and is only changed through its setter.
	 */
	private boolean hidden=false;
	private boolean searcheable=false;
	private boolean hardCoded=false;
	private boolean typeProperty=false;
	private boolean external=false;
	private String description;

	static {
		descriptors.put(TEXT,StyledTextPropertyDescriptor.class.getName());
		descriptors.put(IMAGE,ImagePropertyDescriptor.class.getName());
		descriptors.put(TEXT_COLLECTION,CollectionPropertyDescriptor.class.getName());
		descriptors.put(RGB,ColorPropertyDescriptor.class.getName());
		descriptors.put(CHOICE,AdvancedComboBoxPropertyDescriptor.class.getName());
		descriptors.put(SIMPLE_DATA,TextPropertyDescriptor.class.getName());
		descriptors.put(SIZE,SizePropertyDescriptor.class.getName());
		descriptors.put(LOCATION,LocationPropertyDescriptor.class.getName());
		descriptors.put(SIMPLE_COLLECTION,SimpleCollectionPropertyDescriptor.class.getName());

		textNames=new HashMap();
		textNames.put(TEXT,"TEXT");
		textNames.put(IMAGE,"IMAGE");
		textNames.put(TEXT_COLLECTION,"TEXT COLLECTION");
		textNames.put(RGB,"RGB");
		textNames.put(CHOICE,"CHOICE");
		textNames.put(SIMPLE_DATA,"SIMPLE DATA");
		textNames.put(SIZE,"SIZE");
		textNames.put(LOCATION,"LOCATION");
		textNames.put(SIMPLE_COLLECTION,"SIMPLE COLLECTION");

		// Conversions go both ways within two pairs, SIMPLE_DATA with TEXT and SIMPLE_COLLECTION
		// with TEXT_COLLECTION; each key gets its own new set.
		conversions=new HashMap();
		Set tmp=new HashSet();
		tmp.add(TEXT);
		conversions.put(SIMPLE_DATA,tmp);
		tmp=new HashSet();
		tmp.add(SIMPLE_DATA);
		conversions.put(TEXT,tmp);
		tmp=new HashSet();
		tmp.add(TEXT_COLLECTION);
		conversions.put(SIMPLE_COLLECTION,tmp);
		tmp=new HashSet();
		tmp.add(SIMPLE_COLLECTION);
		conversions.put(TEXT_COLLECTION,tmp);
	}

	/**
	 * Returns a view backed by the static textNames map, so its order is HashMap order, not
	 * numeric.
	 */
	public static Set getDomainsList() {
		return textNames.keySet();
	}

	/**
	 * Class name of the descriptor for a domain, or null when the domain has none.
	 */
	public static String getDescriptorClass(Integer domain) {
		return (String)descriptors.get(domain);
	}

	/**
	 * An unknown or null id gives an empty string rather than null.
	 */
	public static String getDomainName(Integer id) {
		String name=(String)textNames.get(id);
		return name==null?"":name;
	}

	public Property(String name,
	                String parentName,
	                Integer domain,
	                String label,
	                String labelsClass){
		this.name=name;
		this.parentName=parentName;
		this.domain=domain;
		this.label=label;
		this.labelsClass=labelsClass;
	}

	/**
	 * The label defaults to the name and the labels class to null.
	 */
	public Property(String name,
	                String parentName,
	                Integer domain) {
		this(name,parentName,domain,name,null);
	}

	public Integer getDomain() {
		return domain;
	}

	public void setDomain(Integer domain) {
		this.domain = domain;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getParentName() {
		return parentName;
	}

	public void setParentName(String parentName) {
		this.parentName = parentName;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getLabelsClass() {
		return labelsClass;
	}

	public void setLabelsClass(String labelsClass) {
		this.labelsClass = labelsClass;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public boolean isSearcheable() {
		return searcheable;
	}

	public void setSearcheable(boolean searcheable) {
		this.searcheable = searcheable;
	}

	public boolean isHardCoded() {
		return hardCoded;
	}

	public void setHardCoded(boolean hardCoded) {
		this.hardCoded = hardCoded;
	}

	public boolean isTypeProperty() {
		return typeProperty;
	}

	public void setTypeProperty(boolean typeProperty) {
		this.typeProperty = typeProperty;
	}

	public boolean isExternal() {
		return external;
	}

	public void setExternal(boolean external) {
		this.external = external;
	}

	/**
	 * True only for TEXT_COLLECTION and SIMPLE_COLLECTION; a null domain gives false.
	 */
	public static boolean isCollection(Integer domain) {
		if(TEXT_COLLECTION.equals(domain) || SIMPLE_COLLECTION.equals(domain)){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * False when oldDomain has no entry. For example, SIMPLE_DATA to TEXT gives true, TEXT to TEXT
	 * gives false because no domain lists itself, and CHOICE to anything gives false.
	 */
	public static boolean isConversionAllowed(Integer oldDomain,Integer newDomain) {
		boolean rc=false;
		Set tmp=(Set)conversions.get(oldDomain);
		if(tmp!=null){
			rc=tmp.contains(newDomain);
		}
		return rc;
	}

	/**
	 * Maps a collection domain to the domain of its elements, e.g. TEXT_COLLECTION (5) to TEXT (1)
	 * and SIMPLE_COLLECTION (15) to SIMPLE_DATA (0); every other value, null included, comes back
	 * unchanged.
	 */
	public static Integer getRealDomain(Integer domain) {
		if(TEXT_COLLECTION.equals(domain)){
			return TEXT;
		}else if(SIMPLE_COLLECTION.equals(domain)){
			return SIMPLE_DATA;
		}
		return domain;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

}
