/*
 * Part of the native stand-ins (PanoFree, HandheldFree, AutoLevel): a small baseline JPEG codec,
 * included by each of them. jpeg_decode reads baseline Huffman JPEGs (grey or YCbCr, any sampling
 * up to 4x4, restart intervals) into RGB; jpeg_encode writes RGB as a baseline 4:4:4 JPEG with one
 * flat quantisation table and fixed-length Huffman codes, which every decoder reads.
 */
#ifndef STANDIN_JPEG_H
#define STANDIN_JPEG_H

#include <math.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static const unsigned char ZIGZAG[64] = {
    0, 1, 8, 16, 9, 2, 3, 10, 17, 24, 32, 25, 18, 11, 4, 5,
    12, 19, 26, 33, 40, 48, 41, 34, 27, 20, 13, 6, 7, 14, 21, 28,
    35, 42, 49, 56, 57, 50, 43, 36, 29, 22, 15, 23, 30, 37, 44, 51,
    58, 59, 52, 45, 38, 31, 39, 46, 53, 60, 61, 54, 47, 55, 62, 63};

/* cos((2x+1)u pi/16) scaled by C(u)/2, the basis of the 8-point DCT */
static float dct_basis[8][8];

static void dct_init(void) {
    for (int x = 0; x < 8; x++)
        for (int u = 0; u < 8; u++)
            dct_basis[x][u] = (float) ((u == 0 ? sqrt(0.5) : 1.0) * cos((2 * x + 1) * u * M_PI / 16) / 2);
}

/* ---------------------------------------------------------------- decoding */

typedef struct {
    int mincode[17], maxcode[18], valptr[17];
    unsigned char vals[256];
} huff;

typedef struct {
    int id, h, v, tq, td, ta, dc;
    int bw, bh;            /* size of the plane in blocks */
    unsigned char *plane;  /* bw*8 x bh*8 samples */
} component;

typedef struct {
    const unsigned char *p, *end;
    unsigned int bits;
    int count;
} reader;

static int read_bit(reader *r) {
    if (r->count == 0) {
        int b = 0;
        if (r->p < r->end) {
            b = *r->p;
            if (b == 0xFF) {
                int next = r->p + 1 < r->end ? r->p[1] : 0;
                if (next == 0) r->p += 2;
                else b = 0; /* a marker: feed zeros until the decoder reaches it */
            } else {
                r->p++;
            }
        }
        r->bits = (unsigned) b;
        r->count = 8;
    }
    r->count--;
    return (r->bits >> r->count) & 1;
}

static int read_bits(reader *r, int n) {
    int v = 0;
    while (n--) v = (v << 1) | read_bit(r);
    return v;
}

static int decode_huff(reader *r, const huff *h) {
    int code = 0;
    for (int l = 1; l <= 16; l++) {
        code = (code << 1) | read_bit(r);
        if (code <= h->maxcode[l]) return h->vals[h->valptr[l] + code - h->mincode[l]];
    }
    return 0;
}

/* the value of a coefficient of the given size category */
static int extend(int v, int size) {
    return size && v < (1 << (size - 1)) ? v - (1 << size) + 1 : v;
}

static void idct_block(const float *in, unsigned char *out, int stride) {
    float tmp[64];
    for (int y = 0; y < 8; y++)
        for (int x = 0; x < 8; x++) {
            float s = 0;
            for (int u = 0; u < 8; u++) s += dct_basis[x][u] * in[y * 8 + u];
            tmp[y * 8 + x] = s;
        }
    for (int x = 0; x < 8; x++)
        for (int y = 0; y < 8; y++) {
            float s = 0;
            for (int v = 0; v < 8; v++) s += dct_basis[y][v] * tmp[v * 8 + x];
            int px = (int) lroundf(s + 128);
            out[y * stride + x] = (unsigned char) (px < 0 ? 0 : px > 255 ? 255 : px);
        }
}

