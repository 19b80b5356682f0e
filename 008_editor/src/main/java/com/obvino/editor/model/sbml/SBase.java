/*
 * Base for SBML model elements: each instance carries its own Notes and Annotation, and all
 * instances share one static registry that maps four type keys to lists of registered elements.
 * Elements enter through addElement (a Species does this from its constructor) and are looked up
 * by key and SName. This lets one element's validity check confirm that another element it names,
 * such as a compartment or unit definition, exists and is valid.
 */
package com.obvino.editor.model.sbml;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class SBase {
   public static final String COMPARTMENT="compartment";
   public static final String UNITDEFINITION="definition";
   public static final String SPECIES="species";
   public static final String PARAMETER="parameter";

   /**
    * Only these four keys are accepted; addElement, elementExists by name and getElementByName
    * answer false or null for any other key.
    */
   private static final List allowedKeys=Arrays.asList(COMPARTMENT,UNITDEFINITION,SPECIES,PARAMETER);
   
   /**
    * Static, so every SBase instance reads and writes the same lists; they are Lists, so adding
    * the same element twice keeps both entries.
    */
   private static Map<String,List> type2element=new HashMap<String,List>();
   static {
	   type2element.put(COMPARTMENT,new ArrayList<Compartment>());
	   type2element.put(UNITDEFINITION,new ArrayList<UnitDefinition>());
	   type2element.put(SPECIES,new ArrayList<Species>());   
	   type2element.put(PARAMETER,new ArrayList<Parameter>());
   }
   
	private Notes notes;
	private Annotation annotation;
	
	public Annotation getAnnotation() {
		return annotation;
	}

	public void setAnnotation(Annotation annotation) {
		this.annotation = annotation;
	}

	public Notes getNotes() {
		return notes;
	}

	public void setNotes(Notes notes) {
		this.notes = notes;
	}
	
	
	/**
	 * Checks whether this SBase object is valid SBML
	 * @return false if invalid, otherwise true
	 */
	abstract boolean isValid();
	

	public boolean addElement(String type,NamedElement value){
		if (!allowedKeys.contains(type)) return false;
		// The key check above guarantees a list exists for this key, so this get never returns
		// null.
		List<SBase> l= this.type2element.get(type);
		l.add(value);
		return true;
	}
	
	public boolean elementExists(String type,NamedElement test){
		return this.type2element.get(type).contains(test);
	}
	
	public boolean elementExists(String type,SName name){
		if (!allowedKeys.contains(type)) return false;

		List typelist= this.type2element.get(type);
		Iterator it=typelist.iterator();
		while (it.hasNext()) {
			NamedElement element = (NamedElement) it.next();
			if (element.getSName().equals(name)) return true; 
		}
		return false;
	}
	
	public NamedElement getElementByName(String type,SName name){
		if (!allowedKeys.contains(type)) return null;
		
		List typelist= this.type2element.get(type);
		Iterator it=typelist.iterator();
		while (it.hasNext()) {
			NamedElement element = (NamedElement) it.next();
			// Compares SNames, that is the wrapped strings, so when several elements share a name
			// the first one registered is returned.
			if (element.getSName().equals(name)) return element; 
		}
		return null;
	}
	
	/**
	 * Check whether an element exists and is valid
	 * @param type The type of the element
	 * @param name The name of the element
	 * @return true if the element exists and is valid, otherwise false
	 */
	public boolean elementExistsAndIsValid(String type,SName name){
		// A missing element and a present but invalid one both yield false.
		NamedElement el=getElementByName(type,name);
		if (el!=null)
				return el.isValid();
		return false;
	}
}
