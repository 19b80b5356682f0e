/*
 * Connects a Link to a source and a target and reconciles the properties that the two ends
 * auto-copy between them. execute records the link's previous ends and replaces whichever ends
 * were given. When both ends are set, it gathers the property ids that either end shares with the
 * other through the link. A value missing on one side is copied from the other; values set
 * differently on both sides go to a PropsConflictDialog, whose answers pick the copy direction.
 * undo only resets the link's ends to the recorded ones.
 */
package com.obvino.editor.commands;

import com.obvino.editor.model.AbstractMapItem;
import com.obvino.editor.model.FreeFormProcess;
import com.obvino.editor.model.Link;
import com.obvino.editor.model.interfaces.IConnectionTarget;
import com.obvino.editor.model.interfaces.IMapItemProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.gef.commands.Command;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class ConnectionCommand extends Command
{

   private Link link;

   private IConnectionTarget source;

   private IConnectionTarget target;

   private IConnectionTarget prevSource;

   private IConnectionTarget prevTarget;

   public ConnectionCommand()
   {
   }

   public ConnectionCommand(String label)
   {
      super(label);

   }

   public Link getLink()
   {
      return link;
   }

   public IConnectionTarget getSource()
   {
      return source;
   }

   public void setLink(Link link)
   {
      this.link = link;
   }

   public void setSource(IConnectionTarget source)
   {
      this.source = source;
   }

   @Override
   public void execute()
   {
      Link model = link;
      IMapItemProxy modelProxy = model.getProxy();

      // A FreeFormProcess is kept as the source. If only the target is one, the ends are swapped,
      // and the fields keep the swapped order, so getSource and getTarget return it after execute.
      // If both ends are FreeFormProcess, nothing is swapped.
      if (target instanceof FreeFormProcess
            && !(source instanceof FreeFormProcess))
      {
         IConnectionTarget t = source;
         source = target;
         target = t;
      }
      // Saved before any change so that undo can reattach them.
      prevSource = model.getSource();
      prevTarget = model.getTarget();

      if (source != null)
      {
         model.unsetSource();
         model.setSource(source);
      }
      if (target != null)
      {
         model.unsetTarget();
         model.setTarget(target);
      }
      // Both ends null detaches the link. Exactly one null end updates only that end and skips the
      // property step.
      if (source == null && target == null)
      {
         model.unsetSource();
         model.unsetTarget();
      }
      else
      {
         if (source == null || target == null)
         {
            return;
         }
         // Used as a set: its keys are ids listed by one end and accepted by the other. An id
         // listed by both ends is kept once.
         Map autoCopy = new HashMap();
         for (Iterator sIt = source.getAutoCopiedProps(modelProxy).iterator(); sIt
               .hasNext();)
         {
            Object id = sIt.next();
            if (target.isAutoCopyProperty(id, modelProxy))
            {
               autoCopy.put(id, "");
            }
         }
         for (Iterator tIt = target.getAutoCopiedProps(modelProxy).iterator(); tIt
               .hasNext();)
         {
            Object id = tIt.next();
            if (source.isAutoCopyProperty(id, modelProxy))
            {
               autoCopy.put(id, "");
            }
         }
         List conflicts = new ArrayList();
         List sourceValues = new ArrayList();
         List targetValues = new ArrayList();
         for (Iterator mIt = autoCopy.keySet().iterator(); mIt.hasNext();)
         {
            Object id = mIt.next();
            // An end counts as default for an id when the property is not set or is null. Example:
            // a source color of red with the target color unset copies red to the target; red
            // against blue is a conflict.
            boolean targetDefault = !((AbstractMapItem) target)
                  .isPropertySet(id)
                  || ((AbstractMapItem) target).getPropertyValue(id) == null;
            boolean sourceDefault = !((AbstractMapItem) source)
                  .isPropertySet(id)
                  || ((AbstractMapItem) source).getPropertyValue(id) == null;
            if (!targetDefault && sourceDefault)
            {
               ((AbstractMapItem) source).setPropertyValue(id,
                     ((AbstractMapItem) target).getPropertyValue(id));
            }
            else if (targetDefault && !sourceDefault)
            {
               ((AbstractMapItem) target).setPropertyValue(id,
                     ((AbstractMapItem) source).getPropertyValue(id));
            }
            else if (!targetDefault
                  && !sourceDefault
                  && !((AbstractMapItem) source).getPropertyValue(id).equals(
                        ((AbstractMapItem) target).getPropertyValue(id)))
            {
               conflicts.add(id);
               sourceValues.add(((AbstractMapItem) source).getPropertyValue(id));
               targetValues.add(((AbstractMapItem) target).getPropertyValue(id));
            }
         }
         // The three lists are parallel: index k holds an id together with its source value and
         // its target value.
         if (conflicts.size() > 0)
         {
            Shell parent = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
                  .getShell();
            PropsConflictDialog dialog = new PropsConflictDialog(parent);
            dialog.setDialogData(conflicts, sourceValues, targetValues);
            dialog.open();
            // Read as soon as open returns. For each id, "->" copies the source value to the
            // target, "<-" copies the target value to the source, and any other answer leaves both
            // values as they are.
            Map actions = dialog.getDialogData();
            for (Iterator it = actions.keySet().iterator(); it.hasNext();)
            {
               Object id = it.next();
               Object action = actions.get(id);
               if (action.equals("->"))
               {
                  ((AbstractMapItem) target).setPropertyValue(id,
                        ((AbstractMapItem) source).getPropertyValue(id));
               }
               else if (action.equals("<-"))
               {
                  ((AbstractMapItem) source).setPropertyValue(id,
                        ((AbstractMapItem) target).getPropertyValue(id));
               }
            }
         }
      }
   }

   public IConnectionTarget getTarget()
   {
      return target;
   }

   public void setTarget(IConnectionTarget target)
   {
      this.target = target;
   }

   @Override
   public void undo()
   {
      Link model = link;
      model.unsetSource();
      model.unsetTarget();
      // The previous ends are restored only if both existed; otherwise the link stays detached.
      // Property values copied by execute stay as they are.
      if (prevSource != null && prevTarget != null)
      {
         model.setSource(prevSource);
         model.setTarget(prevTarget);
      }
   }
}
