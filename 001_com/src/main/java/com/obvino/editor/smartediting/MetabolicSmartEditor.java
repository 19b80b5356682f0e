package com.obvino.editor.smartediting;

import com.obvino.dao2.entities.Context;
import com.obvino.dao2.entities.MapEntity;
import com.obvino.dao2.entities.MapItem;
import com.obvino.editor.MapEditor;
import com.obvino.editor.commands.SetPropertyCommand;
import com.obvino.editor.model.CollectionProperty;
import com.obvino.editor.model.FreeFormProcess;
import com.obvino.editor.model.MapEditorInput;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Smart editor for metabolic maps.
 *
 */
public class MetabolicSmartEditor implements ISmartEditor {

  
  private SmartEditorMetabolicDialog editingDialog;
  private MapEditor mapEditor;
  private Shell parentShell;
  
  /**
   * Only contexts whose name contains "etabolic" are accepted; any other context throws, so
   * callers should go through SmartEditorFactory, which checks the same text first.
   */
  MetabolicSmartEditor(Context context, MapEditor editor) {
    if (!context.getName().contains("etabolic"))
      throw new UnsupportedOperationException();
    mapEditor = editor;
    // The dialog is parented to whatever shell is active when the editor is built, and the same
    // shell is reused for every message box shown later.
    parentShell = PlatformUI.getWorkbench().getDisplay().getActiveShell();
    editingDialog = new SmartEditorMetabolicDialog(parentShell);
  }
  

  /**
   * Activate the appropriate smart editor tool(s) according to the contents of the editingDialog.
   */
  public void activateEditingTools()  {
    // Each call reopens the same dialog instance, so options checked in an earlier run stay in the
    // options map unless the user unchecks them.
    int rc = editingDialog.open();
    if (rc == Dialog.CANCEL) return;
    Map<String, Object> options = editingDialog.getOptions();
    // Keys are handled in HashMap order, so the two highlight passes and their message boxes may
    // appear in either order.
    Iterator<String> it = options.keySet().iterator();
    while (it.hasNext()) {
      
      String element = it.next();
      if (element.equals(SmartEditorMetabolicDialog.HIGLIGHT_COLOR_NAME) ) {
        int count = highlightReactions( (RGB)options.get(element) );
        if (count == 0) {
          MessageDialog.openInformation(parentShell, "No ambiguous reactions", 
              "No ambiguous reactions were found.");
          // With nothing found, continue skips the rest of this pass, including the call that
          // turns smart editing on for this key.
          continue;
        } else {
          String plural = count > 1 ? "reactions were" : " reaction was ";
          MessageDialog.openInformation(parentShell, "Ambiguous reactions found", 
              count + " ambiguous " + plural + "found.");
       }
      }
      // A key matches at most one of the two checks, so each pass of the loop runs one highlight
      // action.
      if (element.equals(SmartEditorMetabolicDialog.HIGHLIGHT_UNKNOWN_COMPOUND)) {
        int count = highlightUnknownCompounds( (RGB)options.get(element) );
        if (count == 0) {
          MessageDialog.openInformation(parentShell, "No unknown compounds", 
              "No unknown compounds were found.");
          continue;
        } else {
          String plural = count > 1 ? "compounds were" : " compound was ";
          MessageDialog.openInformation(parentShell, "Unknown compounds found", 
              count + " unknown " + plural + "found.");
       }
      }
      // turn smart editing option on
      mapEditor.setSmartEditingOn(true);
    }
  }

  
  /**
   * Compounds whose "default.compound id" is null or empty get both colours set to rgb. Nothing is
   * recorded in the smart editor data, so a later reset does not restore these colours.
   */
  private int highlightUnknownCompounds(RGB rgb) {
    int count = 0;
    MapEntity mapEntity = (MapEntity) ((MapEditorInput)mapEditor.getEditorInput()).getMapDiagram();
    // Iteration uses the keys of the map returned for the type, with each item visited once.
    Map<MapItem,MapItem> compounds = mapEntity.getMapItemListByType("default.Compound");
    Iterator<MapItem> it = compounds.keySet().iterator();
    while(it.hasNext()) {
      MapItem element = it.next();
      String compoundID = (String) element.getPropertyValue("default.compound id");
      if (compoundID == null || compoundID.equals("")) {
        count++;  // we found one of these!
        
        SetPropertyCommand spc = new SetPropertyCommand(SmartEditorMetabolicDialog.HIGLIGHT_COLOR_NAME);
        spc.setTarget(element);
        spc.setName("com.obvino.foregroundColor");
        spc.setValue(rgb);
        
        mapEditor.getSmartEditCommandStack().execute(spc);
        SetPropertyCommand spc2 = new SetPropertyCommand(SmartEditorMetabolicDialog.HIGLIGHT_COLOR_NAME);
        spc2.setTarget(element);
        spc2.setName("com.obvino.backgroundColor");
        spc2.setValue(rgb);
        mapEditor.getSmartEditCommandStack().execute(spc2);   
      }
    }
    return count;
  }  
  
  
  /**
   * Activate the smart editing that finds and marks reversible reactions that have more than
   * two compounds.
   * @param rgb the color to use for highlighting reactions
   * @return the number of reactions which were highlighted
   */
  private int highlightReactions(RGB rgb) {
    
    // Colours recorded by the previous run are restored first and the list is emptied, so repeated
    // runs do not stack highlights. The same list then records the values overwritten in this run.
    List<SmartEditorData> oldData = resetPropertyValues(SmartEditorMetabolicDialog.HIGLIGHT_COLOR_NAME);
    int count = 0;
    MapEntity mapEntity = (MapEntity) ((MapEditorInput)mapEditor.getEditorInput()).getMapDiagram();
    Map<MapItem,MapItem> mapItems = mapEntity.getMapItemListByType("default.Process");
    // putAll merges the three process types into the map returned for the first type; an item
    // present under more than one type is still counted once.
    mapItems.putAll(mapEntity.getMapItemListByType("default.Unknown Process"));
    mapItems.putAll(mapEntity.getMapItemListByType("default.Multiprocess"));
    System.out.println("got " + mapItems.keySet().size());
    Iterator<MapItem> it = mapItems.keySet().iterator();
    while(it.hasNext()) {     
      MapItem element = it.next();         // get a process node
      if (isReversibleReaction(element) &&
          moreThan2Compounds( (FreeFormProcess) element.getMapItem() )) {  // if we found one = start highlighting
        System.out.println("setting properties");
        count++;                           // we found one of these!
        SetPropertyCommand spc = new SetPropertyCommand();
        spc.setTarget(element);
        spc.setName("com.obvino.foregroundColor");
        spc.setValue(rgb);
        // The old value is read before the command runs, so the recorded value is the colour from
        // before the highlight.
        oldData.add(new SmartEditorData(element, "com.obvino.foregroundColor", element.getPropertyValue(
            "com.obvino.foregroundColor")));
        mapEditor.getSmartEditCommandStack().execute(spc);
        SetPropertyCommand spc2 = new SetPropertyCommand();
        spc2.setTarget(element);
        spc2.setName("com.obvino.backgroundColor");
        spc2.setValue(rgb);
        oldData.add(new SmartEditorData(element, "com.obvino.backgroundColor", element.getPropertyValue(
            "com.obvino.backgroundColor")));
        mapEditor.getSmartEditCommandStack().execute(spc2);   
         
        FreeFormProcess ffp = (FreeFormProcess) element.getMapItem();
                       // now go through the process outputs attached and set them colored too
        List targets = ffp.getSourceConnections();
        Iterator it2 = targets.iterator();
        while (it2.hasNext()) {
          MapItem link = (MapItem) it2.next();
          if (link.getObjectType().equals("default.Process Output")) {
            SetPropertyCommand newSPC = new SetPropertyCommand();
            newSPC.setTarget(link);
            newSPC.setName("com.obvino.foregroundColor");
            newSPC.setValue(rgb);
            oldData.add(new SmartEditorData(link, "com.obvino.foregroundColor", link.getPropertyValue(
                "com.obvino.foregroundColor")));
            mapEditor.getSmartEditCommandStack().execute(newSPC);
          }
        }
      }
    }
    return count;
  }
  

