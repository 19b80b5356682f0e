/*
 * Base for Nomenclature implementations in which both data-source methods throw RuntimeException
 * unless a subclass overrides them.
 */
package com.obvino.editor.model;

import java.util.Map;

public abstract class AbstractNomenclature implements Nomenclature {

    public Map getDBNomenclatures(String dsName) {
        throw new RuntimeException("Should only be used for editable nomenclatures");
    }
    public String getDsName() {
        throw new RuntimeException("Should only be used for editable nomenclatures");
    }

}
