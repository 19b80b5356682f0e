/*
 * Stand-in for the Windows library storeWMF that com.obvino.editor.image.WMFGraphics loads.
 * createDC gives SWT's GC (on GTK a cairo context) a context on a cairo recording surface; save
 * returns a placeable Windows metafile of what was painted on it. The metafile carries the
 * picture as one bitmap record (META_STRETCHDIB with a 24-bit DIB), not as vector records.
 */
#include <jni.h>
#include <math.h>
#include <stdint.h>
#include <stdlib.h>
#include <cairo.h>

/*
 * Neither the GC nor WMFGraphics destroys the context it was handed, and the GC still draws
 * with it after save(): the last one lives until the next createDC.
 */
static cairo_t *dc;

static unsigned char *put16(unsigned char *p, unsigned int v) {
	p[0] = v & 0xff;
	p[1] = (v >> 8) & 0xff;
	return p + 2;
}

static unsigned char *put32(unsigned char *p, unsigned int v) {
	return put16(put16(p, v & 0xffff), v >> 16);
}

/* The canvas handle is not needed: the picture's size is known only when it is saved. */
JNIEXPORT jlong JNICALL Java_com_obvino_editor_image_WMFGraphics_createDC(JNIEnv *env, jobject self, jlong handle) {
	cairo_surface_t *surface = cairo_recording_surface_create(CAIRO_CONTENT_COLOR_ALPHA, NULL);
	if (dc != NULL)
		cairo_destroy(dc);
	dc = cairo_create(surface);
	cairo_surface_destroy(surface);
	return (jlong) (intptr_t) dc;
}

JNIEXPORT jbyteArray JNICALL Java_com_obvino_editor_image_WMFGraphics_save(JNIEnv *env, jobject self) {
	cairo_surface_t *surface = cairo_get_target(dc), *image;
	cairo_t *cr;
	double x, y, w, h;
	int left, top, width, height, row, record, size, stride, i, j;
	unsigned int sum = 0;
	unsigned char *buf, *p, *data;
	jbyteArray result;

	/* the picture covers what was painted, on white */
	cairo_recording_surface_ink_extents(surface, &x, &y, &w, &h);
	left = (int) floor(x);
	top = (int) floor(y);
	width = (int) ceil(x + w) - left;
	height = (int) ceil(y + h) - top;
	image = cairo_image_surface_create(CAIRO_FORMAT_RGB24, width, height);
	cr = cairo_create(image);
	cairo_set_source_rgb(cr, 1, 1, 1);
	cairo_paint(cr);
	cairo_set_source_surface(cr, surface, -left, -top);
	cairo_paint(cr);
	cairo_destroy(cr);
	cairo_surface_flush(image);

	row = (width * 3 + 3) & ~3;
	record = 28 + 40 + row * height;
	size = 22 + 18 + record + 6;
	buf = p = calloc(size, 1);
	/* placeable header: key, handle, bounds, units per inch (a unit is a screen pixel), reserved, checksum */
	p = put32(p, 0x9AC6CDD7);
	p = put16(p, 0);
	p = put16(p, left);
	p = put16(p, top);
	p = put16(p, left + width);
	p = put16(p, top + height);
	p = put16(p, 96);
	p = put32(p, 0);
	for (i = 0; i < 20; i += 2)
		sum ^= buf[i] | buf[i + 1] << 8;
	p = put16(p, sum);
	/* metafile header: memory metafile, 9 words, version 3.0, size in words, no objects, largest record */
	p = put16(p, 1);
	p = put16(p, 9);
	p = put16(p, 0x0300);
	p = put32(p, (size - 22) / 2);
	p = put16(p, 0);
	p = put32(p, record / 2);
	p = put16(p, 0);
	/* META_STRETCHDIB: SRCCOPY, DIB_RGB_COLORS, source then destination height, width, y, x */
	p = put32(p, record / 2);
	p = put16(p, 0x0F43);
	p = put32(p, 0x00CC0020);
	p = put16(p, 0);
	p = put16(p, height);
	p = put16(p, width);
	p = put16(p, 0);
	p = put16(p, 0);
	p = put16(p, height);
	p = put16(p, width);
	p = put16(p, top);
	p = put16(p, left);
	/* BITMAPINFOHEADER (24 bits, uncompressed, 96 dpi), then the rows bottom up as blue, green, red */
	p = put32(p, 40);
	p = put32(p, width);
	p = put32(p, height);
	p = put16(p, 1);
	p = put16(p, 24);
	p = put32(p, 0);
	p = put32(p, row * height);
	p = put32(p, 3780);
	p = put32(p, 3780);
	p = put32(p, 0);
	p = put32(p, 0);
	data = cairo_image_surface_get_data(image);
	stride = cairo_image_surface_get_stride(image);
	for (j = height - 1; j >= 0; j--) {
		uint32_t *pixel = (uint32_t *) (data + j * stride);
		for (i = 0; i < width; i++) {
			*p++ = pixel[i] & 0xff;
			*p++ = (pixel[i] >> 8) & 0xff;
			*p++ = (pixel[i] >> 16) & 0xff;
		}
		p += row - width * 3;
	}
	cairo_surface_destroy(image);
	/* end record */
	p = put32(p, 3);
	put16(p, 0);

	result = (*env)->NewByteArray(env, size);
	(*env)->SetByteArrayRegion(env, result, 0, size, (jbyte *) buf);
	free(buf);
	return result;
}