/* RGB pixels (3 bytes each) of a baseline JPEG, or NULL; free() them */
static unsigned char *jpeg_decode(const unsigned char *data, size_t len, int *width, int *height) {
    unsigned short q[4][64];
    huff dc[4], ac[4];
    component comp[4];
    int ncomp = 0, w = 0, h = 0, hmax = 1, vmax = 1, restart = 0;
    const unsigned char *p = data, *end = data + len;
    unsigned char *rgb = NULL;
    dct_init();
    memset(q, 0, sizeof(q));
    memset(dc, 0, sizeof(dc));
    memset(ac, 0, sizeof(ac));
    memset(comp, 0, sizeof(comp));
    if (len < 4 || p[0] != 0xFF || p[1] != 0xD8) return NULL;
    p += 2;
    while (p + 4 <= end) {
        if (*p != 0xFF) { p++; continue; }
        int marker = p[1];
        if (marker == 0xFF) { p++; continue; }
        int seg = (p[2] << 8) | p[3];
        const unsigned char *s = p + 4, *segend = p + 2 + seg;
        if (segend > end) break;
        if (marker == 0xDB) {
            while (s < segend) {
                int prec = *s >> 4, t = *s++ & 3;
                for (int k = 0; k < 64; k++) {
                    q[t][k] = prec ? (unsigned short) ((s[0] << 8) | s[1]) : s[0];
                    s += prec ? 2 : 1;
                }
            }
        } else if (marker == 0xC0 || marker == 0xC1) {
            if (s[0] != 8) break;
            h = (s[1] << 8) | s[2];
            w = (s[3] << 8) | s[4];
            ncomp = s[5];
            if (ncomp != 1 && ncomp != 3) break;
            for (int i = 0; i < ncomp; i++) {
                comp[i].id = s[6 + i * 3];
                comp[i].h = s[7 + i * 3] >> 4;
                comp[i].v = s[7 + i * 3] & 15;
                comp[i].tq = s[8 + i * 3] & 3;
                if (comp[i].h < 1 || comp[i].h > 4 || comp[i].v < 1 || comp[i].v > 4) return NULL;
                if (comp[i].h > hmax) hmax = comp[i].h;
                if (comp[i].v > vmax) vmax = comp[i].v;
            }
        } else if (marker == 0xC4) {
            while (s < segend) {
                int cls = *s >> 4, t = *s & 3, k = 0, code = 0;
                huff *hf = cls ? &ac[t] : &dc[t];
                const unsigned char *counts = s + 1;
                s += 17;
                for (int l = 1; l <= 16; l++) {
                    hf->valptr[l] = k;
                    hf->mincode[l] = code;
                    code += counts[l - 1];
                    k += counts[l - 1];
                    hf->maxcode[l] = counts[l - 1] ? code - 1 : -1;
                    code <<= 1;
                }
                memcpy(hf->vals, s, (size_t) k);
                s += k;
            }
        } else if (marker == 0xDD) {
            restart = (s[0] << 8) | s[1];
        } else if (marker == 0xDA) {
            int ns = *s++;
            component *scan[4] = {NULL, NULL, NULL, NULL};
            if (!w || !h || ns != ncomp) return NULL;
            for (int i = 0; i < ns; i++, s += 2) {
                for (int c = 0; c < ncomp; c++)
                    if (comp[c].id == s[0]) {
                        comp[c].td = s[1] >> 4 & 3;
                        comp[c].ta = s[1] & 3;
                        scan[i] = &comp[c];
                    }
                if (!scan[i]) return NULL;
            }
            int mcux = (w + 8 * hmax - 1) / (8 * hmax), mcuy = (h + 8 * vmax - 1) / (8 * vmax);
            for (int c = 0; c < ncomp; c++) {
                comp[c].bw = mcux * comp[c].h;
                comp[c].bh = mcuy * comp[c].v;
                comp[c].plane = malloc((size_t) comp[c].bw * comp[c].bh * 64);
                if (!comp[c].plane) {
                    while (c >= 0) free(comp[c--].plane);
                    return NULL;
                }
            }
            reader r = {segend, end, 0, 0};
            for (int m = 0; m < mcux * mcuy; m++) {
                if (restart && m && m % restart == 0) {
                    /* skip to the RSTn marker and past it, then start afresh */
                    while (r.p + 1 < end && !(r.p[0] == 0xFF && r.p[1] >= 0xD0 && r.p[1] <= 0xD7)) r.p++;
                    r.p += 2;
                    r.count = 0;
                    for (int c = 0; c < ncomp; c++) comp[c].dc = 0;
                }
                int mx = m % mcux, my = m / mcux;
                for (int i = 0; i < ns; i++) {
                    component *c = scan[i];
                    for (int by = 0; by < c->v; by++)
                        for (int bx = 0; bx < c->h; bx++) {
                            float coef[64] = {0};
                            int size = decode_huff(&r, &dc[c->td]);
                            c->dc += extend(read_bits(&r, size), size);
                            coef[0] = (float) (c->dc * q[c->tq][0]);
                            for (int k = 1; k < 64;) {
                                int rs = decode_huff(&r, &ac[c->ta]);
                                if (rs == 0) break;
                                k += rs >> 4;
                                size = rs & 15;
                                if (k > 63) break;
                                coef[ZIGZAG[k]] = (float) (extend(read_bits(&r, size), size) * q[c->tq][k]);
                                k++;
                            }
                            int stride = c->bw * 8;
                            idct_block(coef, c->plane + ((my * c->v + by) * 8) * stride + (mx * c->h + bx) * 8, stride);
                        }
                }
            }
            rgb = malloc((size_t) w * h * 3);
            for (int y = 0; rgb && y < h; y++)
                for (int x = 0; x < w; x++) {
                    float v[3];
                    for (int c = 0; c < ncomp; c++) {
                        int cx = x * comp[c].h / hmax, cy = y * comp[c].v / vmax;
                        v[c] = comp[c].plane[cy * comp[c].bw * 8 + cx];
                    }
                    unsigned char *o = rgb + ((size_t) y * w + x) * 3;
                    if (ncomp == 1) {
                        o[0] = o[1] = o[2] = (unsigned char) v[0];
                    } else {
                        float cb = v[1] - 128, cr = v[2] - 128, px[3] = {
                            v[0] + 1.402f * cr, v[0] - 0.344136f * cb - 0.714136f * cr, v[0] + 1.772f * cb};
                        for (int k = 0; k < 3; k++)
                            o[k] = (unsigned char) (px[k] < 0 ? 0 : px[k] > 255 ? 255 : lroundf(px[k]));
                    }
                }
            for (int c = 0; c < ncomp; c++) free(comp[c].plane);
            *width = w;
            *height = h;
            return rgb;
        } else if (marker == 0xD9 || (marker >= 0xC2 && marker <= 0xCF && marker != 0xC4 && marker != 0xC8
                                      && marker != 0xCC)) {
            break; /* end, or a progressive or arithmetic frame, which this decoder does not read */
        }
        p = segend;
    }
    return NULL;
}

