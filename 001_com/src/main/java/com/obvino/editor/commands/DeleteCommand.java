/*
 * Removes a map item from its container and adds it back on undo. With no parent set, both execute
 * and undo do nothing.
 */
package com.obvino.editor.commands;

import com.obvino.editor.model.AbstractMapItem;
import com.obvino.editor.model.interfaces.IContainer;
import com.obvino.editor.model.interfaces.IMapItemProxy;

import org.eclipse.gef.commands.Command;

public class DeleteCommand extends Command
{

   private IContainer parent;

   /**
    * Must be an AbstractMapItem, since it is cast to one when it is removed and added back.
    */
   private IMapItemProxy child;

   @Override
   public void execute()
   {
      if (parent != null)
      {
         parent.removeChild((AbstractMapItem) child);
      }
   }

   public IMapItemProxy getChild()
   {
      return child;
   }

   public IContainer getParent()
   {
      return parent;
   }

   public void setChild(IMapItemProxy child)
   {
      this.child = child;
   }

   public void setParent(IContainer parent)
   {
      this.parent = parent;
   }

   @Override
   public void undo()
   {
      if (parent != null)
      {
         parent.addChild((AbstractMapItem) child);
      }
   }

}
