/*
 * execute works in four steps. It makes sure the tools root type exists, marking it unsearchable
 * when it creates it. It then picks a child name not yet taken and registers the new child type.
 * Last, it copies the eligible attribute values as defaults and saves the context once. getNewTool
 * returns the created type, or null before execute has run.
 */
package com.obvino.editor.commands;

import com.obvino.dao2.ContextFactory;
import com.obvino.dao2.entities.Context;
import com.obvino.dao2.entities.DAOException;
import com.obvino.dao2.entities.MapItem;
import com.obvino.dao2.entities.ObjectType;
import com.obvino.dao2.entities.Property;
import com.obvino.editor.model.MapDiagram;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.gef.commands.Command;

/**
 * Saves the model's property values as defaults of a new tool type under "com.obvino.Tools",
 * creating that root type if absent.
 */
public class CreateToolCommand extends Command
{

   protected MapItem model;

   /**
    * Null until execute runs; it stays set even if saving fails afterwards.
    */
   ObjectType newTool = null;

   final private static String DEFAULT_TOOL_NAME = "New Tool";

   /**
    * Attribute names that are never copied as tool defaults.
    */
   private static final Set excludedProperties = new HashSet();
   static
   {
      excludedProperties.add("com.obvino.location");
      excludedProperties.add("com.obvino.snap options");
   }

   public CreateToolCommand(MapItem model)
   {
      super();
      this.model = model;
   }

   @Override
   public void execute()
   {
      Context context = model.getContext();
      ObjectType toolsType = context.getType("com.obvino.Tools");
      if (toolsType == null)
      {
         toolsType = new ObjectType("com.obvino.Tools", null,
               MapDiagram.class.getName(), null, false, new HashMap());
         context.setType(toolsType);
         toolsType.setSearcheable(false);
      }

      String toolName = DEFAULT_TOOL_NAME;
      // A counter is appended until the name is free. Example: with "New Tool" and "New Tool #1"
      // already taken, the result is "New Tool #2".
      int i = 1;
      Set children = toolsType.getChildren();
      while (children.contains(toolName))
      {
         toolName = DEFAULT_TOOL_NAME + " #" + i;
         ++i;
      }

      newTool = new ObjectType(toolName, "com.obvino.Tools",
            MapDiagram.class.getName(), null, false, new HashMap());
      context.setType(newTool);

      Iterator properties = model.getAttributeNames().iterator();
      String attributeName;
      try
      {
         while (properties.hasNext())
         {
            attributeName = (String) properties.next();
            if (excludedProperties.contains(attributeName))
            {
               continue;
            }
            // A DAOException here ends the loop and skips saveContext, leaving the new type
            // registered in the context with only the defaults set so far.
            Property property = ContextFactory.getProperty(
                  context.getDsName(), attributeName);
            if (property.isHidden() || property.isTypeProperty())
            {
               continue;
            }
            newTool.setDefaultValue(attributeName, model
                  .getPropertyValue(attributeName));
         }
         ContextFactory.saveContext(context);
      }
      catch (DAOException e)
      {
         e.printStackTrace();
      }
   }

   public ObjectType getNewTool()
   {
      return newTool;
   }

}
