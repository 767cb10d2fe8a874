/*
 * Builds 1-bit-per-pixel Windows BMP images in memory from Android bitmaps, and manages a folder
 * path for a signature image. convert2BitBmp first shrinks any bitmap wider than 384 pixels. Then,
 * like convert1BitBmp, it writes a 14-byte file header, a 40-byte info header and a two-entry
 * palette, and packs the pixels eight per byte through getPixel, with rows bottom-up and padded to
 * four bytes. initImagePath must run before getImagePath for the path to hold a real folder.
 * generatePrintImage Base64-decodes its input and passes the bytes and that path to
 * JBigCompress.decompress.
 */
package com.landicorp.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class SignBitmapUtil {
	private static final String TAG = "SignBitmapUtil";
	/**
	 * Set by initImageFolder on the first initImagePath call and kept for the rest of the process;
	 * getImagePath builds on it.
	 */
	private static String imageFolder;

	private SignBitmapUtil() {
	}

	/**
	 * 初始化目录
	 * 
	 * @param context
	 */
	public static void initImagePath(Context context) {
		// Only the first call derives the folder; later calls reuse it even with a different
		// context, and only recreate the directory if it is missing.
		if (imageFolder == null) {
			initImageFolder(context);
		}
		// create image dir
		File dir = new File(imageFolder);
		if (!dir.exists()) {
			// mkdir creates only the last path level, so /tmp must already exist; its boolean
			// result is not checked.
			dir.mkdir();
		}

	}

	private static void initImageFolder(Context context) {
		// Example: package com.example.pos gives /tmp/posSignImage.
		imageFolder = "/tmp/" + getApplicationName(context) + "SignImage";
	}

	private static String getApplicationName(Context context) {
		String name = context.getPackageName();
		// split takes a regex, so the dot is escaped; the last segment is kept, e.g. "pos" from
		// com.example.pos.
		String[] packageStructure = name.split("\\.");
		if (packageStructure != null && packageStructure.length > 0) {
			return packageStructure[packageStructure.length - 1];
		}
		return null;
	}

	/**
	 * Before initImagePath has run, imageFolder is null and this gives "null/name.bmp".
	 */
	public static String getImagePath() {
		return imageFolder + "/name.bmp";
	}

	public static boolean generatePrintImage(String imgBuf) {
		// 此处需要把image buf通过base64解码为byte[]
		String imageByteBuf = imgBuf;
		// A null input returns false before any decoding, while malformed Base64 makes
		// Base64.decode throw IllegalArgumentException instead of returning false.
		if (imageByteBuf == null) {
			return false;
		}
		byte[] imageBuf = Base64.decode(imageByteBuf, Base64.DEFAULT);

		// The result is whatever JBigCompress.decompress reports for the path from getImagePath,
		// so initImagePath should have run first.
		return JBigCompress.decompress(imageBuf, getImagePath());
	}

	/**
	 * 二值化 bitmap --> bytearrayoutputstream 宽度能被4整除
	 * 
	 * @param data
	 * @return outputstream
	 */
	public static ByteArrayOutputStream convert2BitBmp(Bitmap data) {
		// A null bitmap throws; null as a return value only signals a failed write in the catch
		// below.
		if (data == null) {
			throw new IllegalArgumentException();
		}
		LogS.d(TAG, "bitmap.getConfig():" + data.getConfig());
		LogS.d(TAG, "bitmap.getWidth():" + data.getWidth());
		LogS.d(TAG, "bitmap.getHeight():" + data.getHeight());

		// Bitmaps wider than 384 pixels are scaled to exactly 384 wide, keeping the aspect ratio;
		// e.g. 768x500 gives height 500*384/768 = 250 and scale factors 0.5 and 0.5. The integer
		// division truncates the height, and the filtered copy replaces data for the rest of the
		// method.
		if (data.getWidth() > 384) {
			int targetWidth = 384;
			int targetHeight = data.getHeight() * targetWidth / data.getWidth();
			float scaleWidth = ((float) targetWidth) / data.getWidth();
			float scaleHeight = ((float) targetHeight) / data.getHeight();
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);
			data = Bitmap.createBitmap(data, 0, 0, data.getWidth(),
					data.getHeight(), matrix, true);
		}

		LogS.d(TAG, "bitmap.getConfig():" + data.getConfig());
		LogS.d(TAG, "bitmap.getWidth():" + data.getWidth());
		LogS.d(TAG, "bitmap.getHeight():" + data.getHeight());

		int biBitCount = 1;
		int nBmpWidth = data.getWidth(); // 图像宽 ,必须是4的倍数，此处保证不是
		int nBmpHeight = data.getHeight(); // 图像高

		int nHeadTail = 0; // 需要加的边长
		// Each BMP row must be a multiple of 4 bytes, i.e. 32 one-bit pixels; e.g. width 100
		// leaves 100 % 32 = 4, so 28 pad pixels make wid 128, which is 16 bytes per row, and
		// bufferSize = 128 * height / 8.
		if ((nBmpWidth % 32) > 0) {
			nHeadTail = 32 - (nBmpWidth % 32);
		}
		int wid = nBmpWidth + nHeadTail;
		int bufferSize = wid * nBmpHeight / 8;
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();

			// -------------------文件头--------------------------------------
			// 固定字节
			int bfType = 19778; // 2
			// 文件头14 + 信息头40 + 调色板8
			long bfSize = 14 + 40 + 8 + bufferSize;
			// 2 reserved, must be zero 出厂信息， 必须为零
			int reserved = 0;
			// 2 reserved, must be zero
			int reserved1 = 0;
			// 4 offset to bitmap data 固定14+40+8
			long bf14Size = 14L;
			long bf40Size = 40L;
			long bf8Size = 8L;
			long bfOffBits = bf14Size + bf40Size + bf8Size; // 4
			// Fields are little-endian: 19778 is 0x4D42, written as the bytes 'B','M'. bfSize is
			// 62 plus the pixel bytes, and bfOffBits is 62, the 14 + 40 + 8 bytes before the pixel
			// data.
			writeWord(bos, bfType);
			writeDword(bos, bfSize);
			writeWord(bos, reserved);
			writeWord(bos, reserved1);
			writeDword(bos, bfOffBits);

			// -------------------信息头--------------------------------------
			// 图像头宽度 DWORD 4 必须是0x28
			long biSize = 40L;
			// 图像宽
			long biWidth = nBmpWidth;
			// 图像高
			long biHeight = nBmpHeight;
			// word 2 必须为1
			int biPlanes = 1;
			// word 2 位数
			int biBitCount_ = biBitCount; // 每像素位数，常见位数为1、4、8、16、24、32。
			// 压缩格式 dword
			long biCompression = 0;
			// 图像数据大小 dword
			long biSizeImage = bufferSize;
			// 图像分辨率 long
			long biXpelsPerMeter = 0;
			// 图像分辨率 long
			long biYPelsPerMeter = 0;
			// 图像颜色数 dword
			long biClrUsed = 0;
			// 图像重要颜色数 dword
			long biClrImportant = 2;

			// biWidth is the real width, not the padded wid; a positive biHeight marks the rows as
			// stored bottom-up, which the reversed row index below follows.
			writeDword(bos, biSize);
			writeLong(bos, biWidth);
			writeLong(bos, biHeight);
			writeWord(bos, biPlanes);
			writeWord(bos, biBitCount_);
			writeDword(bos, biCompression);
			writeDword(bos, biSizeImage);
			writeLong(bos, biXpelsPerMeter);
			writeLong(bos, biYPelsPerMeter);
			writeDword(bos, biClrUsed);
			writeDword(bos, biClrImportant);

			// ---------------------------调色板----------------------------------
			// 红色 1byte
			byte rgbOneRed = (byte) 0xff;
			// 绿色 1byte
			byte rgbOneGreen = (byte) 0xff;
			// 蓝色 1byte
			byte rgbOneBlue = (byte) 0xff;
			// 保留
			byte rgbReserved = 0;

			// 红色 1byte
			byte rgbZeroRed = 0;
			// 绿色 1byte
			byte rgbZeroGreen = 0;
			// 蓝色 1byte
			byte rgbZeroBlue = 0;
			// 保留
			byte rgbZeroReserved = 0;

			// Same two-entry palette as convert1BitBmp: white at index 0 and black at index 1,
			// each entry written blue, green, red, reserved.
			writeByte(bos, rgbOneBlue);
			writeByte(bos, rgbOneGreen);
			writeByte(bos, rgbOneRed);
			writeByte(bos, rgbReserved);

			writeByte(bos, rgbZeroBlue);
			writeByte(bos, rgbZeroGreen);
			writeByte(bos, rgbZeroRed);
			writeByte(bos, rgbZeroReserved);

			// ---------------------------图像信息开始----------------------------------
			byte[] bmpData = new byte[bufferSize];

			// The new array starts all zero, so the pad bytes after each row's last written byte
			// stay at the white index 0.
			int wCol, nRow;
			LogS.d(TAG, "bufferSize:" + bufferSize);
			for (nRow = 0; nRow < nBmpHeight; nRow++) {
				// Each pass reads eight pixels and advances wCol by eight in total: seven
				// post-increments here and one in the store index. When the width is not a
				// multiple of 8, the last pass runs past it; for width 100, the pass starting at
				// 96 reads 96 to 103, and getPixel gives 0 for 100 to 103.
				for (wCol = 0; wCol < nBmpWidth;) {
					byte color = 0x00;

					int v0, v1, v2, v3, v4, v5, v6, v7;

					// 最左点为最高位
					v0 = getPixel(data, wCol++, nRow);
					v1 = getPixel(data, wCol++, nRow);
					v2 = getPixel(data, wCol++, nRow);
					v3 = getPixel(data, wCol++, nRow);
					v4 = getPixel(data, wCol++, nRow);
					v5 = getPixel(data, wCol++, nRow);
					v6 = getPixel(data, wCol++, nRow);
					// wCol is on the eighth pixel here, and the index below divides it by 8 before
					// the post-increment, so (start + 7) / 8 equals start / 8; pixels 8 to 15 land
					// in byte 1.
					v7 = getPixel(data, wCol, nRow);
					// The leftmost pixel becomes the most significant bit; e.g. dark, light, then
					// six dark gives 10111111 = 0xBF.
					color = (byte) (v0 << 7 | v1 << 6 | v2 << 5 | v3 << 4
							| v4 << 3 | v5 << 2 | v6 << 1 | v7);

					// 行倒序写入（BMP自下而上存储）
					bmpData[(nBmpHeight - nRow - 1) * (wid / 8) + (wCol++) / 8] = color;

				}
			}
			// The pixel bytes follow the 62 header bytes, so the stream length equals bfSize.
			bos.write(bmpData);
			bos.flush();
			LogS.d("PinPadProviderImpl", "os true");
			return bos;
		} catch (IOException e) {
			LogS.d("PinPadProviderImpl", "IOException:" + e);
			e.printStackTrace();
			LogS.d("PinPadProviderImpl", "return null");
			return null;
		}
	}

	private static int getPixel(Bitmap data, int x, int y) {
		// Read the interior color
		int rgb = 0;
		// Coordinates past the right or bottom edge count as 0, the white palette index, which
		// fills the last partial byte of a row.
		if (x < data.getWidth() && y < data.getHeight()) {
			rgb = data.getPixel(x, y);
			// The plain mean of red, green and blue ignores alpha and ranges from 0 to 255.
			// Dividing by 128 gives 0 below 128 and 1 from 128 up, and XOR 1 flips this so that
			// dark pixels give 1. E.g. RGB (200, 100, 30) averages 110, 110 / 128 = 0, and the
			// result is 1.
			int pixelValue = (Color.blue(rgb) + Color.green(rgb) + Color
					.red(rgb)) / 3;
			return (pixelValue / 128) ^ 1;

		} else {
			LogS.d(TAG, "getPixel:return 1");
			return 0;
		}
	}

	/**
	 * Writes only the low eight bits of b.
	 */
	private static void writeByte(OutputStream os, int b) throws IOException {
		byte[] buf = new byte[1];
		byte b1 = (byte) (b & 0xFF);
		buf[0] = b1;
		os.write(buf);
	}

	/**
	 * Writes the low 16 bits, least significant byte first, as BMP WORD fields require.
	 */
	private static void writeWord(OutputStream os, int v) throws IOException {
		byte[] buf = new byte[2];
		byte b1 = (byte) (v & 0xFF);
		byte b2 = (byte) ((v >> 8) & 0xFF);
		buf[0] = b1;
		buf[1] = b2;
		os.write(buf);
	}

	/**
	 * Writes the low 32 bits in little-endian order; any higher bits of the long are dropped.
	 */
	private static void writeDword(OutputStream os, long v) throws IOException {
		byte[] buf = new byte[4];
		byte b1 = (byte) (v & 0xFF);
		byte b2 = (byte) ((v >> 8) & 0xFF);
		byte b3 = (byte) ((v >> 16) & 0xFF);
		byte b4 = (byte) ((v >> 24) & 0xFF);

		buf[0] = b1;
		buf[1] = b2;
		buf[2] = b3;
		buf[3] = b4;
		os.write(buf);
	}

	/**
	 * Same byte layout as writeDword; used for the BMP fields defined as signed 32-bit, which the
	 * callers pass as non-negative values.
	 */
	private static void writeLong(OutputStream os, long v) throws IOException {
		byte[] buf = new byte[4];

		byte b1 = (byte) (v & 0xFF);
		byte b2 = (byte) ((v >> 8) & 0xFF);
		byte b3 = (byte) ((v >> 16) & 0xFF);
		byte b4 = (byte) ((v >> 24) & 0xFF);
		buf[0] = b1;
		buf[1] = b2;
		buf[2] = b3;
		buf[3] = b4;
		os.write(buf);
	}

	/**
	 * Same header, palette and bit packing as convert2BitBmp, but the bitmap is used at its own
	 * width with no 384-pixel downscale, and every 8-pixel group is logged.
	 */
	public static ByteArrayOutputStream convert1BitBmp(Bitmap data) {
		if (data == null) {
			throw new IllegalArgumentException();
		}

		int biBitCount = 1;
		int nBmpWidth = data.getWidth(); // 图像宽 ,必须是4的倍数，此处保证不是
		int nBmpHeight = data.getHeight(); // 图像高

		int nHeadTail = 0; // 需要加的边长
		if ((nBmpWidth % 32) > 0) {
			nHeadTail = 32 - (nBmpWidth % 32);
		}
		int wid = nBmpWidth + nHeadTail;
		int bufferSize = wid * nBmpHeight / 8;
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();

			// -------------------文件头-------------------------------------
			// 固定字节
			int bfType = 19778; // 2
			// 文件头14 + 信息头40 + 调色板8
			long bfSize = 14 + 40 + 8 + bufferSize;
			// 2 reserved, must be zero 出厂信息， 必须为零
			int reserved = 0;
			// 2 reserved, must be zero
			int reserved1 = 0;
			// 4 offset to bitmap data 固定14+40+8
			long bf14Size = 14L;
			long bf40Size = 40L;
			long bf8Size = 8L;
			long bfOffBits = bf14Size + bf40Size + bf8Size; // 4
			writeWord(bos, bfType);
			writeDword(bos, bfSize);
			writeWord(bos, reserved);
			writeWord(bos, reserved1);
			writeDword(bos, bfOffBits);

			// -------------------信息头--------------------------------------
			// 图像头宽度 DWORD 4 必须是0x28
			long biSize = 40L;
			// 图像宽
			long biWidth = nBmpWidth;
			// 图像高
			long biHeight = nBmpHeight;
			// word 2 必须为1
			int biPlanes = 1;
			// word 2 位数
			int biBitCount_ = biBitCount; // 每像素位数，常见位数为1、4、8、16、24、32。
			// 压缩格式 dword
			long biCompression = 0;
			// 图像数据大小 dword
			long biSizeImage = bufferSize;
			// 图像分辨率 long
			long biXpelsPerMeter = 0;
			// 图像分辨率 long
			long biYPelsPerMeter = 0;
			// 图像颜色数 dword
			long biClrUsed = 0;
			// 图像重要颜色数 dword
			long biClrImportant = 2;

			writeDword(bos, biSize);
			writeLong(bos, biWidth);
			writeLong(bos, biHeight);
			writeWord(bos, biPlanes);
			writeWord(bos, biBitCount_);
			writeDword(bos, biCompression);
			writeDword(bos, biSizeImage);
			writeLong(bos, biXpelsPerMeter);
			writeLong(bos, biYPelsPerMeter);
			writeDword(bos, biClrUsed);
			writeDword(bos, biClrImportant);

			// ---------------------------调色板---------------------------------
			// 红色 1byte
			byte rgbOneRed = (byte) 0xff;
			// 绿色 1byte
			byte rgbOneGreen = (byte) 0xff;
			// 蓝色 1byte
			byte rgbOneBlue = (byte) 0xff;
			// 保留
			byte rgbReserved = 0;

			// 红色 1byte
			byte rgbZeroRed = 0;
			// 绿色 1byte
			byte rgbZeroGreen = 0;
			// 蓝色 1byte
			byte rgbZeroBlue = 0;
			// 保留
			byte rgbZeroReserved = 0;

			// Index 0 is written first, then index 1, each as blue, green, red, reserved; here
			// index 0 is white and index 1 is black, so getPixel's 1 for dark pixels prints black.
			writeByte(bos, rgbOneBlue);
			writeByte(bos, rgbOneGreen);
			writeByte(bos, rgbOneRed);
			writeByte(bos, rgbReserved);

			writeByte(bos, rgbZeroBlue);
			writeByte(bos, rgbZeroGreen);
			writeByte(bos, rgbZeroRed);
			writeByte(bos, rgbZeroReserved);

			// ---------------------------图像信息开始---------------------------------
			byte[] bmpData = new byte[bufferSize];

			int wCol, nRow;
			for (nRow = 0; nRow < nBmpHeight; nRow++) {
				for (wCol = 0; wCol < nBmpWidth;) {

					int v0, v1, v2, v3, v4, v5, v6, v7;
					byte color = (byte) 0;
					// 最左点为最高位
					v0 = getPixel(data, wCol++, nRow);
					v1 = getPixel(data, wCol++, nRow);
					v2 = getPixel(data, wCol++, nRow);
					v3 = getPixel(data, wCol++, nRow);
					v4 = getPixel(data, wCol++, nRow);
					v5 = getPixel(data, wCol++, nRow);
					v6 = getPixel(data, wCol++, nRow);
					v7 = getPixel(data, wCol, nRow);
					LogS.d(TAG, "bmpData:"
							+ ((nBmpHeight - nRow - 1) * (wid / 8) + (wCol + 1) / 8));
					color = (byte) (v0 << 7 | v1 << 6 | v2 << 5 | v3 << 4
							| v4 << 3 | v5 << 2 | v6 << 1 | v7);

					LogS.d(TAG, "bmpData:" + (v0 << 7 | v1 << 6 | v2 << 5 | v3 << 4
							| v4 << 3 | v5 << 2 | v6 << 1 | v7));
					LogS.d(TAG, "1row:" + nRow + " 1col:" + wCol);
					// wCol sits on the group's eighth pixel, so wCol / 8 is the group's byte
					// within the row before the post-increment moves on to the next group. The row
					// offset counts from the bottom because the rows are stored bottom-up.
					bmpData[(nBmpHeight - nRow - 1) * (wid / 8) + (wCol++) / 8] = color;

				}
			}
			bos.write(bmpData);
			bos.flush();
			return bos;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

	}
}
