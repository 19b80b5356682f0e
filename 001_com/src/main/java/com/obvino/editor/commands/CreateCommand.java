/*
 * Places a new map item into a container. execute applies the requested bounds to the child's
 * GraphicalItem, passes it the additional data, and lets it prepare for its parent through
 * beforeCreation. Only then is the child added to the parent; undo removes it again.
 */
package com.obvino.editor.commands;

import com.obvino.editor.model.AbstractMapItem;
import com.obvino.editor.model.GraphicalItem;
import com.obvino.editor.model.interfaces.IContainer;
import com.obvino.editor.model.interfaces.IMapItemProxy;

import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.commands.Command;

public class CreateCommand extends Command
{

   protected IContainer parent;

   protected IMapItemProxy child;

   protected Rectangle rect;
   
   protected Object additionalData;

   @Override
   public void execute()
   {
      GraphicalItem gi = (GraphicalItem) child.getMapItem();
      // A null rect leaves location and size as they are. An empty rect, such as (10, 20, 0, 0),
      // sets only the location, so the item keeps its current size.
      if (rect != null)
      {
         gi.setLocation(rect.getLocation());
         if (!rect.isEmpty())
         {
            gi.setSize(rect.getSize());
         }
      }
      gi.setAdditionalData(additionalData);
      // Called before addChild, so the item is prepared while it is not yet among the parent's
      // children.
      gi.beforeCreation(parent);
      parent.addChild((AbstractMapItem)child);
   }

   @Override
   public void undo()
   {
      parent.removeChild((AbstractMapItem)child);
   }

   public IContainer getParent()
   {
      return parent;
   }

   public void setParent(IContainer parent)
   {
      this.parent = parent;
   }

   public void setChild(IMapItemProxy child)
   {
      this.child = child;
   }

   public IMapItemProxy getChild()
   {
      return child;
   }

   public void setLocation(Rectangle r)
   {
      rect = r;
   }

   public Object getAdditionalData()
   {
      return additionalData;
   }

   public void setAdditionalData(Object additionalData)
   {
      this.additionalData = additionalData;
   }
   

}
