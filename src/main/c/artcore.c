/*
 * libartcore-lib: reads an art pack (format in README.md, "Art-pack format") for
 * com.norsalix.game.colorfy.ArtCoreData. A pack is read whole into memory by openArtPack;
 * the handle is a pointer to it, 0 when the pack could not be read.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define MAP_SIZE 2048
#define NO_PIECE 0xFFFF
#define PAINTED 0xFF
#define HEADER_SIZE 24

typedef struct {
    uint8_t *data;
    int width, height;          /* cells */
    int colorCount, pieceCount;
    const uint8_t *colors;      /* colorCount ARGB */
    const uint8_t *pieces;      /* pieceCount records of 10 bytes */
    const uint8_t *cells;       /* width * height piece numbers */
    const uint8_t *outline;
    const uint8_t *texture;
    uint32_t outlineLen, textureLen;
    int *pieceColor;            /* per piece: its colour */
    int *pieceIndex;            /* per piece: its index among the pieces of its colour */
    int *colorPieces;           /* per colour: its piece count */
    int *colorOffset;           /* per colour: flat index of its first piece */
    int *flatPiece;             /* per flat index (colour by colour): the piece */
} ArtPack;

static uint16_t u16(const uint8_t *p) { return (uint16_t) (p[0] | (p[1] << 8)); }

static uint32_t u32(const uint8_t *p) {
    return (uint32_t) p[0] | ((uint32_t) p[1] << 8) | ((uint32_t) p[2] << 16) | ((uint32_t) p[3] << 24);
}

static void freePack(ArtPack *pack) {
    if (pack == NULL) return;
    free(pack->data);
    free(pack->pieceColor);
    free(pack->pieceIndex);
    free(pack->colorPieces);
    free(pack->colorOffset);
    free(pack->flatPiece);
    free(pack);
}

static uint8_t *readAll(const char *path, long *size) {
    FILE *f = fopen(path, "rb");
    if (f == NULL) return NULL;
    uint8_t *buf = NULL;
    if (fseek(f, 0, SEEK_END) == 0) {
        long n = ftell(f);
        if (n > 0 && fseek(f, 0, SEEK_SET) == 0) {
            buf = malloc((size_t) n);
            if (buf != NULL && fread(buf, 1, (size_t) n, f) != (size_t) n) {
                free(buf);
                buf = NULL;
            }
            *size = n;
        }
    }
    fclose(f);
    return buf;
}

static ArtPack *parsePack(uint8_t *data, long size) {
    ArtPack *pack = calloc(1, sizeof(ArtPack));
    if (pack == NULL) {
        free(data);
        return NULL;
    }
    pack->data = data;
    if (size < HEADER_SIZE || memcmp(data, "ARTP", 4) != 0 || u16(data + 4) != 1) goto fail;
    pack->width = u16(data + 6);
    pack->height = u16(data + 8);
    pack->colorCount = u16(data + 10);
    uint32_t pieces = u32(data + 12);
    pack->outlineLen = u32(data + 16);
    pack->textureLen = u32(data + 20);
    if (pack->width < 1 || pack->width > MAP_SIZE || pack->height < 1 || pack->height > MAP_SIZE
            || pack->colorCount < 1 || pack->colorCount > 127 || pieces > 2048) goto fail;
    pack->pieceCount = (int) pieces;
    uint64_t need = HEADER_SIZE + (uint64_t) pack->colorCount * 4 + (uint64_t) pack->pieceCount * 10
            + (uint64_t) pack->width * pack->height * 2 + pack->outlineLen + pack->textureLen;
    if (need != (uint64_t) size) goto fail;
    pack->colors = data + HEADER_SIZE;
    pack->pieces = pack->colors + pack->colorCount * 4;
    pack->cells = pack->pieces + pack->pieceCount * 10;
    pack->outline = pack->cells + (size_t) pack->width * pack->height * 2;
    pack->texture = pack->outline + pack->outlineLen;

    pack->pieceColor = calloc(pack->pieceCount + 1, sizeof(int));
    pack->pieceIndex = calloc(pack->pieceCount + 1, sizeof(int));
    pack->colorPieces = calloc(pack->colorCount, sizeof(int));
    pack->colorOffset = calloc(pack->colorCount, sizeof(int));
    pack->flatPiece = calloc(pack->pieceCount + 1, sizeof(int));
    if (!pack->pieceColor || !pack->pieceIndex || !pack->colorPieces || !pack->colorOffset
            || !pack->flatPiece) goto fail;
    for (int p = 0; p < pack->pieceCount; p++) {
        int c = u16(pack->pieces + p * 10);
        if (c >= pack->colorCount) goto fail;
        pack->pieceColor[p] = c;
        pack->pieceIndex[p] = pack->colorPieces[c]++;
        if (pack->colorPieces[c] > 254) goto fail;
    }
    for (int c = 1; c < pack->colorCount; c++) {
        pack->colorOffset[c] = pack->colorOffset[c - 1] + pack->colorPieces[c - 1];
    }
    for (int p = 0; p < pack->pieceCount; p++) {
        pack->flatPiece[pack->colorOffset[pack->pieceColor[p]] + pack->pieceIndex[p]] = p;
    }
    for (int i = 0; i < pack->width * pack->height; i++) {
        int p = u16(pack->cells + i * 2);
        if (p != NO_PIECE && p >= pack->pieceCount) goto fail;
    }
    return pack;
fail:
    freePack(pack);
    return NULL;
}

