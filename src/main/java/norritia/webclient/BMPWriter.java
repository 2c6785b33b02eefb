package norritia.webclient;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/**
 * Encodes an image as a BMP file and keeps the bytes until the next write on the same thread.
 */
class BMPWriter {
	/**
	 * One buffer per thread, so concurrent writes on other threads never replace this thread's
	 * bytes.
	 */
	private static final ThreadLocal<byte[]> bmpBytes = new ThreadLocal<>();

	static void write(Image image) throws IOException {
		ByteArrayOutputStream bas = new ByteArrayOutputStream();
		ImageIO.write(toRGB(image), "bmp", bas);
		bmpBytes.set(bas.toByteArray());
	}

	/**
	 * Null on a thread that has not called write yet.
	 */
	static byte[] getBMPBytes() {
		return bmpBytes.get();
	}

	/**
	 * Draws the image into an RGB BufferedImage, the form that the ImageIO writers take.
	 */
	static BufferedImage toRGB(Image image) {
		// The new RGB buffer starts black and has no alpha, so transparent source pixels come out
		// black.
		BufferedImage rgb = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = rgb.createGraphics();
		graphics.drawImage(image, 0, 0, null);
		graphics.dispose();
		return rgb;
	}

	/**
	 * Writes the image to the stream through the writer, with its parameters.
	 */
	static void write(Image image, ImageWriter writer, ImageWriteParam param, OutputStream out) throws IOException {
		ImageOutputStream ios = ImageIO.createImageOutputStream(out);
		writer.setOutput(ios);
		writer.write(null, new IIOImage(toRGB(image), null, null), param);
		// The writer is disposed here, so each call needs a fresh writer.
		writer.dispose();
		ios.close();
	}
}
