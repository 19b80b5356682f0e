/*
 * Composes an icon from a base image drawn unscaled at the origin and an overlay scaled to half
 * the given size, placed in the lower left corner.
 */
package com.obvino.editor.repository;

import org.eclipse.jface.resource.CompositeImageDescriptor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;

/**
 * An element's icon with another icon, shrunk to half size, drawn over its lower left corner.
 */
public class DataSourceImageDescriptor extends CompositeImageDescriptor {

	private ImageDescriptor base;

	private ImageDescriptor overlay;

	private Point size;

	public DataSourceImageDescriptor(ImageDescriptor base, ImageDescriptor overlay, Point size) {
		this.base = base;
		this.overlay = overlay;
		this.size = size;
	}

	protected void drawCompositeImage(int width, int height) {
		drawImage(base.getImageData(), 0, 0);
		// For a 16x16 size the overlay is scaled to 8x8 and drawn at y = 16 - 8 = 8, filling the
		// lower left quarter.
		ImageData overlayData = overlay.getImageData().scaledTo(width / 2, height / 2);
		drawImage(overlayData, 0, height - overlayData.height);
	}

	protected Point getSize() {
		// The size is fixed by the caller; the width and height passed to drawCompositeImage come
		// from it.
		return size;
	}
}
