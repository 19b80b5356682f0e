package uk.ac.ed.inf.metanalyse.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A gene of the model, regulating reactions. For each reaction it keeps the names of the agents
 * through which it regulates the reaction.
 */
public class Gene implements KnockoutNotifier {

    private String name;

    private Model parent;

    /**
     * Keys are listeners, values are lists of agent names. The map is null until the first
     * addListener.
     */
    Map reactions;

    public Gene(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setParent(Model parent) {
        this.parent = parent;
    }

    /**
     * A copy has the name only; Model.copy adds its reactions again.
     */
    public Gene copy() {
        // The parent is not copied either.
        return new Gene(name);
    }

    public void addListener(String name, KnockoutListener listener) {
        if (reactions == null)
            reactions = new HashMap();
        List agents = (List) reactions.get(listener);
        if (agents == null) {
            agents = new ArrayList();
            reactions.put(listener, agents);
        }
        // Duplicates are kept, so an agent added twice is listed twice.
        agents.add(name);
    }

    public void removeListener(KnockoutListener listener) {
        if (reactions != null)
            reactions.remove(listener);
    }
}
