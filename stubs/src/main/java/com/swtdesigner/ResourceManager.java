package com.swtdesigner;

import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Stand-in for the resource manager of a GUI designer tool, which no registry serves. It holds
 * only the members that this project calls.
 */
public class ResourceManager {

	/**
	 * Returns the descriptor of an image stored beside the given class.
	 */
	public static ImageDescriptor getImageDescriptor(Class clazz, String path) {
		return ImageDescriptor.createFromFile(clazz, path);
	}

	/**
	 * Frees the cached resources. Descriptors hold no system resources, so there is nothing to
	 * free here.
	 */
	public static void dispose() {
	}
}
