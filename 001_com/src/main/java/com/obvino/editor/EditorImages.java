/*
 * Holds shared image descriptors for the editor's icons, each resolved relative to this class's
 * package by ImageDescriptor.createFromFile when the class initializes. Callers turn descriptors
 * into images as needed; ActionSet, for example, swaps VIEW_MODE_IMAGE and EDIT_MODE_IMAGE on its
 * mode toggle.
 */
package com.obvino.editor;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

public class EditorImages
{
    public static final ImageDescriptor OUTLINE_IMAGE      = createDescriptor("icons/outline.gif"); //$NON-NLS-1$

    public static final ImageDescriptor OVERVIEW_IMAGE     = createDescriptor("icons/overview.gif"); //$NON-NLS-1$
    
    public static final ImageDescriptor VIEW_MODE_IMAGE    = createDescriptor("icons/view.gif");   //$NON-NLS-1$
    
    public static final ImageDescriptor EDIT_MODE_IMAGE    = createDescriptor("icons/edit.gif");   //$NON-NLS-1$
    
    public static final ImageDescriptor DNA_IMAGE          = createDescriptor("icons/dna.jpg");   //$NON-NLS-1$
    
    public static final ImageDescriptor GRIDMAP_MODE_IMAGE = createDescriptor("icons/grid.gif");   //$NON-NLS-1$
    
    public static final ImageDescriptor LABEL_IMAGE        = createDescriptor("icons/SimpleLabel.gif"); //$NON-NLS-1$

    /**
     * Unlike createDescriptor, this makes a new SWT Image, which its holder must dispose.
     */
    private static Image create(String filename)
    {
        return ImageDescriptor.createFromFile(EditorImages.class, filename).createImage();
    }

    private static ImageDescriptor createDescriptor(String filename)
    {
        return ImageDescriptor.createFromFile(EditorImages.class, filename);
    }
}
