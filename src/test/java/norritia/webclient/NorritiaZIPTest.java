/*
 * Round-trips one test record through NorritiaZIP compress and decompress.
 */
package norritia.webclient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NorritiaZIPTest {

	@Test
	public void decompressGivesBackWhatCompressZipped() {
		byte[] record = Records.record(false, false, false, false);
		NorritiaZIP zip = new NorritiaZIP();
		byte[] zipped = zip.compress(record);
		// The output starts with 'P', the first byte of a ZIP signature. Decompressing data that
		// was never zipped gives an empty array.
		assertEquals('P', zipped[0]);
		assertArrayEquals(record, zip.decompress(zipped));
		assertEquals(0, zip.decompress(record).length);
	}
}