  /**
   * Return a list of all of objects to which we applied the smart editing operation described.
   * Set each objects' property back to it's original. 
   * @param smartEditType the type of smart editing performed (for example: "highlightcolor")
   * @return the emptied list of previously recorded data
   */
  private List<SmartEditorData> resetPropertyValues(String smartEditType) {
    // Data is stored per smart edit type, but a new list is always stored under the highlight
    // colour key, whatever type was passed in.
    List<SmartEditorData> oldData = (List<SmartEditorData>) mapEditor.getSmartEditorData().get(smartEditType);
    if (oldData == null) {
      oldData = new ArrayList<SmartEditorData>();
      mapEditor.getSmartEditorData().put(SmartEditorMetabolicDialog.HIGLIGHT_COLOR_NAME, 
          oldData);
    }
    Iterator<SmartEditorData> it = oldData.iterator();
    while (it.hasNext()) {
      SmartEditorData element = it.next();

      // Values are written straight to the item, not through the smart edit command stack.
      element.getMapItem().setPropertyValue( element.getRealPropertyName(), element.getRealPropertyValue());
    }
    oldData.clear();
    return oldData;
  }  
  
  /**
   * 
   * @param ffp
   * @return true if the ffp has more than 2 links
   */
  private boolean moreThan2Compounds(FreeFormProcess ffp) {
    // Incoming and outgoing links are counted together; for example 2 inputs plus 1 output gives
    // 3, which is more than 2.
    List srcLinks = ffp.getSourceConnections();
    List targLinks = ffp.getTargetConnections();
    if (srcLinks.size() + targLinks.size() > 2)  
      return true;
    return false;  
  }
  
  /**
   * 
   * @param element potentially reversible process
   * @return true if the element is marked as reversible
   */
  private boolean isReversibleReaction(MapItem element) {   
    // The item must have a "default.reversible" collection property whose first entry is a String;
    // a missing property or entry throws.
    CollectionProperty reversible = (CollectionProperty) element.getPropertyValue("default.reversible");
    String reverse = (String) reversible.getFirstProperty();
    // Matches "1", "true" in any case, and anything starting with "y" in either case.
    if (reverse.equals("1") || reverse.equalsIgnoreCase("y") || reverse.regionMatches(true, 0, "y", 0, 1) ||
        reverse.equalsIgnoreCase("true")) {
      return true;
    }
    return false;
  }
  
  
}
