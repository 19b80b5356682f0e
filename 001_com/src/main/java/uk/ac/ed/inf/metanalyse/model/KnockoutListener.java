package uk.ac.ed.inf.metanalyse.model;

/**
 * Told when a gene it depends on is knocked out.
 */
public interface KnockoutListener {

    /**
     * Returns true when the listener has no regulator left.
     */
    public boolean knockoutGene(String name);
}
