/*
 * Encodes the image as a GIF as soon as it is constructed: the first GIF writer ImageIO finds
 * writes it to the stream through BMPWriter.
 */
package norritia.webclient;

import java.awt.Image;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;

/**
 * Writes an image to a stream as a GIF, interlaced or not.
 */
class ImageToGif {

	ImageToGif(Image image, OutputStream out, boolean interlace) throws IOException {
		ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
		ImageWriteParam param = writer.getDefaultWriteParam();
		// In ImageIO's GIF writer, progressive mode is what turns interlacing on or off.
		param.setProgressiveMode(interlace ? ImageWriteParam.MODE_DEFAULT : ImageWriteParam.MODE_DISABLED);
		BMPWriter.write(image, writer, param, out);
	}
}
