/*
 * Tests SBML name conversion and model validity. Characters that SBML names do not allow are
 * spelled out as words, and some names get a leading underscore. A model with one compartment, two
 * species, one reaction and a volume rule on that compartment is valid. Adding a rule for a
 * compartment that was never added makes the model invalid.
 */
package com.obvino.editor.model.sbml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Test;

public class SbmlTest {

	@Test
	public void namesAreMadeSbmlCompliant() throws Exception {
		SNameGenerator generator = new SNameGenerator();
		// The Greek alpha becomes "_GREEK_SMALL_ALPHA_", each hyphen becomes "_minus_" and the
		// space becomes "_NA_".
		assertEquals("_GREEK_SMALL_ALPHA_minus_D_minus_glucose_NA_6_minus_phosphate",
				generator.convertString2Sname("\u03b1-D-glucose 6-phosphate").getName());
		// A name starting with a digit gets a leading underscore, and so does "time", which
		// contains no odd character at all.
		assertEquals("_2_minus_oxoglutarate", generator.convertString2Sname("2-oxoglutarate").getName());
		assertEquals("_time", generator.convertString2Sname("time").getName());
	}

	@Test
	public void modelOfSpeciesReactionAndRuleIsValid() throws Exception {
		Model model = new Model(new SName("glycolysis"));
		Compartment cell = new CompartmentFactory().createCompartment("cell");
		model.addCompartment(cell);
		model.addSpecies(new SpeciesFactory().createSpecies("glc", "cell"));
		model.addSpecies(new SpeciesFactory().createSpecies("g6p", "cell"));
		Reaction reaction = new ReactionFactory().createReaction("hexokinase",
				Collections.singleton("glc"), false, Collections.singleton("g6p"));
		model.addReaction(reaction);
		model.addRule(new RuleFactory().createCompartmentVolumeRule("2 * glc", cell.getSName()));
		assertFalse(reaction.getReversible().booleanValue());
		assertTrue(model.isValid());
		// No "nucleus" compartment exists in the model, so this rule is what makes isValid() fail.
		model.addRule(new RuleFactory().createCompartmentVolumeRule("1", "nucleus"));
		assertFalse(model.isValid());
	}
}
