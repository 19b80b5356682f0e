/*
 * Plugin names, file name base and regex patterns used to record version info, plus a database
 * version key.
 */
package com.obvino.exp;

public interface Constants
{

    
    public String[] PLUGINS_FOR_VERSIONING =
    { "com.obvino.editor.model", "com.obvino.exp" };

    public String VERSION_FNAME_BASE = "EPE_Version";

    public String EPE_VERSION_INFO_PATTERN = ".*EPE_Version.*";

    public String EPE_FEATURE_VERSION_PATTERN = ".*feature.*";

    public String DB_VERSION = "DBVersion";
}
