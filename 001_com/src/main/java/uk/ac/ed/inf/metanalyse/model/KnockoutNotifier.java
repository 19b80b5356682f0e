package uk.ac.ed.inf.metanalyse.model;

/**
 * Keeps the listeners regulated by it, each under the name of the agent that regulates it.
 */
public interface KnockoutNotifier {

    /**
     * The same listener may be added under several names.
     */
    public void addListener(String name, KnockoutListener listener);

    public void removeListener(KnockoutListener listener);
}
