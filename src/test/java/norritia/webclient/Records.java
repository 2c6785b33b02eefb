package norritia.webclient;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Builds signature records in the layout that SaveImage reads, for the tests: a red square
 * outline from (10,10) to (90,90), then, after a pen lift, a diagonal inside it.
 */
class Records {
	/**
	 * Each row is x, y, pen: 1 down, 0 up. The row (10,10,0) lifts the pen between the square and
	 * the diagonal.
	 */
	private static final int[][] TRACE = {{10, 10, 1}, {90, 10, 1}, {90, 90, 1}, {10, 90, 1}, {10, 10, 1},
		{10, 10, 0}, {30, 30, 1}, {70, 70, 1}};

	/**
	 * @param words x and time as words (Trace_Info 0) instead of bytes (Trace_Info 3)
	 * @param managerId with a 16-byte manager id
	 * @param ext with extended points, on MaxX = MaxY = 1000
	 * @param dev with DEVEXTENTS too, a device of 200 by 100
	 */
	static byte[] record(boolean words, boolean managerId, boolean ext, boolean dev) {
		// Sized for the word layout, 7 bytes a point; the byte layout takes 4, and position()
		// counts only what was written.
		ByteBuffer strokes = buffer(TRACE.length * 7);
		for (int[] p : TRACE) {
			if (words) {
				strokes.putShort((short) p[0]).put((byte) p[1]).put(new byte[]{5, 0, 0, pen(p)});
			} else {
				strokes.put((byte) p[0]).put((byte) p[1]).put((byte) 5).put(pen(p));
			}
		}
		ByteBuffer head = buffer(87);
		head.put(0, (byte) 2).put(1, (byte) 255).putShort(7, (short) 10).put(9, (byte) 10);
		// Stroke length minus one goes at bytes 82 to 85, then the layout code: 0 for words, 3 for
		// bytes.
		head.putInt(82, strokes.position() - 1).put(86, (byte) (words ? 0 : 3));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(head.array(), 0, 87);
		out.write(strokes.array(), 0, strokes.position());
		if (managerId) {
			out.write(new byte[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16}, 0, 16);
		}
		out.write(0);
		// Text fields in UTF-16LE, separated by backspace characters.
		out.writeBytes("Ann\bClerk\bAcme\bRoad\bok\bpw\b1.0~pad".getBytes(StandardCharsets.UTF_16LE));
		if (ext) {
			// Header 37, 8 bytes a point, a 4-byte zero, and 31 for DEVEXTENTS: 11 name bytes, a
			// 4-byte length, two 8-byte doubles.
			ByteBuffer block = buffer(37 + TRACE.length * 8 + 4 + 31);
			// The length counts header and points only: 37 + 8 * 8 = 101.
			block.putInt(37 + TRACE.length * 8).putInt(1000).putInt(1000).putInt(0);
			block.putInt(0).putInt(0).putInt(0).putInt(0).putInt(0).put((byte) 0x1C);
			for (int i = 0; i < TRACE.length; i++) {
				// Points are scaled by 10, so the square spans 100 to 900 of the 1000 units.
				block.putShort((short) (TRACE[i][0] * 10)).putShort((short) (TRACE[i][1] * 10));
				block.put((byte) 5).put(pen(TRACE[i])).put((byte) 100).put((byte) i);
			}
			block.putInt(0);
			if (dev) {
				block.put("DEVEXTENTS\0".getBytes(StandardCharsets.US_ASCII)).putInt(16).putDouble(200).putDouble(100);
			}
			out.writeBytes("\b\0EXTPOINTS\0".getBytes(StandardCharsets.US_ASCII));
			out.write(block.array(), 0, block.position());
		}
		return out.toByteArray();
	}

	private static byte pen(int[] point) {
		// Pen byte 0 for down, 200 for up.
		return (byte) (point[2] == 1 ? 0 : 200);
	}

	private static ByteBuffer buffer(int size) {
		// Every multi-byte field of the record is little-endian.
		return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
	}
}
