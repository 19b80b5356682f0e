/*
 * Rebuilds the styled pieces of a matched text span. It walks a list of styled text elements in
 * order and keeps a running character offset. For each element that overlaps the match window, it
 * adds a clone of that element, trimmed to the overlap, to the MatchInfo. The window runs from
 * info.getStart() + coreOffset up to but not including info.getEnd() + coreOffset, counted over
 * the element texts laid end to end. Four private predicates classify each element against the
 * window, and the walk stops at the element that reaches the window's end.
 */
package com.obvino.editor.actions.helpers;

import com.obvino.common.interfaces.TextElement;

import java.util.Iterator;
import java.util.List;

public class TextStyleBuilder
{

   /**
    * Styled elements in text order; their texts laid end to end form the string that the match
    * offsets refer to.
    */
   private List<? extends TextElement> styles;

   public TextStyleBuilder(List<? extends TextElement> styles)
   {
      this.styles = styles;
   }

   public void buildTextStyleElements(int coreOffset, MatchInfo info)
   {
      // Character offset at which the current element starts. Example: elements "Hello " (6), "big
      // " (4) and "world" (5), with start 3, end 12 and coreOffset 0, yield "lo ", "big " and
      // "wo", which cover offsets 3 to 11.
      int pos = 0;
      for (Iterator<? extends TextElement> i = styles.iterator(); i.hasNext();)
      {
         TextElement element = i.next();
         try
         {
            // The clone is added to info before classification, so each branch only has to trim
            // its text; a clone for an element outside the window is taken back out below.
            TextElement newElement = (TextElement) element
                  .clone();
            info.addElement(newElement);
            // The element covers the whole window, so the clone takes info.getSubstance() instead
            // of a cut of its own text, and the walk ends.
            if (isWholeMatch(coreOffset, info, pos, element))
            {
               pos += element.getText().length();
               newElement.setText(info.getSubstance());
               break;
            }

            // The window starts inside this element but ends after it, so the clone keeps the tail
            // of the text from the start offset on.
            if (isStartMatch(coreOffset, info, pos, element))
            {
               newElement.setText(element.getText().substring(
                     info.getStart() + coreOffset - pos, element.getText()
                           .length()));
               pos += element.getText().length();
               continue;
            }

            // The window started in an earlier element and ends inside or at the end of this one,
            // so the clone keeps the head up to the end offset; returning ends the walk.
            if (isEndMatch(coreOffset, info, pos, element))
            {
               newElement.setText(element.getText().substring(0,
                     info.getEnd() + coreOffset - pos));
               return;
            }

            if (isContinuingMatch(coreOffset, info, pos, element))
            {
               newElement.setText(element.getText());
               pos += element.getText().length();
               continue;
            }

            // No overlap: pos still advances so that later elements are measured correctly, and
            // the clone added above is dropped.
            pos += element.getText().length();
            info.removeLastElement();
         }
         catch (CloneNotSupportedException e)
         {
            e.printStackTrace();
         }
      }
   }

   private boolean isContinuingMatch(int coreOffset, MatchInfo info, int pos,
         TextElement element)
   {
      return pos > info.getStart() + coreOffset
            && pos + element.getText().length() - 1 < info.getEnd() + coreOffset
                  - 1;
   }

   private boolean isEndMatch(int coreOffset, MatchInfo info, int pos,
         TextElement element)
   {
      return pos <= info.getEnd() + coreOffset - 1
            && pos > info.getStart() + coreOffset
            && pos + element.getText().length() >= info.getEnd() + coreOffset;
   }

   private boolean isStartMatch(int coreOffset, MatchInfo info, int pos,
         TextElement element)
   {
      return pos <= info.getStart() + coreOffset
            && pos + element.getText().length() > info.getStart() + coreOffset
            && pos + element.getText().length() < info.getEnd() + coreOffset;
   }

   private boolean isWholeMatch(int coreOffset, MatchInfo info, int pos,
         TextElement element)
   {
      return pos <= info.getStart() + coreOffset
            && pos + element.getText().length() - 1 >= info.getEnd()
                  + coreOffset - 1;
   }

   /**
    * Lets one builder be reused for another element list; the next build walks the new list.
    */
   public void setStyles(List<? extends TextElement> styles)
   {
      this.styles = styles;
   }
}