/* The piece number of the cell that holds map point (x, y), or NO_PIECE. */
static int pieceAt(const ArtPack *pack, int x, int y) {
    if (x < 0 || y < 0 || x >= MAP_SIZE || y >= MAP_SIZE) return NO_PIECE;
    int cx = x * pack->width / MAP_SIZE;
    int cy = y * pack->height / MAP_SIZE;
    return u16(pack->cells + (cy * pack->width + cx) * 2);
}

/* Marks in painted[] (one flag per piece) the pieces that the painted codes name. */
static void markPainted(JNIEnv *env, const ArtPack *pack, jshortArray codes, jint count, uint8_t *painted) {
    if (codes == NULL || count <= 0) return;
    jsize len = (*env)->GetArrayLength(env, codes);
    if (count > len) count = len;
    jshort *c = (*env)->GetShortArrayElements(env, codes, NULL);
    if (c == NULL) return;
    for (int i = 0; i < count; i++) {
        int color = ((uint16_t) c[i]) >> 8;
        int index = c[i] & 0xFF;
        if (color < pack->colorCount && index < pack->colorPieces[color]) {
            painted[pack->flatPiece[pack->colorOffset[color] + index]] = 1;
        }
    }
    (*env)->ReleaseShortArrayElements(env, codes, c, JNI_ABORT);
}

static jbyteArray toByteArray(JNIEnv *env, const uint8_t *bytes, uint32_t len) {
    jbyteArray out = (*env)->NewByteArray(env, (jsize) len);
    if (out != NULL) (*env)->SetByteArrayRegion(env, out, 0, (jsize) len, (const jbyte *) bytes);
    return out;
}

JNIEXPORT jlong JNICALL
Java_com_norsalix_game_colorfy_ArtCoreData_openArtPack(JNIEnv *env, jclass cls, jstring path) {
    if (path == NULL) return 0;
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    if (p == NULL) return 0;
    long size = 0;
    uint8_t *data = readAll(p, &size);
    (*env)->ReleaseStringUTFChars(env, path, p);
    if (data == NULL) return 0;
    return (jlong) (intptr_t) parsePack(data, size);
}

JNIEXPORT void JNICALL
Java_com_norsalix_game_colorfy_ArtCoreData_closeArtPack(JNIEnv *env, jclass cls, jlong handle) {
    freePack((ArtPack *) (intptr_t) handle);
}

