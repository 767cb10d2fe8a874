/*
 * JNI for com.landicorp.util.JBigCompress: JBIG1 compression of a 1-bit BMP, and
 * decompression back to a BMP file, through JBIG-KIT (libjbig).
 *
 * The BMP is the one SignBitmapUtil.convert2BitBmp writes: 62-byte header
 * (file header, info header, 2-colour palette), rows bottom-up, each padded to
 * 32 bits, the leftmost pixel in the highest bit, bit 1 = black. JBIG1 keeps
 * rows top-down, padded to 8 bits, with the same bit order and 1 = black.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <jbig.h>

#define BMP_HEADER 62

struct out_buf {
	unsigned char *data;
	size_t len, cap;
	int failed;
};

static void out_bytes(unsigned char *start, size_t len, void *file)
{
	struct out_buf *b = file;
	if (b->failed)
		return;
	if (b->len + len > b->cap) {
		size_t cap = (b->len + len) * 2;
		unsigned char *p = realloc(b->data, cap);
		if (!p) {
			b->failed = 1;
			return;
		}
		b->data = p;
		b->cap = cap;
	}
	memcpy(b->data + b->len, start, len);
	b->len += len;
}

static unsigned long le32(const unsigned char *p)
{
	return p[0] | p[1] << 8 | p[2] << 16 | (unsigned long) p[3] << 24;
}

static void put16(unsigned char *p, unsigned long v)
{
	p[0] = v & 0xff;
	p[1] = (v >> 8) & 0xff;
}

static void put32(unsigned char *p, unsigned long v)
{
	put16(p, v);
	put16(p + 2, v >> 16);
}

JNIEXPORT jbyteArray JNICALL
Java_com_landicorp_util_JBigCompress_compress(JNIEnv *env, jclass cls, jbyteArray input)
{
	jbyteArray result = NULL;
	jsize n;
	jbyte *bmp;
	const unsigned char *d;
	unsigned long w, h, off, stride, row, y;
	unsigned char *image;
	struct jbg_enc_state s;
	struct out_buf out = { NULL, 0, 0, 0 };

	if (input == NULL)
		return NULL;
	n = (*env)->GetArrayLength(env, input);
	bmp = (*env)->GetByteArrayElements(env, input, NULL);
	if (bmp == NULL)
		return NULL;
	d = (const unsigned char *) bmp;
	if (n < BMP_HEADER || d[0] != 'B' || d[1] != 'M' || d[28] != 1 || d[29] != 0) {
		(*env)->ReleaseByteArrayElements(env, input, bmp, JNI_ABORT);
		return NULL;
	}
	off = le32(d + 10);
	w = le32(d + 18);
	h = le32(d + 22);
	stride = (w + 31) / 32 * 4;
	row = (w + 7) / 8;
	/* height is a signed field: a top-down (negative) or empty image is not taken */
	if (w == 0 || h == 0 || w > 0xffff || h > 0xffff
			|| off > (unsigned long) n || stride * h > n - off) {
		(*env)->ReleaseByteArrayElements(env, input, bmp, JNI_ABORT);
		return NULL;
	}
	image = malloc(row * h);
	if (image != NULL) {
		for (y = 0; y < h; y++)
			memcpy(image + y * row, d + off + (h - 1 - y) * stride, row);
		jbg_enc_init(&s, w, h, 1, &image, out_bytes, &out);
		jbg_enc_out(&s);
		jbg_enc_free(&s);
		free(image);
		if (!out.failed) {
			result = (*env)->NewByteArray(env, out.len);
			if (result != NULL)
				(*env)->SetByteArrayRegion(env, result, 0, out.len, (const jbyte *) out.data);
		}
		free(out.data);
	}
	(*env)->ReleaseByteArrayElements(env, input, bmp, JNI_ABORT);
	return result;
}

JNIEXPORT jboolean JNICALL
Java_com_landicorp_util_JBigCompress_decompress(JNIEnv *env, jclass cls, jbyteArray input, jstring output)
{
	jboolean ok = JNI_FALSE;
	jsize n;
	jbyte *bie;
	const char *path;
	struct jbg_dec_state s;
	size_t used;
	int rc;

	if (input == NULL || output == NULL)
		return JNI_FALSE;
	n = (*env)->GetArrayLength(env, input);
	bie = (*env)->GetByteArrayElements(env, input, NULL);
	if (bie == NULL)
		return JNI_FALSE;
	jbg_dec_init(&s);
	jbg_dec_maxsize(&s, 0xffff, 0xffff);
	rc = jbg_dec_in(&s, (unsigned char *) bie, n, &used);
	(*env)->ReleaseByteArrayElements(env, input, bie, JNI_ABORT);
	if (rc == JBG_EOK && jbg_dec_getplanes(&s) == 1
			&& (path = (*env)->GetStringUTFChars(env, output, NULL)) != NULL) {
		unsigned long w = jbg_dec_getwidth(&s), h = jbg_dec_getheight(&s);
		unsigned long row = (w + 7) / 8, stride = (w + 31) / 32 * 4, size = stride * h, y;
		const unsigned char *image = jbg_dec_getimage(&s, 0);
		unsigned char head[BMP_HEADER] = { 'B', 'M' };
		unsigned char *line = calloc(1, stride);
		FILE *f = fopen(path, "wb");

		put32(head + 2, BMP_HEADER + size);
		put32(head + 10, BMP_HEADER);
		put32(head + 14, 40);
		put32(head + 18, w);
		put32(head + 22, h);
		put16(head + 26, 1);
		put16(head + 28, 1);
		put32(head + 34, size);
		put32(head + 50, 2);
		memset(head + 54, 0xff, 3); /* palette: 0 white, 1 black */
		if (f != NULL && line != NULL && fwrite(head, BMP_HEADER, 1, f) == 1) {
			ok = JNI_TRUE;
			for (y = h; y-- > 0 && ok;) {
				memcpy(line, image + y * row, row);
				if (w % 8)
					line[row - 1] &= 0xff << (8 - w % 8);
				ok = fwrite(line, stride, 1, f) == 1;
			}
		}
		if (f != NULL && fclose(f) != 0)
			ok = JNI_FALSE;
		free(line);
		(*env)->ReleaseStringUTFChars(env, output, path);
	}
	jbg_dec_free(&s);
	return ok;
}
