package Acme.JPM.Encoders;

import com.sun.jimi.core.Jimi;

import java.awt.Image;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/**
 * Stand-in for the GIF encoder of the ACME Java library, which no registry serves. It holds only
 * the members that this project calls and writes the GIF with the JDK's image I/O.
 */
public class GifEncoder {

	private Image image;

	private OutputStream out;

	public GifEncoder(Image image, OutputStream out) {
		this.image = image;
		this.out = out;
	}

	public void encode() throws IOException {
		ImageIO.write(Jimi.toBufferedImage(image), "gif", out);
	}
}
