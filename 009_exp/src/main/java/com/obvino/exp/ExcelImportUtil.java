/*
 * Reads reactions and compounds from an Excel workbook and turns them into model items. Sheet 0
 * gives the map name, sheet 1 the reactions and sheet 2 the compounds, and each Get method builds
 * its own HSSFWorkbook from the same POIFSFileSystem. GetReactions has to run before GetCompounds,
 * because compounds named in reactions but absent from sheet 2 are added as placeholders.
 * createProcess and createCompound then create MapItem objects through a proxy factory and fill
 * their properties, dropping the first entry of each collection property before adding the row's
 * values.
 */
package com.obvino.exp;

import com.obvino.dao2.MapItemProxyFactory;
import com.obvino.dao2.entities.Context;
import com.obvino.dao2.entities.MapItem;
import com.obvino.editor.model.CollectionProperty;
import com.obvino.editor.styledtext.TextProperty;
import com.obvino.exp.excelimport.Compound;
import com.obvino.exp.excelimport.ExcelMap;
import com.obvino.exp.excelimport.Reaction;
import com.obvino.exp.exceptions.ImportException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

public class ExcelImportUtil {

	
    public ExcelImportUtil() {
        super();
    }
    
    /**
     * Only the first cell of the first row after the header is read, as the map name; a sheet with
     * only a header row throws ImportException. Column 0 is read with no null check, so that cell
     * must be present and hold text.
     */
    public ExcelMap GetMap(POIFSFileSystem fs) throws ImportException
    {
        ExcelMap map = null;
        
    	try {		
            HSSFWorkbook wb = new HSSFWorkbook(fs);
            HSSFSheet sheet = wb.getSheetAt(0);  //maps list
            
            Iterator rows = sheet.rowIterator();
            
            //skip the header row
            if(rows.hasNext())
                rows.next();
            if(!rows.hasNext())
                throw new ImportException("Map name is missing.");

            //read map name from first row
            HSSFRow row = (HSSFRow) rows.next();
            //assuming single map per workbook
        	map = new ExcelMap();
            //get map Name
        	HSSFCell cell = row.getCell((short) 0);
        	map.setName( cell.getStringCellValue());
            
    	}catch(IOException e)
        {
    		throw new ImportException("Error reading map information.");
        }
        return map;
    }
    
	
	/**
	 * Reads sheet 1 after the header, one Reaction per row, from columns 0 to 5 and 7; column 6 is
	 * not read. Columns 1, 2 and 7 may be empty, the others are read with no null check. Rows are
	 * grouped by the main-compounds text of column 4, and the result is keyed by each reaction's
	 * first ID.
	 */
	public HashMap<String,Reaction> GetReactions(POIFSFileSystem fs) throws ImportException
	{
		// First reaction seen for each main-compounds text; later rows with matching EC numbers
		// are merged into it.
		HashMap<String,Reaction> reactionsTemp = new HashMap<String,Reaction>();
		// Final result; it also takes reactions whose compounds match an earlier row but whose EC
		// numbers do not.
		HashMap<String,Reaction> reactions = new HashMap<String,Reaction>();
		// Starts at 1 for the header and goes up before each data row is read, so the first data
		// row is reported as 2.
		int count = 1;
		
    	try {		
            HSSFWorkbook wb = new HSSFWorkbook(fs);
	        HSSFSheet sheet = wb.getSheetAt(1);  //reaction list
			
            Iterator rows = sheet.rowIterator();

            //skip the header row
	        if(rows.hasNext())
	        	rows.next();

			while (rows.hasNext()) {
				HSSFRow row = (HSSFRow) rows.next();
	            //create new reaction
	            Reaction reaction = new Reaction();

                count++;
                //get Reaction ID
		        HSSFCell cell = row.getCell((short) 0);
		        reaction.setID(cell.getStringCellValue());

		        //get reaction type
		        cell = row.getCell((short)1);
		        if (cell != null)
		        	reaction.setReactionType(cell.getStringCellValue());
		        else
	            	reaction.setReactionType(null);
	            
		        //get KEGG reaction ID
		        cell = row.getCell((short)2);
		        if (cell != null)
		        	reaction.setKeggID(cell.getStringCellValue());

	            //get Reversible
	            cell = row.getCell((short)3);
	            reaction.setReversible(cell.getStringCellValue());
 
	            //get main compounds
	            cell = row.getCell((short)4);
	            String mainCompounds = cell.getStringCellValue();
	            reaction.setCompoundIDs(mainCompounds);
                
	            //get equation
		        cell = row.getCell((short)5);
		        reaction.setEquation(cell.getStringCellValue());

		        //get KEGG EC Numbers
		        cell = row.getCell((short)7);
		        if (cell != null)
		        	reaction.setECNumbers(cell.getStringCellValue());

		        //reactions with the same main compounds are merged into one element
		        //when their EC numbers match
		        
		        if (!reactionsTemp.containsKey(mainCompounds)){
                	reactionsTemp.put(mainCompounds, reaction);
    		        } 
		        else	
		        {
                	// Example: rows R1 and R2 both list 'C1 C2'; if compareEC accepts R2's EC
                	// numbers, R2 is passed to R1's addReaction and gets no entry of its own,
                	// otherwise R2 is stored directly under its first ID.
                	Reaction existingReaction = reactionsTemp.get(mainCompounds);
                	// A reaction whose compounds match but whose EC numbers differ is kept as a
                	// separate entry.
                	if (existingReaction.compareEC(reaction.getECNumbers()))
                		existingReaction.addReaction(reaction);
                	else
                		reactions.put((String) reaction.getID().get(0), reaction);
                	}
		     }
			
			  //Collect reactions for return
			  Iterator iter = reactionsTemp.keySet().iterator();		    
			  // Merged groups go in after the loop, keyed by the first ID of their first reaction;
			  // if a reaction stored on its own has the same ID, this put replaces it.
			  while( iter.hasNext() )
			  {
			    Reaction reaction = reactionsTemp.get(iter.next());
   			    reactions.put((String) reaction.getID().get(0), reaction);
			  }

    	}catch(IOException e)
        {
    		// Only IOException is turned into ImportException; count shows how far reading got.
    		throw new ImportException("Error reading reaction "+" row :"+count);
        }
    	return reactions;
	} 
	
