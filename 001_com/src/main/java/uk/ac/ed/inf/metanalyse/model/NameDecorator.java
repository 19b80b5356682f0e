/*
 * Decorator reading and writing a String under one user-data key, the shared name key unless
 * another is given.
 */
package uk.ac.ed.inf.metanalyse.model;

import edu.uci.ics.jung.graph.decorators.Decorator;
import edu.uci.ics.jung.utils.UserData;
import edu.uci.ics.jung.utils.UserDataContainer;
import edu.uci.ics.jung.utils.UserDataContainer.CopyAction;

public class NameDecorator extends Decorator {

    public static final String NAME_KEY = "uk.ac.ed.inf.metanalyser.Name";

    public NameDecorator(Object key, CopyAction action) {
        super(key, action);
    }

    /**
     * Uses the SHARED copy action, so copies of an element keep the same string object.
     */
    public NameDecorator(Object key) {
        super(key, UserData.SHARED);
    }

    public NameDecorator() {
        super(NAME_KEY, UserData.SHARED);
    }

    public String getValue(UserDataContainer udc) {
        return (String) udc.getUserDatum(getKey());
    }

    public void setValue(String value, UserDataContainer udc) {
        udc.setUserDatum(getKey(), value, getCopyAction());
    }
}
