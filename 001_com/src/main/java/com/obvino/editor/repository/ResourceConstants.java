/*
 * Holds, as string constants, the icon folder path and the icon file names for folders, files and
 * data sources.
 */
package com.obvino.editor.repository;

public class ResourceConstants {
    public static final String ICON_PATH = "icons/";

    public static final String FOLDER_ICON = "fldr_obj.gif";
    public static final String FILE_ICON = "file_obj.gif";
    public static final String DATASOURCE_ICON = "datasource.gif";
}
