/*
 * Holds one reaction row read as strings and splits the delimited fields into arrays: EC numbers
 * on ';', and the compound string at '=' into reactant and product ids separated by '+'. The id,
 * KEGG id, reversibility and equation fields are lists that their setters append to rather than
 * replace. This lets addReaction merge another Reaction's rows into this one. compareEC and
 * IsReversible then answer questions over the merged data.
 */
package com.obvino.exp.excelimport;

import java.util.ArrayList;
import java.util.List;

/**
 * Class contains the information about reaction from string format, which can be read directly from EXCEL spreadsheets.
 * Since several fields should contain a string of values separated by special character, the conversion from strings
 * to arrays and/or ArrayList is included
 *
 */

public class Reaction {

    /**
     * Created lazily by the first append, so each list getter returns null on a
     * default-constructed object until a setter runs.
     */
    List <String>  ID;
    String ReactionType;
    List <String>  KeggID;
    List <String>  Reversible;
    List <String>  Equation;
    String[] ECNumbers;
    String[] ReactantIDs;
    String[] ProductIDs;

    public Reaction() {
    }


    /**
     * Every field starts null, so after this constructor each list holds exactly one entry, which
     * may itself be null.
     */
    public Reaction(String ID, String ReactionType, String KeggID, String Reversible, String Equation,
                    String ECNumbers, String CompoundIDs)
    {
        setID(ID);
        setReactionType(ReactionType);
        setKeggID(KeggID);
        setReversible(Reversible);
        setEquation(Equation);
        setECNumbers(ECNumbers);
        setCompoundIDs(CompoundIDs);


    }

    public void setID(String ID)
    {
        if(this.ID == null)
        {
            this.ID = new ArrayList<String>();
        }
        this.ID.add(ID);
    }
    
    public void setID(List<String> ID)
    {
    	// The list must be non-null; each element goes through the single-value setter and is
    	// appended after any existing entries.
    	for(int i =0;i<ID.size();i++)
    	{
    		setID(ID.get(i));
    	}
    }

    
    public List<String> getID()
    {
        return ID;
    }



    public void setReactionType(String ReactionType)
    {
        if(ReactionType == null || ReactionType.trim().length() == 0)
        {
            // A missing or blank reaction type is recorded as "N".
            this.ReactionType = "N";
        }
        else
        {
            this.ReactionType = ReactionType;
        }

    }

    public String getReactionType()
    {
        return ReactionType;
    }

    public void setKeggID (String KeggID)
    {
        if(this.KeggID == null)
        {
            this.KeggID = new ArrayList<String>();
        }
        this.KeggID.add(KeggID);
        
    }
    
    public void setKeggID(List<String> KeggID)
    {
    	// This list setter accepts null and then adds nothing, so addReaction tolerates a reaction
    	// without KEGG ids.
    	if(KeggID != null)
    	{
	    	for(int i =0;i<KeggID.size();i++)
	    	{
	    		setKeggID(KeggID.get(i));
	    	}
    	}
    }
    
    public List<String> getKeggID ()
    {
        return KeggID;
    }



    public void setReversible (String Reversible)
    {
        if(this.Reversible == null)
        {
            this.Reversible = new ArrayList<String>();
        }
        this.Reversible.add(Reversible);

    }
    
    public void setReversible(List<String> Reversible)
    {
    	for(int i =0; i<Reversible.size();i++)
    	{
    		setReversible(Reversible.get(i));
    	}
    }

    
    public List<String> getReversible ()
    {
        return Reversible;
    }



    public void setEquation (String Equation)
    {
        if(this.Equation == null)
        {
            this.Equation = new ArrayList<String>();
        }
        this.Equation.add(Equation);
    }
    
    public void setEquation(List<String> Equation)
    {
    	for(int i =0; i < Equation.size();i++)
    	{
    		setEquation(Equation.get(i));
    	}
    }

    
    public List<String> getEquation ()
    {
        return Equation;
    }


    public void setECNumbers(String ECNumbers)
    {

        if(ECNumbers != null)
        {
            String[] enz = ECNumbers.split(";");
             this.ECNumbers = enz;
        }
    }

    public String[] getECNumbers()
    {
        return ECNumbers;
    }

    public void setCompoundIDs(String CompoundIDs)
    {
        String[] comp;
        // CompoundIDs must be non-null. The '+' below is escaped because split takes a regular
        // expression.
        comp = CompoundIDs.split("=");

        // Anything other than exactly one '=' leaves both arrays unchanged. Example: "C1+C2=C3"
        // gives reactants {C1, C2} and products {C3}. "C1=" yields a single part, because split
        // drops trailing empty strings, so it is ignored.
        if(comp.length == 2)
        {
            ReactantIDs = comp[0].split("\\+");
            ProductIDs = comp[1].split("\\+");
        }

    }


    public String[] getReactantIDs() {
        return ReactantIDs;
    }

    public void setReactantIDs(String[] ReactantIDs) {
        this.ReactantIDs = ReactantIDs;
    }

    public String[] getProductIDs() {
        return ProductIDs;
    }

    public void setProductIDs(String[] ProductIDs) {
        this.ProductIDs = ProductIDs;
    }


    

    // Missing EC numbers on either side count as equal
    public boolean compareEC(String[] ECNumbers)
   {
       boolean isEqual = true;
       if (this.ECNumbers != null && ECNumbers != null)
       {
           if(this.ECNumbers.length == ECNumbers.length)
           {
           // The comparison is positional, so {"a","b"} and {"b","a"} are unequal even though they
           // hold the same numbers.
           for(int i = 0; i< this.ECNumbers.length; i++)
               {
                   if(!this.ECNumbers[i].equals(ECNumbers[i]))
                   {
                       isEqual = false;
                       break;
                   }
               }
           }
           else
           {
               isEqual = false;
           }
       }
       return isEqual;

   }

    /**
     * Appends the other reaction's list entries after this one's; reaction type, EC numbers and
     * compound arrays are not merged. The ID, Equation and Reversible lists of r must be non-null.
     */
    public void addReaction (Reaction r)
    {

        this.setID(r.ID);
        this.setKeggID(r.KeggID);
        this.setEquation(r.Equation);
        this.setReversible(r.Reversible);
        
    }
    
    public boolean IsReversible()
    {
    	boolean reversible = false;
    	// Reversible and each of its entries must be non-null. Any entry equal to "Y" in either
    	// case makes the reaction reversible; for example, {"N", "y"} gives true.
    	for(int i=0; i<Reversible.size();i++)
    	{
    		String rev = Reversible.get(i).toUpperCase();
    		if(rev.equals("Y"))
    		{
    			reversible = true;
    			break;
    		}
    			
    	}
    	return reversible;
    }



}
