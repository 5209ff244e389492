/*
 * Part of the native stand-ins (PanoFree, HandheldFree, AutoLevel, meta360_jni): JPEG reading and
 * writing, handed on to libjpeg. jpeg_decode reads a JPEG in memory into RGB; jpeg_encode writes
 * RGB as a 4:4:4 JPEG file; read_file reads a whole file.
 */
#ifndef STANDIN_JPEG_H
#define STANDIN_JPEG_H

#include <setjmp.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <jpeglib.h>

struct jpeg_failure {
    struct jpeg_error_mgr mgr;
    jmp_buf jump;
};

static void jpeg_fail(j_common_ptr info) {
    longjmp(((struct jpeg_failure *) info->err)->jump, 1);
}

/* RGB pixels (3 bytes each) of a JPEG, or NULL; free() them */
static unsigned char *jpeg_decode(const unsigned char *data, size_t len, int *width, int *height) {
    struct jpeg_decompress_struct d;
    struct jpeg_failure err;
    unsigned char *volatile pixels = NULL;
    if (!data || len == 0) return NULL;
    d.err = jpeg_std_error(&err.mgr);
    err.mgr.error_exit = jpeg_fail;
    jpeg_create_decompress(&d);
    if (setjmp(err.jump)) {
        free(pixels);
        pixels = NULL;
    } else {
        jpeg_mem_src(&d, (unsigned char *) data, (unsigned long) len);
        jpeg_read_header(&d, TRUE);
        d.out_color_space = JCS_RGB;
        jpeg_start_decompress(&d);
        *width = d.output_width;
        *height = d.output_height;
        pixels = malloc((size_t) *width * *height * 3);
        while (pixels && d.output_scanline < d.output_height) {
            JSAMPROW row = pixels + (size_t) d.output_scanline * *width * 3;
            jpeg_read_scanlines(&d, &row, 1);
        }
        jpeg_finish_decompress(&d);
    }
    jpeg_destroy_decompress(&d);
    return pixels;
}

/* writes RGB pixels as a JPEG file; 0 on success */
static int jpeg_encode(const char *path, const unsigned char *rgb, int width, int height) {
    struct jpeg_compress_struct c;
    struct jpeg_failure err;
    volatile int failed = 1;
    FILE *f = fopen(path, "wb");
    if (!f) return -1;
    c.err = jpeg_std_error(&err.mgr);
    err.mgr.error_exit = jpeg_fail;
    jpeg_create_compress(&c);
    if (!setjmp(err.jump)) {
        jpeg_stdio_dest(&c, f);
        c.image_width = width;
        c.image_height = height;
        c.input_components = 3;
        c.in_color_space = JCS_RGB;
        jpeg_set_defaults(&c);
        jpeg_set_quality(&c, 90, TRUE);
        for (int i = 0; i < c.num_components; i++) {
            c.comp_info[i].h_samp_factor = 1;
            c.comp_info[i].v_samp_factor = 1;
        }
        jpeg_start_compress(&c, TRUE);
        while (c.next_scanline < c.image_height) {
            JSAMPROW row = (JSAMPROW) rgb + (size_t) c.next_scanline * width * 3;
            jpeg_write_scanlines(&c, &row, 1);
        }
        jpeg_finish_compress(&c);
        failed = 0;
    }
    jpeg_destroy_compress(&c);
    return fclose(f) != 0 || failed ? -1 : 0;
}

/* the whole file, or NULL; free() it */
static unsigned char *read_file(const char *path, size_t *len) {
    FILE *f = fopen(path, "rb");
    if (!f) return NULL;
    fseek(f, 0, SEEK_END);
    long n = ftell(f);
    fseek(f, 0, SEEK_SET);
    unsigned char *data = n > 0 ? malloc((size_t) n) : NULL;
    if (data && fread(data, 1, (size_t) n, f) != (size_t) n) {
        free(data);
        data = NULL;
    }
    fclose(f);
    *len = (size_t) n;
    return data;
}

#endif