JNIEXPORT jbyteArray JNICALL
Java_com_norsalix_game_colorfy_ArtCoreData_getArtPackOutline(JNIEnv *env, jclass cls, jlong handle) {
    ArtPack *pack = (ArtPack *) (intptr_t) handle;
    return pack == NULL ? NULL : toByteArray(env, pack->outline, pack->outlineLen);
}

JNIEXPORT jbyteArray JNICALL
Java_com_norsalix_game_colorfy_ArtCoreData_getArtPackTexture(JNIEnv *env, jclass cls, jlong handle) {
    ArtPack *pack = (ArtPack *) (intptr_t) handle;
    return pack == NULL ? NULL : toByteArray(env, pack->texture, pack->textureLen);
}

/* [ARGB, piece count] per colour. */
JNIEXPORT jintArray JNICALL
Java_com_norsalix_game_colorfy_ArtCoreData_getArtPackColors(JNIEnv *env, jclass cls, jlong handle) {
    ArtPack *pack = (ArtPack *) (intptr_t) handle;
    if (pack == NULL) return NULL;
    jint *values = malloc(sizeof(jint) * 2 * pack->colorCount);
    if (values == NULL) return NULL;
    for (int c = 0; c < pack->colorCount; c++) {
        values[c * 2] = (jint) u32(pack->colors + c * 4);
        values[c * 2 + 1] = pack->colorPieces[c];
    }
    jintArray out = (*env)->NewIntArray(env, 2 * pack->colorCount);
    if (out != NULL) (*env)->SetIntArrayRegion(env, out, 0, 2 * pack->colorCount, values);
    free(values);
    return out;
}

/* [label, centre x, centre y, glyph size] per piece, colour by colour; a new array each call. */
JNIEXPORT jintArray JNICALL
Java_com_norsalix_game_colorfy_ArtCoreData_getArtPackColorInfo(JNIEnv *env, jclass cls, jlong handle) {
    ArtPack *pack = (ArtPack *) (intptr_t) handle;
    if (pack == NULL) return NULL;
    int n = pack->pieceCount * 4;
    jint *values = malloc(sizeof(jint) * (n + 1));
    if (values == NULL) return NULL;
    for (int p = 0; p < pack->pieceCount; p++) {
        const uint8_t *rec = pack->pieces + p * 10;
        int flat = pack->colorOffset[pack->pieceColor[p]] + pack->pieceIndex[p];
        values[flat * 4] = u16(rec + 2);
        values[flat * 4 + 1] = u16(rec + 4);
        values[flat * 4 + 2] = u16(rec + 6);
        values[flat * 4 + 3] = u16(rec + 8);
    }
    jintArray out = (*env)->NewIntArray(env, n);
    if (out != NULL) (*env)->SetIntArrayRegion(env, out, 0, n, values);
    free(values);
    return out;
}

/*
 * The index (within colour `color`) of an unpainted piece of that colour at map point (x, y):
 * the piece under the point, else the nearest one whose cells come within `radius` of it;
 * -1 when there is none.
 */
JNIEXPORT jint JNICALL
Java_com_norsalix_game_colorfy_ArtCoreData_hitTestArtPackColor(JNIEnv *env, jclass cls, jlong handle,
        jint color, jint x, jint y, jint radius, jshortArray codes, jint count) {
    ArtPack *pack = (ArtPack *) (intptr_t) handle;
    if (pack == NULL || color < 0 || color >= pack->colorCount) return -1;
    uint8_t *painted = calloc(pack->pieceCount + 1, 1);
    if (painted == NULL) return -1;
    markPainted(env, pack, codes, count, painted);

    int result = -1;
    int p = pieceAt(pack, x, y);
    if (p != NO_PIECE && pack->pieceColor[p] == color && !painted[p]) {
        result = pack->pieceIndex[p];
    } else {
        int64_t best = (int64_t) radius * radius + 1;
        for (int cy = 0; cy < pack->height; cy++) {
            /* the cell covers map rows [top, bottom) and columns [left, right) */
            int top = (cy * MAP_SIZE + pack->height - 1) / pack->height;
            int bottom = ((cy + 1) * MAP_SIZE + pack->height - 1) / pack->height;
            for (int cx = 0; cx < pack->width; cx++) {
                int q = u16(pack->cells + (cy * pack->width + cx) * 2);
                if (q == NO_PIECE || pack->pieceColor[q] != color || painted[q]) continue;
                int left = (cx * MAP_SIZE + pack->width - 1) / pack->width;
                int right = ((cx + 1) * MAP_SIZE + pack->width - 1) / pack->width;
                int64_t dx = x < left ? left - x : (x >= right ? x - right + 1 : 0);
                int64_t dy = y < top ? top - y : (y >= bottom ? y - bottom + 1 : 0);
                int64_t d = dx * dx + dy * dy;
                if (d < best) {
                    best = d;
                    result = pack->pieceIndex[q];
                }
            }
        }
    }
    free(painted);
    return result;
}