	/**
	 * Reads sheet 2 after the header: ID and name come from columns 0 and 2 with no null check,
	 * KEGG ID and synonym from the optional columns 1 and 3. Compounds are keyed by ID, so a
	 * repeated ID keeps the last row.
	 */
	public HashMap<String,Compound> GetCompounds(POIFSFileSystem fs, HashMap<String,Reaction> reactions) throws ImportException
	{
		HashMap<String,Compound> compounds = new HashMap<String,Compound>();
		int count = 1;
		
    	try {		
            HSSFWorkbook wb = new HSSFWorkbook(fs);
            HSSFSheet sheet = wb.getSheetAt(2);  //compound list
            
            Iterator rows = sheet.rowIterator();
            
            //skip the header row
            if(rows.hasNext())
                rows.next();

            while (rows.hasNext()) {
                HSSFRow row = (HSSFRow) rows.next();
                
                System.out.println("Row #"+row.getRowNum());
                  
	            //create new Compound
	            Compound compound = new Compound();
	        
                count++;
                //get ID
                HSSFCell cell = row.getCell((short)0);
               	compound.setID(cell.getStringCellValue());
                
		        //get Kegg ID
                cell = row.getCell((short)1);
              	if (cell != null)    
                	compound.setKEGGID(cell.getStringCellValue());

                //get Name
                cell = row.getCell((short)2);
                compound.setName(cell.getStringCellValue());
 
                //get Synonym
                cell = row.getCell((short)3);
               	if (cell != null)    
                compound.setSynonym(cell.getStringCellValue());
            
                compounds.put(compound.getID(), compound); 
            }
    	}catch(IOException e)
        {
    		throw new ImportException("Error reading compound "+" row :"+count);
        }
    	
    	//now check if some compounds found only in reactions file...
    	addMissingCompounds(compounds, reactions);
    	
    	return compounds; 
	}

	
	/**
	 * Every reactant and product ID with no compound row gets a placeholder carrying that ID and
	 * the name 'missing compound <ID>', e.g. C5 gives 'missing compound C5', with KEGG ID and
	 * synonym null. Both ID arrays of each reaction must be non-null.
	 */
	private void addMissingCompounds(HashMap<String, Compound> compounds,
			HashMap<String, Reaction> reactions) {
		String missingPrefix = "missing compound"+" ";
		Iterator iter = reactions.keySet().iterator();		    
		while( iter.hasNext() )
        {
            Reaction reaction = reactions.get(iter.next());
            String[] compoundIDs = reaction.getReactantIDs();
            for (int i=0; i<compoundIDs.length;i++ )
            	if (!compounds.containsKey(compoundIDs[i]))
                    compounds.put(compoundIDs[i], new Compound(compoundIDs[i],null,missingPrefix.concat(compoundIDs[i]),null));
            compoundIDs = reaction.getProductIDs();
            for (int i=0; i<compoundIDs.length;i++ )
            	if (!compounds.containsKey(compoundIDs[i]))
                    compounds.put(compoundIDs[i], new Compound(compoundIDs[i],null,missingPrefix.concat(compoundIDs[i]),null));
        }
		
	}

