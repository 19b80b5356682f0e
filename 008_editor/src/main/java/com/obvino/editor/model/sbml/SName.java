/*
 * Wraps an SBML identifier string and refuses, at construction, any name that is reserved or does
 * not fit the identifier pattern. Equality and hashing both use the wrapped string. Two SNames
 * built from the same text are therefore interchangeable in sets, maps and the SBase registry
 * lookups.
 */
package com.obvino.editor.model.sbml;

import com.obvino.editor.model.sbml.exceptions.SBMLInvalidNameException;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SName {
	public static final List reservedNames=Arrays.asList("abs", 
			"cos", 
			"hillr", 
			"massr", 
			"pow", 
			"tan", 
			"ucii", 
			"umai", 
			"usii", 
			"uur", 
			"acos", 
			"exp", 
			"isouur", 
			"not", 
			"ppbr", 
			"time", 
			"ucir", 
			"umar", 
			"usir", 
			"volume", 
			"and", 
			"floor", 
			"log", 
			"or", 
			"sin", 
			"uai", 
			"ucti", 
			"umi", 
			"uuci", 
			"xor", 
			"asin", 
			"hilli", 
			"log10", 
			"ordbbr", 
			"sqr", 
			"uaii", 
			"uctr", 
			"umr", 
			"uucr", 
			"atan", 
			"hillmmr", 
			"mass", 
			"ordbur", 
			"sqrt", 
			"ualii", 
			"uhmi", 
			"unii", 
			"uuhr", 
			"ceil", 
			"hillmr", 
			"massi", 
			"ordubr", 
			"substance", 
			"uar", 
			"uhmr", 
			"unir", 
			"uui");
	/**
	 * Used with matches(), so the whole string must fit: the first character is an underscore or
	 * ASCII letter, then only letters, digits or underscores. For example "_a1" and "k2" pass,
	 * while "2k" and "a-b" fail.
	 */
	public static final Pattern snamevalidator=Pattern.compile("^(_|[A-Za-z])\\w*");
	
	private String name;
    
    public SName(){
    	this.name="";
    }
    
    public SName(String name) throws SBMLInvalidNameException{
    	// Throws SBMLInvalidNameException for a reserved word such as "exp", even though it fits
    	// the pattern, and for any pattern failure.
    	if (isValidSName(name)) this.name=name;
    	else throw new SBMLInvalidNameException("["+name+"]"+" is an invalid name for SBML\n");
    }
    
    public String toString(){
        return this.name;
    }
    
    public String getName(){
    	return this.toString();
    }
    
    @Override
    public boolean equals(Object o) {
    	if (!(o instanceof SName)) return false;
    	return this.name.equals(((SName) o).getName());
    }
    
    @Override
    public int hashCode() {
    	return this.name.hashCode();
    }
    
    public boolean isValidSName(String s){
        
        if (isNotReservedName(s) && isValidPattern(s)) return true;
        return false;
    }
    
    private boolean isNotReservedName(String s){
        return !reservedNames.contains(s);
    }
    
    private boolean isValidPattern(String s){
    	Matcher matcher=snamevalidator.matcher(s);
        return matcher.matches();
    }
 }
