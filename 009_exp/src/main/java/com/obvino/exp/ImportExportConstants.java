package com.obvino.exp;

/**
 * Defines constants for ImportExport feature
 */
public interface ImportExportConstants {
    /**
     * Plugins whose versions are recorded in, and compared against, the version info entry of an
     * archive.
     */
    public static final String[] PLUGINS_FOR_VERSIONING = new String[]
    { "com.obvino.editor.model", "com.obvino.exp" };
    /**
     * An entry whose name contains this base anywhere counts as version info, since the pattern
     * below wraps it in .* for the full-string match of String.matches.
     */
    public static final String VERSION_FNAME_BASE = "EPE_Version";
    /** pattern for File Zip Entry to see if it is Version Info File zip entry */
    public static final String EPE_VERSION_INFO_PATTERN = ".*"
            + VERSION_FNAME_BASE + ".*";

    /**
     * Matches any name that contains "feature" anywhere.
     */
    public static final String EPE_FEATURE_VERSION_PATTERN = ".*feature.*";
    /** Attribute name for Version of Data source in version info file */
    public static final String DB_VERSION = "DBVersion";

    // errors
    String ERR_MAP_NAME = "Map name is missing.";
    String ERR_MAP = "Error reading map information.";
    String ERR_REACTION = "Error reading reaction";
    String ERR_COMPOUND = "Error reading compound";
    String ERR_REACTION_OBJ = "Error creating reaction object";
    String ERR_COMPOUND_OBJ = "Error crearting compoud object";
    String ERR_FILE_FORMAT = "There might be an error in file format.";

    // informations
    String INFO_IMPORT_SUCC = "Files imported successfully.";
    String INFO_IMPORT_TITLE = "File import status";
}