	/**
	 * The reaction type must be non-null; N, M and U each give an item, and the KEGG reaction ID
	 * is filled only for N. For any other type createProcessMapItem returns null, and the setters
	 * below call methods on that item.
	 */
	public MapItem createProcess(Context context, Reaction reaction) {
		//Full creation of Process with all the data
		MapItem mapItem = createProcessMapItem(context,reaction);
		//fill Process Properties
		
		//Reaction ID
		setReactionID(mapItem, reaction);
		
		//Kegg ID
		if (reaction.getReactionType().equals("N"))
			setKeggReactionID(mapItem,reaction);	
		
		//Reversible
		setReversible(mapItem, reaction);
		//Equation Properties
		setReactionEquation(mapItem, reaction);
		//Enzyme 
		setEnzyme(mapItem, reaction);
		
		return mapItem;
	}
	
	/**
	 * Type N becomes Process, M becomes Multiprocess and U becomes Unknown Process; any other
	 * value leaves the result null.
	 */
	private MapItem createProcessMapItem(Context context, Reaction reaction)
	{
		MapItem mapItem = null;
		String reactionType = reaction.getReactionType(); 
		
		if (reactionType.equals("N"))
			mapItem = createMapItemObject(context, "default.Process");
		else if (reactionType.equals("M"))
			mapItem = createMapItemObject(context, "default.Multiprocess");
		else if (reactionType.equals("U"))
			mapItem = createMapItemObject(context, "default.Unknown Process");

			return mapItem;
	}
	
