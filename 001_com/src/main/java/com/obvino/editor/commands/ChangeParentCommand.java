/*
 * Moves a graphical item's proxy from its current container to another, and back on undo.
 */
package com.obvino.editor.commands;

import com.obvino.editor.model.AbstractMapItem;
import com.obvino.editor.model.GraphicalItem;
import com.obvino.editor.model.interfaces.IContainer;

import org.eclipse.gef.commands.Command;

public class ChangeParentCommand extends Command
{
   private IContainer newParent;
   private IContainer oldParent;
   private GraphicalItem part;

   public ChangeParentCommand()
   {
      super();
   }

   public ChangeParentCommand(String label)
   {
      super(label);
   }

   public void setPart(GraphicalItem part)
   {
      this.part = part;
   }

   public void setParent(IContainer newParent)
   {
      this.newParent = newParent;
   }

   @Override
   public void execute()
   {
      // Unlike AddCommand there is no null check, so the part must already have a parent
      // container. getParent() must return an IContainer and getProxy() an AbstractMapItem for
      // these casts to hold.
      oldParent = (IContainer) part.getParent();
      oldParent.removeChild((AbstractMapItem) part.getProxy());
      newParent.addChild((AbstractMapItem) part.getProxy());
   }

   @Override
   public void undo()
   {
      newParent.removeChild((AbstractMapItem) part.getProxy());
      oldParent.addChild((AbstractMapItem) part.getProxy());
   }
}
