package com.obvino.editor.actions.helpers;

import com.obvino.editor.action.interfaces.IReactionData;
import com.obvino.editor.action.interfaces.IReactionParser;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses one line of the form "[info:] 2 A + B = C + D": the text before the first colon is the
 * pre-reaction info, the equation separator splits reactants from products and the substance
 * separator splits the substances of each side. A leading number of a substance is its
 * stoichiometric coefficient ("1" when there is none). A separator holding "&lt;" (as "&lt;=&gt;")
 * marks a reversible reaction. A line without the equation separator gives no substances.
 */
public class ReactionParser implements IReactionParser
{
   /**
    * A coefficient must be followed by whitespace. "2 A" gives coefficient "2" and substance "A",
    * while "2A" gives substance "2A" with coefficient "1".
    */
   private static final Pattern COEFFICIENT = Pattern.compile("(\\d+(\\.\\d+)?)\\s+");

   private IReactionData reactionData;

   /**
    * Matches "=", "=>", "<=", "<=>", "->" and "<->"; only the first match in the equation splits
    * it.
    */
   private Pattern equationSeparator = Pattern.compile("<?=>?|<?->");

   private Pattern substanceSeparator = Pattern.compile("\\+");

   public IReactionData parseReaction(String toParse)
   {
      ReactionData rc = new ReactionData();
      // One past the first colon, or 0 when there is none. For "R1: A = B" it is 3.
      int core = getCoreOffset(toParse);
      if (core > 0)
      {
         // core - 1 leaves out the colon: "R1: A = B" gives "R1". The equation keeps its leading
         // blank, and all offsets below are within it.
         rc.setPreReactionInfo(toParse.substring(0, core - 1).trim());
      }
      String equation = toParse.substring(core);
      rc.setReactionEquation(equation);
      Matcher m = equationSeparator.matcher(equation);
      // An empty match from a separator regex set by the caller is treated as no separator, so the
      // line then gives no substances.
      if (m.find() && m.end() > m.start())
      {
         // The reaction is reversible only when the matched separator itself holds "<".
         rc.setReversible(m.group().indexOf('<') >= 0);
         addSubstances(rc, equation, 0, m.start(), true);
         addSubstances(rc, equation, m.end(), equation.length(), false);
      }
      reactionData = rc;
      return rc;
   }

   private void addSubstances(IReactionData rc, String equation, int from, int to, boolean reactants)
   {
      Matcher m = substanceSeparator.matcher(equation);
      m.region(from, to);
      int start = from;
      boolean found;
      // The loop always runs at least once, so a side with no separator still yields its whole
      // text as one substance.
      do
      {
         // An empty match counts as no separator and ends the side here.
         found = m.find() && m.end() > m.start();
         MatchInfo info = getMatch(equation, start, found ? m.start() : to);
         if (info != null)
         {
            if (reactants)
            {
               rc.addReactant(info);
            }
            else
            {
               rc.addProduct(info);
            }
         }
         if (found)
         {
            start = m.end();
         }
      }
      while (found);
   }

   /**
    * The substance in [start, end) without surrounding blanks and without its coefficient, or
    * null when nothing is left.
    */
   private MatchInfo getMatch(String equation, int start, int end)
   {
      while (start < end && Character.isWhitespace(equation.charAt(start)))
      {
         start++;
      }
      while (end > start && Character.isWhitespace(equation.charAt(end - 1)))
      {
         end--;
      }
      String coefficient = "1";
      Matcher m = COEFFICIENT.matcher(equation).region(start, end);
      if (m.lookingAt())
      {
         coefficient = m.group(1);
         start = m.end();
      }
      // A side that is blank, or that holds only a coefficient and whitespace, adds no substance.
      // For example, "A + = B" gives the one reactant "A".
      if (start >= end)
      {
         return null;
      }
      // start and end are offsets in the equation, not in the line; callers add getCoreOffset to
      // them.
      return new MatchInfo(equation.substring(start, end), start, end, coefficient);
   }

   public IReactionData getReactionData()
   {
      return reactionData;
   }

   public void setReactionData(IReactionData reaction)
   {
      reactionData = reaction;
   }

   public void setEquationSeparatorRegex(String rx)
   {
      equationSeparator = Pattern.compile(rx);
   }

   public void setSubstanceSeparatorRegex(String rx)
   {
      substanceSeparator = Pattern.compile(rx);
   }

   /**
    * indexOf gives -1 when there is no colon, so the result is 0 and the whole line is the
    * equation.
    */
   public int getCoreOffset(String reaction)
   {
      return reaction.indexOf(':') + 1;
   }
}
