package norritia.webclient;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Draws a signature record as BMP, GIF, JPEG and PNG, and zips it.
 * Usage: SaveImageExample record-file output-prefix
 */
public class SaveImageExample {

	public static void main(String[] args) throws IOException {
		if (args.length != 2) {
			System.out.println("usage: SaveImageExample record-file output-prefix");
			System.exit(1);
		}
		byte[] record = Files.readAllBytes(Paths.get(args[0]));
		SaveImage saveImage = new SaveImage();
		// Each image is 300 by 150 pixels; the JPEG one is at quality 80.
		write(args[1] + ".bmp", saveImage.getBMPImageBytes(record, 300, 150));
		write(args[1] + ".gif", saveImage.getGifImageBytes(record, 300, 150));
		write(args[1] + ".jpg", saveImage.getJpegImageBytes(record, 300, 150, 80));
		// PNG last: it switches this SaveImage to PNG drawing
		write(args[1] + ".png", saveImage.getPngImageBytes(record, 300, 150, true));
		// The zip holds the raw record, not any of the images.
		write(args[1] + ".zip", new NorritiaZIP().compress(record));
	}

	/**
	 * A null array means the record did not parse; the file is then skipped, not written empty.
	 */
	private static void write(String file, byte[] bytes) throws IOException {
		if (bytes == null) {
			System.out.println(file + ": not written, the record does not parse");
		} else {
			Files.write(Paths.get(file), bytes);
			System.out.println(file + ": " + bytes.length + " bytes");
		}
	}
}
