/*
 * Checks SaveImage output by decoding each image with ImageIO and counting its red pixels and
 * their bounds in ink, which assertTrace builds on. The tests cover every output format, pen
 * thickness, scaling of extended points, records that fail to parse or have no strokes, state left
 * over between calls, AWT frames left open, and many instances converting at once.
 */
package norritia.webclient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.imageio.ImageIO;

import org.junit.Test;

public class SaveImageTest {
	private static final byte[] RECORD = Records.record(false, false, false, false);

	/**
	 * Decodes the image, checks its size, and finds its red ink.
	 * @return the number of red pixels, then their bounds: min x, min y, max x, max y
	 */
	private static int[] ink(byte[] image, int width, int height) throws IOException {
		assertNotNull(image);
		BufferedImage decoded = decode(image);
		assertEquals(width, decoded.getWidth());
		assertEquals(height, decoded.getHeight());
		// The count starts at zero and the bounds start inverted, so an image with no red keeps
		// count 0 and a max below its min.
		int[] ink = {0, width, height, -1, -1};
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int rgb = decoded.getRGB(x, y);
				// A pixel counts as ink when alpha exceeds 128, red exceeds 180, and green and
				// blue are both under 90. The wide margins also accept lossy JPEG colours.
				if (rgb >>> 24 > 128 && (rgb >> 16 & 0xFF) > 180 && (rgb >> 8 & 0xFF) < 90 && (rgb & 0xFF) < 90) {
					ink[0]++;
					ink[1] = Math.min(ink[1], x);
					ink[2] = Math.min(ink[2], y);
					ink[3] = Math.max(ink[3], x);
					ink[4] = Math.max(ink[4], y);
				}
			}
		}
		return ink;
	}

	/** The square outline, about 80 pixels a side on a 200 by 100 image, is drawn in red. */
	private static void assertTrace(byte[] image) throws IOException {
		int[] ink = ink(image, 200, 100);
		// The square's sides run from 10 to 90, 80 apart, so its red must span more than 70 pixels
		// on each axis.
		assertTrue("red pixels: " + ink[0], ink[0] > 300);
		assertTrue(Arrays.toString(ink), ink[3] - ink[1] > 70 && ink[4] - ink[2] > 70);
	}

	private static BufferedImage decode(byte[] image) throws IOException {
		return ImageIO.read(new ByteArrayInputStream(image));
	}

	@Test
	public void bmpDrawsTheTraceInBothStrokeLayouts() throws IOException {
		assertTrace(new SaveImage().getBMPImageBytes(RECORD, 200, 100));
		assertTrace(new SaveImage().getBMPImageBytes(Records.record(true, false, false, false), 200, 100));
	}

	@Test
	public void gifDrawsTheTrace() throws IOException {
		assertTrace(new SaveImage().getGifImageBytes(RECORD, 200, 100));
	}

	@Test
	public void jpegDrawsTheTraceAtTheAskedQuality() throws IOException {
		SaveImage saveImage = new SaveImage();
		byte[] fine = saveImage.getJpegImageBytes(RECORD, 200, 100, 95);
		assertTrace(fine);
		// Quality 95 must give more bytes than quality 10 for the same record.
		assertTrue(fine.length > saveImage.getJpegImageBytes(RECORD, 200, 100, 10).length);
	}

	@Test
	public void pngDrawsTheTraceOnATransparentOrWhiteBackground() throws IOException {
		byte[] transparent = new SaveImage().getPngImageBytes(RECORD, 200, 100, true);
		assertTrace(transparent);
		// The top-left corner lies outside the square and shows only the background: alpha 0 when
		// transparent, opaque white otherwise.
		assertEquals(0, decode(transparent).getRGB(0, 0) >>> 24);
		byte[] white = new SaveImage().getPngImageBytes(RECORD, 200, 100, false);
		assertTrace(white);
		assertEquals(0xFFFFFFFF, decode(white).getRGB(0, 0));
	}

	@Test
	public void aThickerPenGivesMoreInk() throws IOException {
		SaveImage saveImage = new SaveImage();
		int thin = ink(saveImage.getPngImageBytes(RECORD, 200, 100, true), 200, 100)[0];
		saveImage.setSignImageThickness((byte) 6);
		int thick = ink(saveImage.getPngImageBytes(RECORD, 200, 100, true), 200, 100)[0];
		assertTrue(thin + " then " + thick, thick > 2 * thin);
	}

	@Test
	public void extendedPointsAreScaledToTheirMaximumOrTheDeviceSize() throws IOException {
		int[] ext = ink(new SaveImage().getPngImageBytes(Records.record(false, false, true, false), 200, 200, true), 200, 200);
		// Extended points run from 100 to 900 against a maximum of 1000. Scaled to 200 pixels that
		// is about 160, so each span must exceed 140.
		assertTrue(Arrays.toString(ext), ext[3] - ext[1] > 140 && ext[4] - ext[2] > 140);
		int[] dev = ink(new SaveImage().getPngImageBytes(Records.record(false, false, true, true), 200, 200, true), 200, 200);
		// With DEVEXTENTS of 200 by 100, the square must come out about half as tall as it is
		// wide.
		float ratio = (float) (dev[4] - dev[2]) / (dev[3] - dev[1]);
		assertTrue(Arrays.toString(dev), dev[3] - dev[1] > 140 && ratio > 0.4f && ratio < 0.6f);
	}

	@Test
	public void aManagerIdDoesNotChangeTheImage() {
		assertArrayEquals(new SaveImage().getPngImageBytes(RECORD, 200, 100, true),
		new SaveImage().getPngImageBytes(Records.record(false, true, false, false), 200, 100, true));
	}

	@Test
	public void aRecordThatDoesNotParseGivesNull() {
		// Cut to 50 bytes, shorter than the 87-byte header, the record must give null.
		assertNull(new SaveImage().getBMPImageBytes(Arrays.copyOf(RECORD, 50), 200, 100));
	}

	@Test
	public void aRecordWithNoStrokesDrawsNothingAfterASignedOne() throws IOException {
		SaveImage saveImage = new SaveImage();
		assertTrace(saveImage.getBMPImageBytes(Records.record(false, false, true, false), 200, 100));
		byte[] noStrokes = RECORD.clone();
		// Zeroing the stroke length at offset 82 leaves no strokes. Drawn after an extended-points
		// record on the same instance, it must show no red.
		Arrays.fill(noStrokes, 82, 86, (byte) 0);
		assertEquals(0, ink(saveImage.getBMPImageBytes(noStrokes, 200, 100), 200, 100)[0]);
	}

	@Test
	public void bmpGifAndJpegReleaseTheirFrames() {
		SaveImage saveImage = new SaveImage();
		saveImage.getBMPImageBytes(RECORD, 200, 100);
		saveImage.getGifImageBytes(RECORD, 200, 100);
		saveImage.getJpegImageBytes(RECORD, 200, 100, 80);
		for (Frame frame : Frame.getFrames()) {
			assertFalse(frame.isDisplayable());
		}
	}

	@Test
	public void conversionsOnSeveralInstancesAtOnceKeepTheirOwnRecord() throws Exception {
		byte[][] records = {RECORD, Records.record(true, true, false, false)};
		// The references are drawn one at a time. Their widths of 200 and 201 mean a result taken
		// from the wrong record also fails on size.
		byte[][] images = {new SaveImage().getBMPImageBytes(records[0], 200, 100),
			new SaveImage().getBMPImageBytes(records[1], 201, 100)};
		ExecutorService pool = Executors.newFixedThreadPool(4);
		List<Future<byte[]>> results = new ArrayList<>();
		// 300 tasks on 4 threads alternate between the two records, each on a fresh SaveImage.
		// Result i must equal the reference for i modulo 2.
		for (int i = 0; i < 300; i++) {
			int n = i;
			byte[] record = records[n % 2];
			results.add(pool.submit(() -> new SaveImage().getBMPImageBytes(record, 200 + n % 2, 100)));
		}
		for (int i = 0; i < results.size(); i++) {
			assertArrayEquals(images[i % 2], results.get(i).get());
		}
		pool.shutdown();
	}
}
