/*
 * Validates a string and wraps it as an SName, with an error message that also states the naming
 * rule. Its reserved-word list and pattern duplicate those in SName, whose constructor checks the
 * name again. If the two copies ever differ, a name this factory accepts can still be rejected by
 * the SName constructor with its shorter message.
 */
package com.obvino.editor.model.sbml;

import com.obvino.editor.model.sbml.exceptions.SBMLInvalidNameException;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Creates SName objects. It is a helper class
 */
public class SNameFactory{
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
    public static final Pattern snamevalidator=Pattern.compile("^(_|[A-Za-z])\\w*");

	/**
	 * A name that passes here is checked again in the SName constructor, so that constructor's
	 * exception is not expected on this path while both lists and patterns agree.
	 */
	public SName createSName(String name) throws SBMLInvalidNameException{
        if (isValidSName(name)) return new SName(name);
        else throw new SBMLInvalidNameException("["+name+"]"+" is an invalid name for SBML\n"+ "Names should begin with _ or a letter, and must only contain alphanumeric characters"  );
    }
    
    public boolean isValidSName(String s){
        
        // The reserved-word check runs first, so "sqrt" fails even though it fits the pattern,
        // while "9a" fails on the pattern alone.
        if (isNotReservedName(s) && isValidPattern(s)) return true;
        return false;
    }
    
    private boolean isNotReservedName(String s){
        return !reservedNames.contains(s);
    }
    
    private boolean isValidPattern(String s){
    	// matches() needs the whole string to fit, so "ab c" fails at the space even though it
    	// starts with a letter.
    	Matcher matcher=snamevalidator.matcher(s);
        return matcher.matches();
    }

}
