/*
 * The constructor only stores the image, quality and stream. Compress then encodes with the first
 * JPEG writer ImageIO finds and writes through BMPWriter, so Compress must come after
 * construction.
 */
package norritia.webclient;

import java.awt.Image;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;

/**
 * Writes an image to a stream as a JPEG at a quality from 0 to 100.
 */
class JpegEncoder {
	private Image image;

	private int quality;

	private OutputStream out;

	JpegEncoder(Image image, int quality, OutputStream out) {
		this.image = image;
		this.quality = quality;
		this.out = out;
	}

	void Compress() throws IOException {
		ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
		ImageWriteParam param = writer.getDefaultWriteParam();
		param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
		// Quality is mapped onto ImageIO's 0 to 1 scale, so 80 becomes 0.8. The explicit
		// compression mode set above is needed for this value to apply.
		param.setCompressionQuality(quality / 100f);
		BMPWriter.write(image, writer, param, out);
	}
}
