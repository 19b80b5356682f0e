/*
 * Looks up a replacement name for a child under an object type, lowercasing both names before
 * lookup. If the type or the child is not registered, the child name is returned unchanged.
 */
package com.obvino.common;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Category;

public class AliasesMapping {
    private static final Category log = Category
            .getInstance(AliasesMapping.class.getName());
    
    /**
     * Keys and inner keys must be stored in lower case, since getAlias lowercases its arguments
     * before every lookup.
     */
    private static Map baseName2AliasesMap = new HashMap();
    static {
        Map prAliases = new HashMap();
        // The two entries point at each other, so the alias of an alias returns the original name.
        prAliases.put("process arrow", "leg");
        prAliases.put("leg", "process arrow");
        baseName2AliasesMap.put("process", prAliases);
    }
    
    public static String getAlias(String objectTypeBaseName, String childBaseName) {
       if (!baseName2AliasesMap.containsKey(objectTypeBaseName.toLowerCase())) {
            log.debug("aliases for "+objectTypeBaseName+" isn't set");
            return childBaseName;
       }
       Map aliases = (Map)baseName2AliasesMap.get(objectTypeBaseName.toLowerCase());
       if (!aliases.containsKey(childBaseName.toLowerCase())) {
            log.debug("aliases for "+objectTypeBaseName+" doesn't contain "+childBaseName);
            return childBaseName;
       }
        return (String)aliases.get(childBaseName.toLowerCase());
    }
}
