/*
 * Keeps the AbstractMapItem given to its constructor; getProperties builds a new HashMap holding
 * one fixed entry on each call, without reading that item.
 */
package com.obvino.editor.model.bnii;

import com.obvino.editor.model.AbstractMapItem;

import java.util.HashMap;
import java.util.Map;

public class BaseMapItemWrapper {
    AbstractMapItem item;
    public BaseMapItemWrapper() {
    }
    public BaseMapItemWrapper(AbstractMapItem item){
        this.item=item;
    }
    public Map getProperties(){
        Map rc=new HashMap();
        rc.put("qqq", "www");
        return rc;
    }
}
