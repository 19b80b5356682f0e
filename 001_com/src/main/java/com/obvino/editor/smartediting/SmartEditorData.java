/*
 * Holds one undo record for smart editing: a map item, the name of a property, and the value that
 * property had before it was highlighted. MetabolicSmartEditor adds one record per overwritten
 * color before running each SetPropertyCommand, and its resetPropertyValues later writes each
 * stored value back through setPropertyValue before clearing the list.
 */
package com.obvino.editor.smartediting;

import com.obvino.editor.model.AbstractMapItem;

public class SmartEditorData {
   private AbstractMapItem mapItem;
   private Object realPropertyName;
   /**
    * The value read with getPropertyValue just before the highlight color replaced it, which is
    * what gets restored.
    */
   private Object realPropertyValue;
   
   /**
    * Leaves every field null, so the setters must fill the item before resetPropertyValues
    * dereferences getMapItem().
    */
   public SmartEditorData() { }
   
   /**
    * Create new Data object.   No checking for validity.
    * @param mapItem
    * @param realPropertyName
    * @param realPropertyValue
    */
   public SmartEditorData(AbstractMapItem mapItem, Object realPropertyName, Object realPropertyValue) {
     
     this.mapItem = mapItem;
     this.realPropertyName = realPropertyName;
     this.realPropertyValue = realPropertyValue;
   }

   public AbstractMapItem getMapItem() {
     return mapItem;
   }

   public void setMapItem(AbstractMapItem mapItem) {
     this.mapItem = mapItem;
   }

   public Object getRealPropertyName() {
     return realPropertyName;
   }

   public void setRealPropertyName(Object realPropertyName) {
     this.realPropertyName = realPropertyName;
   }

   public Object getRealPropertyValue() {
     return realPropertyValue;
   }

   public void setRealPropertyValue(Object realPropertyValue) {
     this.realPropertyValue = realPropertyValue;
   }
}
