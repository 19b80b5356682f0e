package com.obvino.exp.excelimport;

/**
 * Class contains information about reaction enzyme in String format suitable for importing from Excel spreadsheets
 *
 */

public class Enzyme {
    /**
     * Plain string holder for one enzyme row; neither field is validated.
     */
    String EC;
    String Gene;

    public Enzyme()
    {      
    }

    public Enzyme(String EC, String Gene)
    {
        this.EC = EC;
        this.Gene = Gene;
    }

    public String getEC()
    {
        return EC;
    }

    public void setEC(String EC)
    {
        this.EC = EC;
    }

    public void setGene(String Gene)
    {
        this.Gene = Gene;
    }

    public String getGene()
    {
        return Gene;
    }

}
