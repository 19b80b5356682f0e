/*
 * Keeps the parts of an SBML model in six HashSets: compartments, species, reactions, unit
 * definitions, parameters and rules. Parts go in through typed add methods or through addElement,
 * which picks the set from the runtime type. Each set's equals and hashCode decide what counts as
 * a duplicate. isValid finds the sets by reflection on field names and asks every element to
 * validate itself. The setters ignore null, so each set stays non-null once the constructor has
 * run.
 */
package com.obvino.editor.model.sbml;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class Model extends NamedElement {
	
	private Set<Compartment> 	      listOfCompartments;
	private Set<Species>		      listOfSpecies;
	private Set<Reaction>  			  listOfReactions;
	private Set<UnitDefinition> 	  listOfUnitDefinitions;
	private Set<Parameter> 			  listOfParameters;
	private Set<Rule> 			      listOfRules;
	
	
	/**
	 * Without a name argument, the model is given a new SName().
	 */
	public Model(){
		super(new SName());
		initializeLists();			
	}
	
	public Model(SName name){
		super(name);
		initializeLists();
	}
	
	public Set getListOfCompartments() {
		return listOfCompartments;
	}
	
	/**
	 * Null is ignored, so the set is never left null. A non-null set is stored as given, not
	 * copied.
	 */
	public void setListOfCompartments(Set<Compartment> listOfCompartments) {
		if (listOfCompartments != null)
			this.listOfCompartments = listOfCompartments;
	}
	public Set<Reaction> getListOfReactions() {
		return listOfReactions;
	}
	public void setListOfReactions(Set<Reaction> listOfReactions) {
		if (listOfReactions != null)
			this.listOfReactions = listOfReactions;
	}
	public Set<Species> getListOfSpecies() {
		return listOfSpecies;
	}
	public void setListOfSpecies(Set<Species> listOfSpecies) {
		if (listOfSpecies != null)
			this.listOfSpecies = listOfSpecies;
	}
	public Set<Parameter> getListOfParameters() {
		return listOfParameters;
	}
	public void setListOfParameters(Set<Parameter> listOfParameters) {
		if (listOfParameters != null)
			this.listOfParameters = listOfParameters;
	}
	public Set<Rule> getListOfRules() {
		return listOfRules;
	}
	
	public void setListOfRules(Set<Rule> listOfRules) {
		if (listOfRules != null)
			this.listOfRules = listOfRules;
	}
	
	public Set<UnitDefinition> getListOfUnitDefinitions() {
		return listOfUnitDefinitions;
	}
	
	public void setListOfUnitDefinitions(Set<UnitDefinition> listOfUnitDefinitions) {
		if (listOfUnitDefinitions != null)
			this.listOfUnitDefinitions = listOfUnitDefinitions;
	}
	
	/**
	 * Returns false when an equal element is already present. ParameterRule equality uses only the
	 * referenced parameter name, so a second rule for the same parameter is rejected.
	 */
	public boolean addRule(Rule toAdd){
		return listOfRules.add(toAdd);
	}
	
	public boolean addCompartment(Compartment toAdd){
		return listOfCompartments.add(toAdd);
	}
	
	public boolean addSpecies(Species toAdd){
		return listOfSpecies.add(toAdd);
	}
	
	public boolean addParameter(Parameter toAdd){
		return listOfParameters.add(toAdd);
	}
	
	public boolean addReaction(Reaction toAdd){
		return listOfReactions.add(toAdd);
	}
	
	public boolean addUnitDefinition(UnitDefinition toAdd){
		return listOfUnitDefinitions.add(toAdd);
	}

	/**
	 * Checks every element of all "listOf" fields, found by reflection.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public boolean isValid(){
		// Fields come from the runtime class via getDeclaredFields, and only those whose names
		// start with "listOf" are inspected.
		Class c = this.getClass();
		Field[] fields = c.getDeclaredFields();
		for (int i = 0; i < fields.length; i++){
			if (fields[i].getName().startsWith("listOf")){
				try {
					// Each matching field is read as a Set of SBase. The first invalid element
					// ends the check with false, for example a Compartment whose outside name does
					// not resolve to a compartment.
					Set<SBase> l = (Set<SBase>) fields[i].get(this);
					Iterator<SBase> it = l.iterator();
					while (it.hasNext()){
						SBase element = (SBase)it.next();
						if (! element.isValid())
							return false;
					}
				} catch (IllegalAccessException e){
					System.out.println("problem!");
				}
			}
		}
		return true;
	}
	
	/**
	 * Fresh empty sets replace the old ones, so sets returned earlier keep their contents but are
	 * no longer part of the model.
	 */
	public void resetAll(){
		initializeLists();
	}
	
	private void initializeLists(){
		listOfCompartments = new HashSet<Compartment>();
		listOfParameters = new HashSet<Parameter>();
		listOfReactions = new HashSet<Reaction>();
		listOfRules = new HashSet<Rule>();
		listOfSpecies = new HashSet<Species>();
		listOfUnitDefinitions = new HashSet<UnitDefinition>();
	
	}
	
	/**
	 * @return always true
	 */
	public boolean validate() {
		return true;
	}
	
	public boolean validateElements(){
		return isValid();
	}
	
	/**
	 * A ParameterRule lands in the rules set through the Rule check. An object of any type not
	 * tested here returns false and is not stored.
	 */
	public boolean addElement(ModelPart e){
		if (e instanceof Compartment)
			return listOfCompartments.add((Compartment)e);
		if (e instanceof Species)
			return listOfSpecies.add((Species)e);
		if (e instanceof Parameter)
			return listOfParameters.add((Parameter)e);
		if (e instanceof UnitDefinition)
			return listOfUnitDefinitions.add((UnitDefinition)e);
		if (e instanceof Reaction)
			return listOfReactions.add((Reaction)e);
		if (e instanceof Rule)
			return listOfRules.add((Rule)e);
		return false;
	}

}
