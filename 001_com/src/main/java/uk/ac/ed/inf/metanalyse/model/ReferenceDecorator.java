/*
 * Decorator storing a reference to another graph element under one user-data key, REF_KEY unless
 * another is given, such as Reaction.revR.
 */
package uk.ac.ed.inf.metanalyse.model;

import edu.uci.ics.jung.graph.decorators.Decorator;
import edu.uci.ics.jung.graph.impl.AbstractElement;
import edu.uci.ics.jung.utils.UserData;
import edu.uci.ics.jung.utils.UserDataContainer;
import edu.uci.ics.jung.utils.UserDataContainer.CopyAction;

public class ReferenceDecorator extends Decorator {

    public static final String REF_KEY = "uk.ac.ed.inf.metanalyse.REFERENCE";

    public ReferenceDecorator(Object key, CopyAction action) {
        super(key, action);
    }

    /**
     * With the SHARED copy action, a copied element points to the same referenced element as the
     * original.
     */
    public ReferenceDecorator(Object key) {
        super(key, UserData.SHARED);
    }

    public ReferenceDecorator() {
        super(REF_KEY, UserData.SHARED);
    }

    public AbstractElement getValue(UserDataContainer udc) {
        return (AbstractElement) udc.getUserDatum(getKey());
    }

    public void setValue(AbstractElement value, UserDataContainer udc) {
        udc.setUserDatum(getKey(), value, getCopyAction());
    }
    
}
