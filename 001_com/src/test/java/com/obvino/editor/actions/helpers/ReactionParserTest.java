/*
 * Checks ReactionParser on single lines: pre-reaction info, reactants with coefficients and
 * offsets, the product and the direction. It also checks replaced equation and substance
 * separators, and that Text2MapPasteAction.parse keeps each substance's own text style from a
 * styled line.
 */
package com.obvino.editor.actions.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obvino.dao2.entities.Context;
import com.obvino.editor.action.interfaces.IReactionData;
import com.obvino.editor.styledtext.BlockStyle;
import com.obvino.editor.styledtext.TextProperty;
import com.obvino.editor.styledtext.TextStyle;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.junit.Test;

/**
 * Reaction lines as text pasted onto a map is read: the parts of a line, and the styles its
 * substances keep.
 */
public class ReactionParserTest {

	@Test
	public void aLineGivesInfoSubstancesCoefficientsAndDirection() {
		ReactionParser parser = new ReactionParser();
		// Text before the colon is the pre-reaction info. "2 Glc" gives substance Glc with
		// coefficient "2", while ATP, written without one, gets "1". Start and end index the
		// equation text.
		IReactionData reaction = parser.parseReaction("hexokinase: 2 Glc + ATP <=> G6P");
		assertEquals("hexokinase", reaction.getPreReactionInfo());
		assertEquals(2, reaction.getReactants().size());
		MatchInfo glc = (MatchInfo) reaction.getReactants().get(0);
		assertEquals("Glc", glc.getSubstance());
		assertEquals("2", glc.getCoefficient());
		assertEquals("Glc", reaction.getReactionEquation().substring(glc.getStart(), glc.getEnd()));
		assertEquals("1", ((MatchInfo) reaction.getReactants().get(1)).getCoefficient());
		assertEquals("G6P", reaction.getPrimaryProduct());
		// "<=>" is read as reversible and "=" as not; a line without a separator yields no
		// reactants.
		assertTrue(reaction.isReversible());
		assertFalse(parser.parseReaction("A = B").isReversible());
		assertTrue(parser.parseReaction("no equation here").getReactants().isEmpty());
	}

	@Test
	public void separatorsCanBeSet() {
		ReactionParser parser = new ReactionParser();
		// Both separators are regular expressions. With ";" between substances, "A + B" is one
		// reactant and C is the second.
		parser.setEquationSeparatorRegex("-->");
		parser.setSubstanceSeparatorRegex(";");
		IReactionData reaction = parser.parseReaction("A + B; C --> D");
		assertEquals("A + B", reaction.getPrimaryReactant());
		assertEquals("C", ((MatchInfo) reaction.getReactants().get(1)).getSubstance());
	}

	@Test
	public void pastedLinesKeepTheStylesOfTheirSubstances() {
		BlockStyle line = new BlockStyle();
		line.add(new TextStyle("R: ", "Arial", 10, SWT.NORMAL, 0, null));
		line.add(new TextStyle("Glc", "Arial", 10, SWT.BOLD, 0, null));
		line.add(new TextStyle(" = G6P", "Arial", 10, SWT.NORMAL, 0, null));
		List lines = new ArrayList();
		lines.add(line);
		List reactions = Text2MapPasteAction.parse(new TextProperty(lines, TextProperty.AUTO_SIZE, null), new Context("c", "c"));
		IReactionData reaction = (IReactionData) reactions.get(0);
		TextStyle glc = (TextStyle) ((MatchInfo) reaction.getReactants().get(0)).getTextStyleElements().get(0);
		assertEquals("Glc", glc.getText());
		assertEquals(SWT.BOLD, glc.getFontStyle());
		TextStyle g6p = (TextStyle) ((MatchInfo) reaction.getProducts().get(0)).getTextStyleElements().get(0);
		assertEquals("G6P", g6p.getText());
		assertEquals(SWT.NORMAL, g6p.getFontStyle());
	}
}
