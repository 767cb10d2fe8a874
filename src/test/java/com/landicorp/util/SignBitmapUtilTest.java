/*
 * Checks SignBitmapUtil's one-bit BMP output byte by byte, its scaling of a wide image, and the
 * JBigCompress round trip into the print file, along with inputs that make generatePrintImage
 * return false.
 */
package com.landicorp.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SignBitmapUtilTest {

	/** 10 x 2: row 0 has black at x 0 and 9 and dark gray (50) at x 1; row 1 is white but light gray (200) at x 8. */
	private static Bitmap knownBitmap() {
		Bitmap b = Bitmap.createBitmap(10, 2, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.WHITE);
		b.setPixel(0, 0, Color.BLACK);
		b.setPixel(1, 0, Color.rgb(50, 50, 50));
		b.setPixel(9, 0, Color.BLACK);
		b.setPixel(8, 1, Color.rgb(200, 200, 200));
		return b;
	}

	/**
	 * Reads four bytes at off as a little-endian int, the order BMP headers use: bytes 3E 00 00 00
	 * give 62.
	 */
	private static int le32(byte[] b, int off) {
		return (b[off] & 0xff) | (b[off + 1] & 0xff) << 8 | (b[off + 2] & 0xff) << 16 | (b[off + 3] & 0xff) << 24;
	}

	private static void assertHeader(byte[] bmp, int w, int h, int stride) {
		assertEquals('B', bmp[0]);
		assertEquals('M', bmp[1]);
		assertEquals(62 + stride * h, le32(bmp, 2));
		// The pixel data starts at 62: a 14-byte file header, a 40-byte info header and two 4-byte
		// palette entries.
		assertEquals(62, le32(bmp, 10));
		assertEquals(40, le32(bmp, 14));
		assertEquals(w, le32(bmp, 18));
		assertEquals(h, le32(bmp, 22));
		assertEquals(0x00010001, le32(bmp, 26)); // 1 plane, 1 bit per pixel
		assertEquals(stride * h, le32(bmp, 34));
		assertEquals(2, le32(bmp, 50));
		assertEquals(62 + stride * h, bmp.length);
	}

	@Test
	public void convertersPackKnownPixels() {
		// Row 0 packs x 0 to 7 into byte 0, high bit first: black and dark gray at x 0 and 1 give
		// 0xC0, and black at x 9 gives 0x40; 10 bits need 2 bytes, padded to a 4-byte stride.
		byte[] top = {(byte) 0xc0, 0x40, 0, 0};
		// Light gray at x 8 counts as white, so row 1 is all zero.
		byte[] bottom = {0, 0, 0, 0};

		byte[] bmp2 = SignBitmapUtil.convert2BitBmp(knownBitmap()).toByteArray();
		assertHeader(bmp2, 10, 2, 4);
		// palette: 0 white, 1 black; rows bottom-up
		assertArrayEquals(new byte[] {-1, -1, -1, 0, 0, 0, 0, 0}, Arrays.copyOfRange(bmp2, 54, 62));
		// Bottom-up order puts row 1 first, at 62, and row 0 next, at 66.
		assertArrayEquals(bottom, Arrays.copyOfRange(bmp2, 62, 66));
		assertArrayEquals(top, Arrays.copyOfRange(bmp2, 66, 70));

		byte[] bmp1 = SignBitmapUtil.convert1BitBmp(knownBitmap()).toByteArray();
		assertHeader(bmp1, 10, 2, 4);
		// the one-bit method writes the same: palette 0 white, 1 black; rows bottom-up
		assertArrayEquals(new byte[] {-1, -1, -1, 0, 0, 0, 0, 0}, Arrays.copyOfRange(bmp1, 54, 62));
		assertArrayEquals(bottom, Arrays.copyOfRange(bmp1, 62, 66));
		assertArrayEquals(top, Arrays.copyOfRange(bmp1, 66, 70));
	}

	@Test
	public void convert2BitBmpScalesWideBitmapTo384() {
		Bitmap wide = Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888);
		wide.eraseColor(Color.BLACK);
		// The 800 by 400 image is scaled to 384 wide with its 2:1 ratio kept, so it is 192 high.
		byte[] bmp = SignBitmapUtil.convert2BitBmp(wide).toByteArray();
		// 384 bits fill each 48-byte row with no padding: every byte is black
		assertHeader(bmp, 384, 192, 48);
		byte[] black = new byte[48 * 192];
		Arrays.fill(black, (byte) 0xff);
		assertArrayEquals(black, Arrays.copyOfRange(bmp, 62, bmp.length));
	}

	@Test
	public void compressedImageDecodesToPrintFile() throws Exception {
		// After initImagePath the output file's directory exists; the file is deleted so the final
		// read sees only what generatePrintImage writes.
		SignBitmapUtil.initImagePath(RuntimeEnvironment.getApplication());
		File out = new File(SignBitmapUtil.getImagePath());
		assertTrue(out.getParentFile().isDirectory());
		out.delete();

		byte[] bmp = SignBitmapUtil.convert2BitBmp(knownBitmap()).toByteArray();
		byte[] bie = JBigCompress.compress(bmp);
		// a BIE starts with its 20-byte header: width 10 and height 2, big-endian, at 4 and 8
		assertEquals(10, bie[7]);
		assertEquals(2, bie[11]);
		assertTrue(SignBitmapUtil.generatePrintImage(Base64.encodeToString(bie, Base64.DEFAULT)));
		// Decoding gives back exactly the BMP that was compressed.
		assertArrayEquals(bmp, Files.readAllBytes(out.toPath()));
	}

	@Test
	public void dataThatIsNotABieGivesFalse() throws Exception {
		SignBitmapUtil.initImagePath(RuntimeEnvironment.getApplication());
		File out = new File(SignBitmapUtil.getImagePath());
		out.delete();
		byte[] bie = JBigCompress.compress(SignBitmapUtil.convert2BitBmp(knownBitmap()).toByteArray());

		assertFalse(SignBitmapUtil.generatePrintImage(Base64.encodeToString("not a JBIG image".getBytes(), Base64.DEFAULT)));
		// A BIE with its last two bytes cut off fails to decompress as well.
		assertFalse(JBigCompress.decompress(Arrays.copyOf(bie, bie.length - 2), out.getPath()));
		assertFalse(SignBitmapUtil.generatePrintImage(null));
		// None of the three failures leaves a file at the output path.
		assertFalse(out.exists());
	}
}
