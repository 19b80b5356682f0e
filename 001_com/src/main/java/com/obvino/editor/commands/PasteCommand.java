/*
 * Adds a pasted item to its parent and then re-attaches it to each leader it lists, choosing how
 * its position is recomputed from the leader's type. A Link leader makes the item follow at once.
 * A ConnectionTargetItem leader clears its offset and then follows. Any other leader leaves the
 * item where it is and refreshes its stored offset.
 */
package com.obvino.editor.commands;

import com.obvino.editor.model.AbstractMapItem;
import com.obvino.editor.model.ConnectionTargetItem;
import com.obvino.editor.model.GraphicalItem;
import com.obvino.editor.model.Link;
import com.obvino.editor.model.interfaces.IMapItemProxy;

/**
 * The PasteCommand
 */
public class PasteCommand
   extends CreateCommand
{
   public void execute()
   {
      GraphicalItem realChild = (GraphicalItem)child.getMapItem();
      realChild.setAdditionalData(additionalData);

      parent.addChild((AbstractMapItem)child);

      // Re-attach each leader so the pasted item follows it again
      for (int i=0; i < realChild.getLeaders().size(); i++)
      {
          IMapItemProxy proxy = (IMapItemProxy)realChild.getLeaders().get(i);
          GraphicalItem item = (GraphicalItem)proxy.getMapItem();

          realChild.removeLeader(proxy);

          if (item instanceof Link)
          {
              realChild.addLeader(proxy);
              realChild.follow();
          }
          else
          {
              realChild.addLeader(proxy);
              if (item instanceof ConnectionTargetItem)
              {
                  // A null offset before follow() matches how LinkLabelToItemCommand attaches to a
                  // non-link leader.
                  realChild.setOffset(null);
                  realChild.follow();
              }
              else
              {
                  realChild.refreshOffset();
              }
          }
      }

   }
}
