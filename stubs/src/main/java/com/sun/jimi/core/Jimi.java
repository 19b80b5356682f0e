package com.sun.jimi.core;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Stand-in for the image reader and writer of the Jimi library, which no registry serves. It
 * holds only the members that this project calls and works with the JDK's image I/O; the file
 * name's extension gives the written format.
 */
public class Jimi {

	public static Image getImage(String filename) throws IOException {
		return ImageIO.read(new File(filename));
	}

	public static void putImage(Image image, String filename) throws IOException {
		String format = filename.substring(filename.lastIndexOf('.') + 1).toLowerCase();
		if ("jpg".equals(format)) {
			format = "jpeg";
		}
		if (!ImageIO.write(toBufferedImage(image), format, new File(filename))) {
			throw new IOException("No writer for " + format);
		}
	}

	/**
	 * The image as an RGB buffered image, which every JDK writer takes.
	 */
	public static BufferedImage toBufferedImage(Image image) {
		BufferedImage rc = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_RGB);
		Graphics g = rc.getGraphics();
		g.drawImage(image, 0, 0, null);
		g.dispose();
		return rc;
	}
}