	/**
	 * Each collection property starts with one empty item, which removeItem(0) drops before the
	 * IDs are added; if the item type has no such property, the item is left as it is.
	 */
	private void setReactionID(MapItem mapItem, Reaction reaction) {
		//get Collection for IDs
		CollectionProperty reactionCollection = (CollectionProperty) mapItem.getMapItem().getPropertyValue("default.reaction id");
		if (reactionCollection != null) {
			//remove empty property
			reactionCollection.removeItem(0);
			//Get Reaction ID(s)
			List IDs = reaction.getID();
			//store Reaction IDs in Collection
				for (int i=0; i<IDs.size();i++)
					reactionCollection.addItem((String)IDs.get(i));
		}
	}

	
	/**
	 * KEGG IDs are null when column 2 was empty; the empty first item is removed even then.
	 */
	private void setKeggReactionID(MapItem mapItem, Reaction reaction) {
		CollectionProperty keggReactionCollection = (CollectionProperty) mapItem.getMapItem().getPropertyValue("default.kegg reaction id");
		if (keggReactionCollection != null) {
			keggReactionCollection.removeItem(0);
			//Get Kegg ID(s)
			List keggIDs = reaction.getKeggID();
			if (keggIDs != null)
				//store KeggIDs in collection
				for (int i=0; i<keggIDs.size();i++)
					keggReactionCollection.addItem((String)keggIDs.get(i));
		}
	}
	
	
	/**
	 * Values are added as the objects the reaction returns, without the String cast used by the
	 * other setters.
	 */
	private void setReversible(MapItem mapItem, Reaction reaction) {
		CollectionProperty reversibleCollection = (CollectionProperty) mapItem.getMapItem().getPropertyValue("default.reversible");
		if (reversibleCollection != null) {
			reversibleCollection.removeItem(0);
			//Get Reversible
			List reversibile = reaction.getReversible();
			//store Reversible in Collection
				for (int i=0; i<reversibile.size();i++)
					reversibleCollection.addItem(reversibile.get(i));
		}
	}
	
	
	/**
	 * Each equation string is wrapped in a TextProperty before it goes into the collection.
	 */
	private void setReactionEquation(MapItem mapItem, Reaction reaction) {
		CollectionProperty reactionEqCollection = (CollectionProperty) mapItem.getMapItem().getPropertyValue("default.reaction equation");
		if (reactionEqCollection != null) {
			reactionEqCollection.removeItem(0);
			//Get Equation
			List equations = reaction.getEquation();
			//store Equation in Collection
				for (int i=0; i<equations.size();i++)
					reactionEqCollection.addItem(new TextProperty((String) equations.get(i)));
		}
	}
	
	
	/**
	 * A null EC number array leaves the collection with its first item removed and nothing added.
	 */
	private void setEnzyme(MapItem mapItem, Reaction reaction) {
		CollectionProperty enzymeCollection = (CollectionProperty) mapItem.getMapItem().getPropertyValue("default.enzyme");
		if (enzymeCollection != null) {
			enzymeCollection.removeItem(0);
			//Get Enzyme
			String[] enzymes = reaction.getECNumbers();
			//store Enzyme(s) in Collection
			if (enzymes != null)
				for (int i=0; i<enzymes.length;i++)
					enzymeCollection.addItem(enzymes[i]);
		}
	}

	/**
	 * Compound ID and name are set directly, the KEGG compound ID only when present, and synonyms
	 * go into a collection property the same way as the process setters.
	 */
	public MapItem createCompound(Context context, Compound compound) {
		MapItem mapItem = createMapItemObject(context, "default.Compound");
        // Compound ID
		mapItem.setPropertyValue("default.compound id",
				compound.getID());
		//Kegg ID
        if (compound.getKEGGID() != null)
        {
            mapItem.setPropertyValue("default.kegg compound id",
                compound.getKEGGID());
        }
        // Synonyms
        setSynonym(mapItem, compound);
        // Name
        mapItem.setPropertyValue("default.name", compound.getName());
		return mapItem;
	}
	
	
	/**
	 * Synonyms come back as an array; when it is null only the empty first item is removed.
	 */
	private void setSynonym(MapItem mapItem, Compound compound) {
		//get Collection for Synonyms
		CollectionProperty compoundSynonymCollection = (CollectionProperty) mapItem.getMapItem().getPropertyValue("default.synonyms");
		if (compoundSynonymCollection != null) {
			//remove empty property
			compoundSynonymCollection.removeItem(0);
			//Get Synonym (s)
			String[] synonyms = compound.getSynonym();
			//store Synonym(s) in Collection
			if (synonyms != null)
				for (int i=0; i<synonyms.length;i++)
					compoundSynonymCollection.addItem(synonyms[i]);
		}
	}
	
	/**
	 * Every item this class creates goes through here, built in the given context by a
	 * MapItemProxyFactory for the named type.
	 */
	public MapItem createMapItemObject(Context context, String objectTypeName)
	{
		MapItem mapItem=null;
		MapItemProxyFactory factory = new MapItemProxyFactory(context, objectTypeName);
		mapItem= (MapItem)factory.getNewObject();
		
		return mapItem;
	}
}
