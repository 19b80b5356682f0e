package com.obvino.exp.excelimport;

/**
 * Class to store maps, which should be imported from Excel spreadsheets
 *
 */

public class ExcelMap {

    /**
     * Plain holder for a map name read from a spreadsheet.
     */
    String Name;

    public void setName(String Name)
    {
        this.Name = Name;
    }

    public String getName()
    {
        return Name;
    }

}