/* ---------------------------------------------------------------- encoding */

#define QUANT 6

typedef struct {
    FILE *f;
    unsigned int bits;
    int count;
} writer;

static void put_bits(writer *w, int value, int n) {
    while (n--) {
        w->bits = (w->bits << 1) | ((value >> n) & 1);
        if (++w->count == 8) {
            fputc((int) w->bits, w->f);
            if (w->bits == 0xFF) fputc(0, w->f);
            w->bits = 0;
            w->count = 0;
        }
    }
}

static int category(int v) {
    int n = 0;
    for (v = v < 0 ? -v : v; v; v >>= 1) n++;
    return n;
}

/* the 162 AC symbols in code order; every AC code is 8 bits long, every DC code 4 bits */
static int ac_symbol_code(int symbol) {
    if (symbol == 0x00) return 0;
    if (symbol == 0xF0) return 1;
    return 2 + (symbol >> 4) * 10 + (symbol & 15) - 1;
}

static void encode_block(writer *w, const float *px, int *prev) {
    float tmp[64];
    int zz[64];
    for (int y = 0; y < 8; y++)
        for (int u = 0; u < 8; u++) {
            float s = 0;
            for (int x = 0; x < 8; x++) s += dct_basis[x][u] * px[y * 8 + x];
            tmp[y * 8 + u] = s;
        }
    for (int u = 0; u < 8; u++)
        for (int v = 0; v < 8; v++) {
            float s = 0;
            for (int y = 0; y < 8; y++) s += dct_basis[y][v] * tmp[y * 8 + u];
            zz[v * 8 + u] = (int) lroundf(s / QUANT);
        }
    int diff = zz[0] - *prev, size = category(diff);
    *prev = zz[0];
    put_bits(w, size, 4);
    put_bits(w, diff < 0 ? diff - 1 : diff, size);
    int run = 0;
    for (int k = 1; k < 64; k++) {
        int c = zz[ZIGZAG[k]];
        if (c == 0) { run++; continue; }
        while (run > 15) { put_bits(w, ac_symbol_code(0xF0), 8); run -= 16; }
        size = category(c);
        put_bits(w, ac_symbol_code((run << 4) | size), 8);
        put_bits(w, c < 0 ? c - 1 : c, size);
        run = 0;
    }
    if (run) put_bits(w, ac_symbol_code(0x00), 8);
}