/* Fills 2048 x 2048 bytes, row by row from the top: value(piece) or 0 where there is no piece. */
static jboolean fillMask(JNIEnv *env, const ArtPack *pack, jbyteArray buffer, const uint8_t *value) {
    if (buffer == NULL || (*env)->GetArrayLength(env, buffer) < MAP_SIZE * MAP_SIZE) return JNI_FALSE;
    uint8_t *row = malloc(MAP_SIZE);
    int *column = malloc(sizeof(int) * MAP_SIZE);
    if (row == NULL || column == NULL) {
        free(row);
        free(column);
        return JNI_FALSE;
    }
    for (int x = 0; x < MAP_SIZE; x++) column[x] = x * pack->width / MAP_SIZE;
    int lastCy = -1;
    for (int y = 0; y < MAP_SIZE; y++) {
        int cy = y * pack->height / MAP_SIZE;
        if (cy != lastCy) {
            for (int x = 0; x < MAP_SIZE; x++) {
                int p = u16(pack->cells + (cy * pack->width + column[x]) * 2);
                row[x] = p == NO_PIECE ? 0 : value[p];
            }
            lastCy = cy;
        }
        (*env)->SetByteArrayRegion(env, buffer, y * MAP_SIZE, MAP_SIZE, (const jbyte *) row);
    }
    free(row);
    free(column);
    return JNI_TRUE;
}

/* Colour mask: colour + 1 per pixel of a piece. */
JNIEXPORT jboolean JNICALL
Java_com_norsalix_game_colorfy_ArtCoreData_getArtPackColorMasks(JNIEnv *env, jclass cls, jlong handle,
        jbyteArray buffer) {
    ArtPack *pack = (ArtPack *) (intptr_t) handle;
    if (pack == NULL) return JNI_FALSE;
    uint8_t *value = malloc(pack->pieceCount + 1);
    if (value == NULL) return JNI_FALSE;
    for (int p = 0; p < pack->pieceCount; p++) value[p] = (uint8_t) (pack->pieceColor[p] + 1);
    jboolean ok = fillMask(env, pack, buffer, value);
    free(value);
    return ok;
}

/* Piece mask: index + 1 per pixel of an unpainted piece, 255 for a painted one. */
JNIEXPORT jboolean JNICALL
Java_com_norsalix_game_colorfy_ArtCoreData_getArtPackPieceMasks(JNIEnv *env, jclass cls, jlong handle,
        jshortArray codes, jint count, jbyteArray buffer) {
    ArtPack *pack = (ArtPack *) (intptr_t) handle;
    if (pack == NULL) return JNI_FALSE;
    uint8_t *value = calloc(pack->pieceCount + 1, 1);
    if (value == NULL) return JNI_FALSE;
    markPainted(env, pack, codes, count, value);
    for (int p = 0; p < pack->pieceCount; p++) {
        value[p] = value[p] ? PAINTED : (uint8_t) (pack->pieceIndex[p] + 1);
    }
    jboolean ok = fillMask(env, pack, buffer, value);
    free(value);
    return ok;
}
