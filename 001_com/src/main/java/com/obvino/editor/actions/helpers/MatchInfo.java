package com.obvino.editor.actions.helpers;

import com.obvino.common.interfaces.TextElement;
import com.obvino.editor.action.interfaces.ISubstanceProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * One substance found in a reaction equation: its name, where the name stands in the equation
 * (start inclusive, end exclusive), its stoichiometric coefficient and the styled text runs of
 * the name, which TextStyleBuilder fills.
 */
public class MatchInfo implements ISubstanceProvider
{
   private String substance;

   private int start;

   private int end;

   private String coefficient;

   /**
    * The live list is handed out by getTextStyleElements, and callers change it directly.
    */
   private List<TextElement> elements = new ArrayList<TextElement>();

   public MatchInfo(String substance, int start, int end, String coefficient)
   {
      this.substance = substance;
      this.start = start;
      this.end = end;
      this.coefficient = coefficient;
   }

   public String getSubstance()
   {
      return substance;
   }

   /**
    * Always false, so ReactionData keeps every MatchInfo among its non-currency substances.
    */
   public boolean isCurrencyMetabolite()
   {
      return false;
   }

   public int getStart()
   {
      return start;
   }

   public int getEnd()
   {
      return end;
   }

   public String getCoefficient()
   {
      return coefficient;
   }

   public void addElement(TextElement element)
   {
      elements.add(element);
   }

   /**
    * At least one element must have been added; on an empty list this throws
    * IndexOutOfBoundsException.
    */
   public void removeLastElement()
   {
      elements.remove(elements.size() - 1);
   }

   public List<TextElement> getTextStyleElements()
   {
      return elements;
   }
}
