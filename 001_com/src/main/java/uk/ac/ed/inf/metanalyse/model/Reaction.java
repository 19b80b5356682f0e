/*
 * Reaction vertex that tracks the regulators keeping it active, as a map from name to the
 * KnockoutNotifier it is registered with. knockoutGene removes one name and reports true once none
 * remain. For example, with regulators g1 and g2, knocking out g1 returns false and then g2
 * returns true. The string constants are user-data keys for the reaction's attributes.
 */
package uk.ac.ed.inf.metanalyse.model;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Reaction extends ModelVertex implements KnockoutListener {

    public static final String GENE_ASSOCIATION = "uk.ac.ed.inf.metanalyse.geneAssociation";

    public static final String PROTEIN_CLASS = "uk.ac.ed.inf.metanalyse.proteinClass";

    public static final String SUB_SYSTEM = "uk.ac.ed.inf.metanalyse.subSystem";

    public static final String EQUATION = "uk.ac.ed.inf.metanalyse.equation";

    public static final String OFFICIAL_NAME = "uk.ac.ed.inf.metanalyse.officialName";

    public static final String ALIAS = "uk.ac.ed.inf.metanalyse.alias";

    public static final String ABBREVIATION = "uk.ac.ed.inf.metanalyse.abbreviation";

    public static final String REVERSE_REACTION = "uk.ac.ed.inf.metanalyse.RevReaction";
    
    public static final Model.VertexType type = Model.VertexType.REACTION;
    /**
     * Holds a reference to another graph element under REVERSE_REACTION.
     */
    public static ReferenceDecorator revR = new ReferenceDecorator(REVERSE_REACTION);
    private Map regulators;
    
    

    Model parent;

    /**
     * Runs again on a copied vertex, so the copy starts with an empty regulator map rather than
     * sharing the original's.
     */
    protected void initialize() {
        super.initialize();
        regulators=new HashMap();
    }

    /**
     * Returns true whenever the map is empty afterwards, including when the name was never
     * registered.
     */
    public boolean knockoutGene(String name)
    {
        regulators.remove(name);
        if(regulators.isEmpty())
            return true;
        else
            return false;
    }
    
    /**
     * Registers this reaction with the notifier before recording it; a name added twice keeps only
     * the latest notifier, and the result is always true.
     */
    public boolean addRegulator(String name, KnockoutNotifier ntf)
    {
        ntf.addListener(name, this);
        regulators.put(name, ntf);
        return true;
    }
    
    /**
     * Unsubscribes from every non-null notifier, so later knockouts no longer reach this reaction.
     */
    public void removeRegulators()
    {
        for(Iterator iter=regulators.entrySet().iterator(); iter.hasNext();)
        {
            Map.Entry enm=(Map.Entry)iter.next();
            KnockoutNotifier knf=(KnockoutNotifier) enm.getValue();
            if(knf!=null)
                knf.removeListener(this);
        }
    }
    public Model.VertexType getType() {
        return type;
    }

}