/* writes RGB pixels as a JPEG file; 0 on success */
static int jpeg_encode(const char *path, const unsigned char *rgb, int width, int height) {
    FILE *f = fopen(path, "wb");
    if (!f) return -1;
    dct_init();
    static const unsigned char head[] = {0xFF, 0xD8, 0xFF, 0xE0, 0, 16, 'J', 'F', 'I', 'F', 0, 1, 1, 0, 0, 1, 0, 1, 0, 0};
    fwrite(head, 1, sizeof(head), f);
    unsigned char dqt[69] = {0xFF, 0xDB, 0, 67, 0};
    memset(dqt + 5, QUANT, 64);
    fwrite(dqt, 1, sizeof(dqt), f);
    unsigned char sof[19] = {0xFF, 0xC0, 0, 17, 8, (unsigned char) (height >> 8), (unsigned char) height,
                             (unsigned char) (width >> 8), (unsigned char) width, 3,
                             1, 0x11, 0, 2, 0x11, 0, 3, 0x11, 0};
    fwrite(sof, 1, sizeof(sof), f);
    /* DHT: DC table 0 (12 symbols of 4 bits), AC table 0 (162 symbols of 8 bits) */
    unsigned char dht[4 + 17 + 12 + 17 + 162] = {0xFF, 0xC4, 0, 2 + 17 + 12 + 17 + 162, 0x00};
    unsigned char *d = dht + 5;
    d[3] = 12;
    for (int i = 0; i < 12; i++) d[16 + i] = (unsigned char) i;
    d += 16 + 12;
    *d++ = 0x10;
    d[7] = 162;
    d += 16;
    *d++ = 0x00;
    *d++ = 0xF0;
    for (int r = 0; r < 16; r++)
        for (int s = 1; s <= 10; s++) *d++ = (unsigned char) ((r << 4) | s);
    fwrite(dht, 1, sizeof(dht), f);
    static const unsigned char sos[] = {0xFF, 0xDA, 0, 12, 3, 1, 0x00, 2, 0x00, 3, 0x00, 0, 63, 0};
    fwrite(sos, 1, sizeof(sos), f);
    writer w = {f, 0, 0};
    int prev[3] = {0, 0, 0};
    for (int by = 0; by < height; by += 8)
        for (int bx = 0; bx < width; bx += 8) {
            float block[3][64];
            for (int y = 0; y < 8; y++)
                for (int x = 0; x < 8; x++) {
                    int sx = bx + x < width ? bx + x : width - 1, sy = by + y < height ? by + y : height - 1;
                    const unsigned char *o = rgb + ((size_t) sy * width + sx) * 3;
                    float r = o[0], g = o[1], b = o[2];
                    block[0][y * 8 + x] = 0.299f * r + 0.587f * g + 0.114f * b - 128;
                    block[1][y * 8 + x] = -0.168736f * r - 0.331264f * g + 0.5f * b;
                    block[2][y * 8 + x] = 0.5f * r - 0.418688f * g - 0.081312f * b;
                }
            for (int c = 0; c < 3; c++) encode_block(&w, block[c], &prev[c]);
        }
    if (w.count) put_bits(&w, 0x7F, 8 - w.count);
    fputc(0xFF, f);
    fputc(0xD9, f);
    return fclose(f);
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
