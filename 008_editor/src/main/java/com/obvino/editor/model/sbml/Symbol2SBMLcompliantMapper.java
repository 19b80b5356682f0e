/*
 * Maps single characters (Greek capital and small letters, their tonos and dialytika forms, and a
 * few punctuation and bracket marks) to ASCII tokens made only of letters and underscores.
 * Substituting these values for their keys therefore leaves text free of those characters.
 * getMapper is the only entry point, and it returns a modifiable HashMap keyed by one-character
 * strings.
 */
package com.obvino.editor.model.sbml;

import java.util.HashMap;
import java.util.Map;

public class Symbol2SBMLcompliantMapper {
    /**
     * getMapper reads this as a ready-made table: when it holds a map, that same instance goes to
     * every caller and nothing is built.
     */
    private static Map<String, String> map;
    
    /**
     * Fills a HashMap with fixed pairs and returns it. Lookups need the exact one-character
     * string: for example get("+") yields "_plus", while a character with no entry, such as "*",
     * yields null from get.
     */
    public static Map<String, String> getMapper(){  
        
        // When this returns early, every caller shares one instance, so a change one caller makes
        // would be visible to the others.
        if(map != null) return map;
                        
        // a new local map is built on every call; the static field stays unset
        Map<String, String> map = new HashMap<String, String>();
              
        // Capital letters come first, then their dialytika and tonos forms. Every value starts
        // with an underscore, so the token never merges with a letter written before it.
        map.put("\u0391", "_GREEK_CAPITAL_ALPHA");
        map.put("\u0392", "_GREEK_CAPITAL_BETA");
        map.put("\u0393", "_GREEK_CAPITAL_GAMMA");
        map.put("\u0394", "_GREEK_CAPITAL_DELTA");
        map.put("\u0395", "_GREEK_CAPITAL_EPSILON");
        map.put("\u0396", "_GREEK_CAPITAL_ZETA");
        map.put("\u0397", "_GREEK_CAPITAL_ETA");
        map.put("\u0398", "_GREEK_CAPITAL_THETA");
        map.put("\u0399", "_GREEK_CAPITAL_IOTA");
        map.put("\u039a", "_GREEK_CAPITAL_KAPPA");
        map.put("\u039b", "_GREEK_CAPITAL_LAMDA");
        map.put("\u039c", "_GREEK_CAPITAL_MU");
        map.put("\u039d", "_GREEK_CAPITAL_NU");
        map.put("\u039e", "_GREEK_CAPITAL_XI");
        map.put("\u039f", "_GREEK_CAPITAL_OMICRON");
        map.put("\u03a0", "_GREEK_CAPITAL_PI");
        map.put("\u03a1", "_GREEK_CAPITAL_RHO");
        map.put("\u03a3", "_GREEK_CAPITAL_SIGMA");
        map.put("\u03a4", "_GREEK_CAPITAL_TAU");
        map.put("\u03a5", "_GREEK_CAPITAL_UPSILON");
        map.put("\u03a6", "_GREEK_CAPITAL_PHI");
        map.put("\u03a7", "_GREEK_CAPITAL_CHI");
        map.put("\u03a8", "_GREEK_CAPITAL_PSI");
        map.put("\u03a9", "_GREEK_CAPITAL_OMEGA");  
        map.put("\u03aa", "_GREEK_CAPITAL_IOTA_WITH_DIALYTIKA");
        map.put("\u03ab", "_GREEK_CAPITAL_UPSILON_WITH_DIALYTIKA");
        map.put("\u0386", "_GREEK_CAPITAL_ALPHA_WITH_TONOS");
        map.put("\u0388", "_GREEK_CAPITAL_EPSILON_WITH_TONOS");
        map.put("\u0389", "_GREEK_CAPITAL_ETA_WITH_TONOS");
        map.put("\u038a", "_GREEK_CAPITAL_IOTA_WITH_TONOS");
        map.put("\u038c", "_GREEK_CAPITAL_OMICRON_WITH_TONOS");
        map.put("\u038e", "_GREEK_CAPITAL_UPSILON_WITH_TONOS");
        map.put("\u038f", "_GREEK_CAPITAL_OMEGA_WITH_TONOS");
        map.put("\u0385", "_GREEK_DIALYTIKA_TONOS");
        
        // Final sigma gets its own token, separate from the ordinary small sigma, so the two stay
        // distinguishable after substitution.
        map.put("\u03b1", "_GREEK_SMALL_ALPHA");
        map.put("\u03b2", "_GREEK_SMALL_BETA");
        map.put("\u03b3", "_GREEK_SMALL_GAMMA");
        map.put("\u03b4", "_GREEK_SMALL_DELTA");
        map.put("\u03b5", "_GREEK_SMALL_EPSILON");
        map.put("\u03b6", "_GREEK_SMALL_ZETA");
        map.put("\u03b7", "_GREEK_SMALL_ETA");
        map.put("\u03b8", "_GREEK_SMALL_THETA");
        map.put("\u03b9", "_GREEK_SMALL_IOTA");
        map.put("\u03ba", "_GREEK_SMALL_KAPPA");
        map.put("\u03bb", "_GREEK_SMALL_LAMDA");
        map.put("\u03bc", "_GREEK_SMALL_MU");
        map.put("\u03bd", "_GREEK_SMALL_NU");
        map.put("\u03be", "_GREEK_SMALL_XI");
        map.put("\u03bf", "_GREEK_SMALL_OMICRON");
        map.put("\u03c0", "_GREEK_SMALL_PI");
        map.put("\u03c1", "_GREEK_SMALL_RHO");
        map.put("\u03c3", "_GREEK_SMALL_SIGMA");
        map.put("\u03ac", "_GREEK_SMALL_ALPHA_WITH_TONOS");
        map.put("\u03ad", "_GREEK_SMALL_EPSILON_WITH_TONOS");
        map.put("\u03ae", "_GREEK_SMALL_ETA_WITH_TONOS");
        map.put("\u0390", "_GREEK_SMALL_IOTA_WITH_DIALYTIKA_AND_TONOS");
        map.put("\u03af", "_GREEK_SMALL_IOTA_WITH_TONOS");
        map.put("\u03cc", "_GREEK_SMALL_OMICRON_WITH_TONOS");
        map.put("\u03cd", "_GREEK_SMALL_UPSILON_WITH_TONOS");
        map.put("\u03b0", "_GREEK_SMALL_UPSILON_WITH_DIALYTIKA_AND_TONOS");
        map.put("\u03ce", "_GREEK_SMALL_OMEGA_WITH_TONOS");
        map.put("\u03c2", "_GREEK_SMALL_FINAL_SIGMA");
        map.put("\u03c4", "_GREEK_SMALL_TAU");
        map.put("\u03c5", "_GREEK_SMALL_UPSILON");
        map.put("\u03c6", "_GREEK_SMALL_PHI");
        map.put("\u03c7", "_GREEK_SMALL_CHI");
        map.put("\u03c8", "_GREEK_SMALL_PSI");
        map.put("\u03c9", "_GREEK_SMALL_OMEGA");  
        map.put("\u03ca", "_GREEK_SMALL_IOTA_WITH_DIALYTIKA");
        map.put("\u03cb", "_GREEK_SMALL_UPSILON_WITH_DIALYTIKA");
        
        // Most punctuation tokens have an underscore on both sides, but "+" maps to "_plus", which
        // has only a leading one.
        map.put("+", "_plus");
        map.put("-", "_minus_");
        map.put("/", "_slash_");        
        map.put("[", "_LSB_");
        map.put("]", "_RSB_");
        map.put("(", "_LP_");
        map.put(")", "_RP_");
        map.put("{", "_LCB_");
        map.put("}", "_RCB_");
        map.put(":", "_COLON_");
        map.put("@", "_AT_");
                
        // The map is built fresh here, so changes a caller makes to it reach no other caller.
        return map;
    }

}
