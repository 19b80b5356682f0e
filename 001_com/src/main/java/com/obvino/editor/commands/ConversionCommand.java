/*
 * Replaces a map item with a newly created item of another type. execute builds the new item in
 * the old item's context and copies only the attribute values that differ from the old type's
 * defaults. When the old item is a container, its children are handed over to the new item.
 * Finally, a Link's ends are moved to the new link, while any other item is swapped with the new
 * one inside their parent container. undo reverses the end transfer or the swap.
 */
package com.obvino.editor.commands;

import com.obvino.dao2.MapItemProxyFactory;
import com.obvino.dao2.entities.MapItem;
import com.obvino.dao2.entities.ObjectType;
import com.obvino.editor.model.Link;
import com.obvino.editor.model.interfaces.IContainer;

import java.util.Iterator;
import java.util.List;

import org.eclipse.gef.commands.Command;

public class ConversionCommand extends Command
{
   private MapItem oldItem;

   private MapItem newItem;

   private String newType;

   public ConversionCommand(MapItem oldItem, String newType)
   {
      this.oldItem = oldItem;
      this.newType = newType;
   }

   @Override
   public void execute()
   {
      // A new item is built on every execute, so newItem refers to the latest one when undo runs.
      MapItemProxyFactory newItemFactory = new MapItemProxyFactory(oldItem
            .getContext(), newType);
      newItem = (MapItem) newItemFactory.getNewObject();

      Iterator oldAttrs = oldItem.getAttributeNames().iterator();
      String attributeName;
      Object propertyValue;
      Object defValue;
      ObjectType oldOT = oldItem.getContext()
            .getType(oldItem.getObjectType());
      while (oldAttrs.hasNext())
      {
         attributeName = ((String) oldAttrs.next());
         defValue = oldOT.getDefaultValue(attributeName);
         propertyValue = oldItem.getPropertyValue(attributeName);
         // Copies only non-default values and handles null on both sides. Default null with value
         // "x" copies; default "a" with value "a" does not; default "a" with value null copies
         // null; default null with value null does not.
         if (defValue == null && propertyValue != null || defValue != null
               && !defValue.equals(propertyValue))
         {
            newItem.setAttributeValue(attributeName, propertyValue);
         }

      }

      if (oldItem.getMapItem() instanceof IContainer)
      {
         List chuldren = ((IContainer) oldItem.getMapItem()).getChildren();
         for (int i = 0; i < chuldren.size(); ++i)
         {
            MapItem m = (MapItem) chuldren.get(i);
            // A child is detached from the old item before it is added to the new one.
            oldItem.removeChild(m);
            newItem.addChild(m);
         }
      }

      // A link is not placed in a parent here: the new link takes over the old link's source and
      // target, and the old link is detached from both.
      if (oldItem.getMapItem() instanceof Link)
      {
         Link incominLink = (Link) oldItem.getMapItem();
         Link newLink = (Link) newItem.getMapItem();
         newLink.setSource(incominLink.getSource());
         newLink.setTarget(incominLink.getTarget());
         incominLink.unsetSource();
         incominLink.unsetTarget();
      }
      else
      {
         // A non-link item is swapped with the new item inside the old item's parent container.
         IContainer parent = (IContainer) oldItem.getMapItem().getParent();
         parent.removeChild(oldItem);
         parent.addChild(newItem);
      }
   }

   @Override
   public void undo()
   {
      if (oldItem.getMapItem() instanceof Link)
      {
         Link oldLink = (Link) oldItem.getMapItem();
         Link newLink = (Link) newItem.getMapItem();
         oldLink.setSource(newLink.getSource());
         oldLink.setTarget(newLink.getTarget());
         newLink.unsetSource();
         newLink.unsetTarget();
      }
      else
      {
         IContainer parent = (IContainer) newItem.getParent();
         parent.removeChild(newItem);
         parent.addChild(oldItem);
      }
   }
}
