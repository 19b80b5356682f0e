package com.obvino.exp.excelimport;

/**
 * This class contains the information about reaction compounds in string format to be able to read it from Excel.
 * Parameter synonym should be formated as a string, which includes all values including separator.
 * Separator is used in order to create a table (array) with compound synonyms.
 *
 */

public class Compound {
    String ID;
    String KEGGID;
    String Name;
    /**
     * Holds the synonyms split on ';', or null when no synonym string was given.
     */
    String[] Synonym;

    public Compound() {}

    public Compound(String ID, String KEGGID, String Name, String Synonym)
    {
        this.ID = ID;
        this.KEGGID = KEGGID;
        this.Name = Name;
        // Goes through setSynonym so the string form is split into the array.
        setSynonym(Synonym);
    }

    public String getID()
    {
        return ID;
    }

    public void setID(String ID)
    {
        this.ID = ID;
    }

    public String getKEGGID()
    {
        return KEGGID;
    }

    public void setKEGGID(String KEGGID)
    {
        this.KEGGID = KEGGID;
    }

    public String getName()
    {
        return Name;
    }

    public void setName(String Name)
    {
        this.Name = Name;
    }

    public String[] getSynonym()
    {
        return Synonym;
    }

    /**
     * transforms string containing all synonym values (separated by ';') into array (table)
     */
    public void setSynonym(String Synonym)
    {
        // A null input resets the array to null; an empty string gives a one-element array holding
        // "".
        String[] syn = null;
        if(Synonym!= null)
        {
            // No trimming: "a; b" yields "a" and " b".
            syn = Synonym.split(";");
        }
        this.Synonym = syn;

    }

}
