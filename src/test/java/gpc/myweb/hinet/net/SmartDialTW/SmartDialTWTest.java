/*
 * Calls SmartDialTW's static helpers directly: the file writer and reader make a round trip
 * through a JUnit TemporaryFolder, and getCharset is fed byte arrays with and without a byte order
 * mark.
 */
package gpc.myweb.hinet.net.SmartDialTW;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The native library "PopupVideo" through SmartDialTW, loaded in the sandbox as on a device. */
@RunWith(RobolectricTestRunner.class)
public class SmartDialTWTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void writtenFileReadsBackWholeAndMissingFileReadsNull() throws Exception {
		String path = new File(folder.getRoot(), "favor").getPath();
		// The longer first write makes the later assertion fail if the second write left old bytes
		// after the new text.
		SmartDialTW.fWrite(path, "old contents that are longer", 0);
		// The non-ASCII name checks that the round trip keeps multi-byte characters.
		String text = "/sdcard/a.mp4\n/sdcard/影片.mkv\n";
		SmartDialTW.fWrite(path, text, 0);
		assertEquals(text, SmartDialTW.fRead(path));
		// A path that was never written reads as null, not as an empty string.
		assertNull(SmartDialTW.fRead(new File(folder.getRoot(), "none").getPath()));
	}

	@Test
	public void charsetFromByteOrderMarkOrValidUtf8() {
		byte[] bom = {(byte) 0xEF, (byte) 0xBB, (byte) 0xBF, 'a'};
		// Offset 0 and the full length make getCharset inspect the whole array.
		assertEquals("UTF-8", SmartDialTW.getCharset(bom, 0, bom.length));
		byte[] le = {(byte) 0xFF, (byte) 0xFE, 'a', 0};
		assertEquals("UTF-16LE", SmartDialTW.getCharset(le, 0, le.length));
		byte[] utf8 = "字幕 subtitle".getBytes(StandardCharsets.UTF_8);
		assertEquals("UTF-8", SmartDialTW.getCharset(utf8, 0, utf8.length));
		// BIG5 bytes are not valid UTF-8: the caller takes "" as BIG5
		byte[] big5 = {(byte) 0xA6, (byte) 0x72, (byte) 0xB9, (byte) 0xF5};
		assertEquals("", SmartDialTW.getCharset(big5, 0, big5.length));
	}
}
