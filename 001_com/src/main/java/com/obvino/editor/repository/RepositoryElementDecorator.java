/*
 * Decorates repository tree icons: a data source that reports itself invalid gets a broken-state
 * image, and a folder with at least one file gets a folder image with an overlay. Any other
 * element gets null, which tells JFace to leave the icon alone. Both images are made on first
 * need, kept in fields, shared by every matching element, and disposed in dispose.
 */
package com.obvino.editor.repository;

import com.obvino.dao2.entities.DAOException;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.internal.WorkbenchImages;

public class RepositoryElementDecorator implements ILabelDecorator {
	/**
	 * Built from the first invalid data source's image descriptor and then reused for every later
	 * invalid data source.
	 */
	Image brokenIcon=null;
	Image folderWithAttach=null;
	public RepositoryElementDecorator() {
		
	}

	@Override
	public Image decorateImage(Image image, Object element) {
		if ((element instanceof DataSourceElement) ){
			
			if (!((DataSourceElement)element).isValid()) {
				if (brokenIcon==null) { 
					ImageDescriptor rc=new DataSourceImageDescriptor(
							((DataSourceElement)element).getImageDescriptor(null), 
							WorkbenchImages.getImageDescriptor(ISharedImages.IMG_OBJS_ERROR_TSK), new Point(16, 16));
					brokenIcon=rc.createImage();
				}
				return brokenIcon;
			} 
		} else if (element instanceof FolderElement) {
			FolderElement folder=(FolderElement)element;
			try {
				// The folder's file list is read from its DAO each time the icon is drawn; an
				// empty list means no decoration.
				if (folder.getDao().getFolderFiles(folder.getDbId()).size()<=0)
					return null;
				if (folderWithAttach==null) { 
					ImageDescriptor rc=new DataSourceImageDescriptor(
							((FolderElement)element).getImageDescriptor(null), 
							WorkbenchImages.getImageDescriptor(ISharedImages.IMG_TOOL_COPY), new Point(16, 16));
					folderWithAttach=rc.createImage();
				}
				return folderWithAttach;
				
			} catch (DAOException e) {
				// On a DAO failure the trace is printed and control falls through to return null,
				// so the folder keeps its plain icon.
				e.printStackTrace();
			}
		}
		return null;
	}

	@Override
	public String decorateText(String text, Object element) {
		// Null means the label text is never changed.
		return null;
	}

	@Override
	public void addListener(ILabelProviderListener listener) {
		
	}

	@Override
	public void dispose() {
		// Either image may still be null if no matching element was ever drawn.
		if (brokenIcon!=null)
			brokenIcon.dispose();
		if (folderWithAttach!=null)
			folderWithAttach.dispose();
	}

	@Override
	public boolean isLabelProperty(Object element, String property) {
		return false;
	}

	@Override
	public void removeListener(ILabelProviderListener listener) {
	}

}
