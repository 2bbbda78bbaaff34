/*
 * Decodes in-memory GIF data into Android bitmaps one frame at a time. read, or readStream, which
 * buffers a stream first, parses the header, logical screen and global color table. It then walks
 * the block list, recording each image's position, size, color table and graphic-control settings,
 * and runs the LZW decoder once to step past the data. getFrame later re-decodes the frame at
 * frameIndex and composites it onto a canvas buffer kept between calls, after applying the
 * previous frame's disposal. Callers read, then advance to pick a frame, then call getFrame.
 */
package com.norsalix.game.colorfy.export;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public class GifDecoder {
    private static final String TAG = "a";

    /**
     * Index of the frame getFrame renders; -1 after a read until advance is called.
     */
    protected int frameIndex;

    protected int frameCount;

    /**
     * 0 while decoding succeeds, 1 after a format or read error, 2 when no input was given;
     * hasError tests for any non-zero value.
     */
    protected int status;

    protected int width;

    protected int height;

    protected boolean hasGlobalColorTable;

    /**
     * Number of entries in the global table, from 2 up to 256.
     */
    protected int globalColorTableSize;

    private static class GifFrame {
        public int frameX;
        public int frameY;
        public int frameWidth;
        public int frameHeight;
        public boolean interlaced;
        public boolean hasTransparency;
        /**
         * Disposal method from the graphic control block, where 0 is stored as 1. renderFrame uses
         * it to decide how to treat this frame's area before drawing the next frame.
         */
        public int disposalMethod;
        public int transparentIndex;
        /**
         * Milliseconds, converted from the file's hundredths of a second.
         */
        public int delay;
        /**
         * Buffer offset of the frame's LZW data, so getFrame can decode it again without
         * re-parsing.
         */
        public int dataPosition;
        /**
         * Null when the frame uses the global table.
         */
        public int[] localColorTable;
    }

    protected int[] globalColorTable;

    /**
     * Table used by the frame being rendered: the frame's own table or the global one.
     */
    protected int[] activeColorTable;

    protected int backgroundIndex;

    /**
     * Canvas background from the global table; set to 0 once a frame with a local table has a
     * transparent index equal to the background index.
     */
    protected int backgroundColor;

    protected int pixelAspect;

    protected boolean hasLocalColorTable;

    protected int localColorTableSize;

    protected ByteBuffer buffer;

    /**
     * Repeat count from a NETSCAPE2.0 application block; stays 1 when the file has none.
     */
    protected int loopCount = 1;

    /**
     * Holds one data sub-block, whose length byte allows at most 255 bytes.
     */
    protected byte[] block = new byte[256];

    protected int blockSize = 0;

    /**
     * LZW dictionary: entry i holds the code of the string without its last index, and suffixTable
     * holds that last index. 4096 entries cover every 12-bit code.
     */
    protected short[] prefixTable;

    protected byte[] suffixTable;

    /**
     * Indices of a decoded string are pushed here last-first and popped in order; it has one slot
     * more than the dictionary.
     */
    protected byte[] pixelStack;

    /**
     * Color indices of one decoded frame, row by row at the frame's own width.
     */
    protected byte[] pixelIndices;

    /**
     * Canvas-sized ARGB composite that renderFrame writes each frame into; its contents carry over
     * between frames.
     */
    protected int[] pixels;

    protected int[] backupPixels;

    protected ArrayList<GifFrame> frames;

    protected GifFrame currentFrame;

    /**
     * The canvas as it was before the last rendered frame was drawn, used by disposal method 3.
     */
    protected Bitmap restoreBitmap;

    protected Bitmap currentBitmap;

    /**
     * Wraps past the last frame: with 3 frames, index 2 goes to 0, and from the initial -1 the
     * first call gives 0.
     */
    public void advance() {
        frameIndex = (frameIndex + 1) % frameCount;
    }

    /**
     * Returns -1 for an index outside 0..frameCount-1.
     */
    public int getDelay(int frameIndex) {
        int delay = -1;
        if ((frameIndex >= 0) && (frameIndex < frameCount)) {
            delay = frames.get(frameIndex).delay;
        }
        return delay;
    }

    public int getCurrentDelay() {
        int delay = -1;
        if ((frameCount > 0) && (frameIndex >= 0)) {
            delay = getDelay(frameIndex);
        }
        return delay;
    }

    public int getFrameCount() {
        return frameCount;
    }

    /**
     * Picks the color table for the frame, then zeroes the transparent entry while renderFrame
     * runs so that its pixels are skipped there. Opaque entries always have alpha 0xFF and are
     * never 0. The entry is restored afterwards. Returns null and sets status 1 when neither table
     * exists.
     */
    public Bitmap getFrame() {
        if ((frameCount <= 0) || (frameIndex < 0) || (currentBitmap == null)) {
            return null;
        }

        GifFrame frame = frames.get(frameIndex);
        if (frame.localColorTable == null) {
            activeColorTable = globalColorTable;
        } else {
            activeColorTable = frame.localColorTable;
            if (backgroundIndex == frame.transparentIndex) {
                backgroundColor = 0;
            }
        }

        if (activeColorTable == null) {
            status = 1;
            return null;
        }

        int saveColor = 0;
        if (frame.hasTransparency) {
            saveColor = activeColorTable[frame.transparentIndex];
            activeColorTable[frame.transparentIndex] = 0;
        }

        renderFrame(frameIndex);

        if (frame.hasTransparency) {
            activeColorTable[frame.transparentIndex] = saveColor;
        }

        return currentBitmap;
    }

    /**
     * Reads the stream to its end into memory, sizing the buffer at contentLen plus 4096 when the
     * length is known, and hands the bytes to read. An IOException sets status 1, and null input
     * sets 2.
     */
    public int readStream(InputStream is, int contentLen) {
        System.currentTimeMillis();

        if (is != null) {
            try {
                int capacity = 4096;
                if (contentLen > 0) {
                    capacity = contentLen + 4096;
                }

                ByteArrayOutputStream buffer = new ByteArrayOutputStream(capacity);

                int nRead;
                byte[] data = new byte[16384];

                while ((nRead = is.read(data, 0, data.length)) != -1) {
                    buffer.write(data, 0, nRead);
                }

                buffer.flush();

                read(buffer.toByteArray());
            } catch (IOException e) {
                status = 1;
            }
        } else {
            status = 2;
        }

        // Closing is attempted in every case and its exceptions are dropped, so the result
        // reflects only reading and parsing.
        try {
            is.close();
        } catch (Exception e) {
            ;
        }

        return status;
    }

    /**
     * Resets the per-file state, then parses the whole buffer; frames are only indexed here and
     * are decoded later by getFrame. Returns the status.
     */
    public int read(byte[] data) {
        resetDecoder();

        if (data != null) {
            buffer = ByteBuffer.wrap(data);
            ((Buffer) buffer).rewind();
            // GIF stores multi-byte fields low byte first, which readShort relies on.
            buffer.order(ByteOrder.LITTLE_ENDIAN);

            readHeader();
            if (!hasError()) {
                readContents();
                if (frameCount < 0) {
                    status = 1;
                }
            }
        } else {
            status = 2;
        }

        return status;
    }

    /**
     * Composites one frame onto the carried-over canvas in pixels, after undoing the previous
     * frame as its disposal method asks.
     */
    protected void renderFrame(int frameIndex) {
        GifFrame frame = frames.get(frameIndex);
        int backupFrameIndex = frameIndex - 1;
        GifFrame backupFrame = null;
        if (backupFrameIndex >= 0) {
            backupFrame = frames.get(backupFrameIndex);
        }

        int[] currentActiveTable = pixels;

        // Disposal 1 reloads the canvas from currentBitmap, 2 clears the previous frame's
        // rectangle, and 3 restores the canvas saved before the previous frame.
        if ((backupFrame != null) && (backupFrame.disposalMethod > 0)) {
            if (backupFrame.disposalMethod == 1) {
                if (currentBitmap != null) {
                    currentBitmap.getPixels(currentActiveTable, 0, width, 0, 0, width, height);
                }
            }

            if (backupFrame.disposalMethod == 2) {
                // The cleared area becomes transparent when the new frame has transparency, and
                // the background color otherwise. Each row is clipped to the canvas: a rectangle
                // at x 90 with width 20 on a 100-wide canvas clears only columns 90 to 99, and a
                // row at or past height ends the loop.
                int clearColor = 0;
                if (!frame.hasTransparency) {
                    clearColor = backgroundColor;
                }
                for (int i = 0; i < backupFrame.frameHeight; i++) {
                    int row = backupFrame.frameY + i;
                    if (row >= height) {
                        break;
                    }
                    int rowEnd = (row + 1) * width;
                    int n1 = row * width + backupFrame.frameX;
                    int n2 = n1 + backupFrame.frameWidth;
                    if (n2 > rowEnd) {
                        n2 = rowEnd;
                    }
                    for (int k = n1; k < n2; k++) {
                        currentActiveTable[k] = clearColor;
                    }
                }
            }

            if ((backupFrame.disposalMethod == 3) && (restoreBitmap != null)) {
                restoreBitmap.getPixels(currentActiveTable, 0, width, 0, 0, width, height);
            }
        }

        int framePixels = frame.frameWidth * frame.frameHeight;
        // The index buffer is replaced only when too small, so it is reused across frames.
        if ((pixelIndices == null) || (pixelIndices.length < framePixels)) {
            pixelIndices = new byte[framePixels];
        }

        decodeImageData(frame, pixelIndices);

        int pass = 1;
        int inc = 8;
        int iline = 0;
        for (int i = 0; i < frame.frameHeight; i++) {
            int line = i;
            if (frame.interlaced) {
                if (iline >= frame.frameHeight) {
                    pass++;
                    switch (pass) {
                        case 2:
                            iline = 4;
                            break;
                        case 3:
                            iline = 2;
                            inc = 4;
                            break;
                        case 4:
                            iline = 1;
                            inc = 2;
                            break;
                    }
                }
                line = iline;
                iline += inc;
            }

            // Rows below the canvas are skipped and columns are cut at the canvas edge. sx
            // restarts each row at i times the frame width, so clipped columns do not shift later
            // rows.
            line += frame.frameY;
            if (line < height) {
                int k = line * width;
                int dx = k + frame.frameX;
                int dlim = dx + frame.frameWidth;
                if (k + width < dlim) {
                    dlim = k + width;
                }
                int sx = i * frame.frameWidth;
                while (dx < dlim) {
                    int index = pixelIndices[sx++] & 0xff;
                    int c = activeColorTable[index];
                    // A zero color marks the transparent index zeroed by getFrame, so the pixel
                    // underneath is kept.
                    if (c != 0) {
                        currentActiveTable[dx] = c;
                    }
                    dx++;
                }

            }
        }

        // The image shown before this frame is copied to restoreBitmap before currentBitmap is
        // overwritten, so disposal 3 on the next frame returns to it.
        currentBitmap.getPixels(backupPixels, 0, width, 0, 0, width, height);
        restoreBitmap.setPixels(backupPixels, 0, width, 0, 0, width, height);
        currentBitmap.setPixels(currentActiveTable, 0, width, 0, 0, width, height);
    }

    /**
     * LZW-decodes one image's data into indexStream. Given a frame, it seeks to the frame's
     * recorded data and decodes width times height indices. Given null, it decodes a canvas-sized
     * count from the current position, which readImage uses to move past the data.
     */
    protected void decodeImageData(GifFrame frame, byte[] indexStream) {
        System.currentTimeMillis();
        if (frame != null) {
            ((Buffer) buffer).position(frame.dataPosition);
        }

        int npix = (frame == null) ? width * height : frame.frameWidth * frame.frameHeight;
        // When the given array is too small, a fresh local array is decoded into and the caller's
        // array is left as it was.
        if ((indexStream == null) || (indexStream.length < npix)) {
            indexStream = new byte[npix];
        }

        if (prefixTable == null) {
            prefixTable = new short[4096];
        }

        if (suffixTable == null) {
            suffixTable = new byte[4096];
        }

        if (pixelStack == null) {
            pixelStack = new byte[4097];
        }

        // Minimum code size. Codes never exceed 12 bits, so sizes above 11 are rejected.
        int dataSize = readByte();
        if (dataSize > 11) {
            status = 1;
            return;
        }

        // Example: dataSize 2 gives clear code 4, end code 5 and first free code 6, and codes
        // start 3 bits wide with mask 7.
        int clearCode = 1 << dataSize;
        int endOfInformation = clearCode + 1;
        int availCode = clearCode + 2;
        int oldCode = -1;
        int currentCodeSize = dataSize + 1;
        int currentCodeMask = (1 << currentCodeSize) - 1;

        // Codes below the clear code stand for the single index of the same value.
        for (int i = 0; i < clearCode; i++) {
            prefixTable[i] = 0;
            suffixTable[i] = (byte) i;
        }

        int datum = 0;
        int bits = 0;
        int count = 0;
        int first = 0;

        int pi = 0;
        int top = 0;
        int bi = 0;

        // Each pass emits one index popped from pixelStack; when the stack is empty, the next code
        // is read and expanded onto it.
        for (int i = 0; i < npix; ) {
            if (top == 0) {
                // Bytes from the data sub-blocks are added above the bits already held, so codes
                // are taken low bit first. block is refilled from the buffer when it runs out, and
                // a zero-length or failed sub-block ends decoding.
                if (bits < currentCodeSize) {
                    if (count == 0) {
                        count = readBlock();
                        if (count <= 0) {
                            break;
                        }
                        bi = 0;
                    }
                    datum += (block[bi] & 0xff) << bits;
                    bits += 8;
                    bi++;
                    count--;
                    continue;
                }

                int code = datum & currentCodeMask;
                datum >>= currentCodeSize;
                bits -= currentCodeSize;

                // A code beyond the next free one is invalid and, like the end code, stops
                // decoding; the remaining indices are zero-filled below.
                if ((code > availCode) || (code == endOfInformation)) {
                    break;
                }
                // A clear code resets the code width and the dictionary to their starting state.
                if (code == clearCode) {
                    currentCodeSize = dataSize + 1;
                    currentCodeMask = (1 << currentCodeSize) - 1;
                    availCode = clearCode + 2;
                    oldCode = -1;
                    continue;
                }

                // The first code after a reset is a root code and is output directly.
                if (oldCode == -1) {
                    pixelStack[top++] = suffixTable[code];
                    oldCode = code;
                    first = oldCode;
                    continue;
                }

                int inCode = code;
                // A code equal to the next free code is not in the dictionary yet. Its string is
                // the previous string plus that string's first index, so the first index is pushed
                // and the previous code is expanded.
                if (code == availCode) {
                    pixelStack[top++] = (byte) first;
                    code = oldCode;
                }

                // Walks the prefix chain, pushing suffixes, until a root code remains.
                while (code > clearCode) {
                    pixelStack[top++] = suffixTable[code];
                    code = prefixTable[code];
                }

                first = suffixTable[code] & 0xff;
                // Once all 4096 codes are taken, decoding stops rather than adding an entry.
                if (availCode >= 4096) {
                    break;
                }

                pixelStack[top++] = (byte) first;
                prefixTable[availCode] = (short) oldCode;
                suffixTable[availCode] = (byte) first;
                availCode++;
                // The width grows when the next free code no longer fits: with width 3 and mask 7,
                // availCode reaching 8 gives width 4 and mask 15.
                if (((availCode & currentCodeMask) == 0) && (availCode < 4096)) {
                    currentCodeSize += 1;
                    currentCodeMask += availCode;
                }

                oldCode = inCode;
            }

            top--;
            indexStream[pi++] = pixelStack[top];
            i++;
        }

        // Indices the data did not produce are set to 0.
        for (int i = pi; i < npix; i++) {
            indexStream[i] = 0;
        }
    }

    protected boolean hasError() {
        return status != 0;
    }

    protected void resetDecoder() {
        status = 0;
        frameCount = 0;
        frameIndex = -1;
        frames = new ArrayList<GifFrame>();
        globalColorTable = null;
    }

    /**
     * On underflow it returns 0 and sets status 1, so callers carry on and check hasError.
     */
    protected int readByte() {
        int curByte = 0;
        try {
            curByte = buffer.get() & 0xff;
        } catch (Exception e) {
            status = 1;
        }

        return curByte;
    }

    /**
     * Reads a length byte and that many bytes into block, recording the length in blockSize.
     * Returns the bytes read, which is 0 for the terminating empty block.
     */
    protected int readBlock() {
        blockSize = readByte();
        int n = 0;

        if (blockSize > 0) {
            try {
                while (n < blockSize) {
                    int count = blockSize - n;
                    buffer.get(block, n, count);
                    n += count;
                }
            } catch (Exception e) {
                status = 1;
            }
        }

        return n;
    }

    /**
     * Converts ncolors RGB triples into opaque ARGB ints. The table always has 256 entries so any
     * byte index is in range, and unused entries are 0. Returns null with status 1 when the buffer
     * runs short.
     */
    protected int[] readColorTable(int ncolors) {
        int[] tab = null;

        byte[] c = new byte[ncolors * 3];
        try {
            buffer.get(c);

            tab = new int[256];
            int i = 0;
            int j = 0;
            while (i < ncolors) {
                int r = ((int) c[(j++)]) & 0xff;
                int g = ((int) c[(j++)]) & 0xff;
                int b = ((int) c[(j++)]) & 0xff;
                tab[(i++)] = (0xFF000000 | r << 16 | g << 8 | b);
            }
        } catch (BufferUnderflowException e) {
            status = 1;
        }

        return tab;
    }

    /**
     * Dispatches on block introducers until the trailer or an error: 33 begins an extension, 44 an
     * image descriptor and 59 ends the file. Any other byte is a format error.
     */
    protected void readContents() {
        boolean done = false;
        while ((!done) && (!hasError())) {
            int code = readByte();
            switch (code) {
                case 33:
                    code = readByte();
                    switch (code) {
                        case 1:
                            skipBlock();
                            break;
                        // A graphic control block starts a new frame record, which the next image
                        // descriptor completes.
                        case 249:
                            currentFrame = new GifFrame();
                            readGraphicControl();
                            break;
                        // Application extension: its first sub-block holds an 11-character
                        // identifier.
                        case 255:
                            readBlock();
                            String app = "";
                            for (int i = 0; i < 11; i++) {
                                app = app + (char) block[i];
                            }
                            if (app.equals("NETSCAPE2.0")) {
                                readNetscapeExtension();
                            } else {
                                skipBlock();
                            }
                            break;
                        case 254:
                            skipBlock();
                            break;
                        default:
                            skipBlock();
                            break;
                    }
                    break;
                case 44:
                    readImage();
                    break;
                case 59:
                    done = true;
                    break;
                default:
                    status = 1;
            }
        }
    }

    /**
     * Reads the six-byte signature and version and checks only that it begins with GIF. It then
     * reads the logical screen and, if flagged, the global color table.
     */
    protected void readHeader() {
        String id = "";
        for (int i = 0; i < 6; i++) {
            id = id + (char) readByte();
        }
        if (!id.startsWith("GIF")) {
            status = 1;

            return;
        }
        readLogicalScreen();

        if ((hasGlobalColorTable) && (!hasError())) {
            globalColorTable = readColorTable(globalColorTableSize);
            if (globalColorTable != null) {
                backgroundColor = globalColorTable[backgroundIndex];
            }
        }
    }

    /**
     * Skips the block's length byte, reads the packed flags, delay and transparent index, and
     * skips the terminator byte.
     */
    protected void readGraphicControl() {
        readByte();

        int packed = readByte();

        // Disposal sits in bits 2 to 4 of the packed byte, transparency in bit 0.
        currentFrame.disposalMethod = ((packed & 0x1C) >> 2);
        if (currentFrame.disposalMethod == 0) {
            currentFrame.disposalMethod = 1;
        }
        currentFrame.hasTransparency = ((packed & 0x1) != 0);

        currentFrame.delay = (readShort() * 10);
        currentFrame.transparentIndex = readByte();

        readByte();
    }

    /**
     * Parses an image descriptor and its optional local color table, records where the data
     * starts, decodes once to move past it, and on success appends the frame. A frame with no
     * preceding graphic control keeps the defaults: no transparency, disposal 0 and delay 0.
     */
    protected void readImage() {
        if (currentFrame == null) {
            currentFrame = new GifFrame();
        }
        currentFrame.frameX = readShort();
        currentFrame.frameY = readShort();

        currentFrame.frameWidth = readShort();
        currentFrame.frameHeight = readShort();

        if (hasError() || ((long) currentFrame.frameWidth * currentFrame.frameHeight > Integer.MAX_VALUE)) {
            status = 1;
            return;
        }

        int packed = readByte();
        hasLocalColorTable = ((packed & 0x80) != 0);

        // The low three bits give the table size as a power of two: 7 gives 2^8 = 256.
        localColorTableSize = (int) Math.pow(2.0D, (packed & 0x7) + 1);

        currentFrame.interlaced = ((packed & 0x40) != 0);

        if (hasLocalColorTable) {
            currentFrame.localColorTable = readColorTable(localColorTableSize);
        } else {
            currentFrame.localColorTable = null;
        }

        currentFrame.dataPosition = buffer.position();

        decodeImageData(null, pixelIndices);

        // Consumes the remaining data sub-blocks and the terminator.
        skipBlock();

        if (hasError()) {
            return;
        }

        // A frame is kept only when parsing succeeded. currentFrame is cleared so the next graphic
        // control or image starts afresh.
        frameCount += 1;
        frames.add(currentFrame);
        currentFrame = null;
    }

    /**
     * Reads the canvas size, global table flags, background index and aspect byte. It then
     * allocates canvas-sized buffers and two ARGB_4444 bitmaps that every frame shares.
     */
    protected void readLogicalScreen() {
        width = readShort();
        height = readShort();

        int packed = readByte();
        hasGlobalColorTable = ((packed & 0x80) != 0);
        // 2 << n equals 2^(n+1), the same size rule as for local tables: n = 7 gives 256.
        globalColorTableSize = (2 << (packed & 0x7));
        backgroundIndex = readByte();
        pixelAspect = readByte();

        // Rejects an empty canvas or one whose pixel count would not fit in an int.
        if (hasError() || (width <= 0) || (height <= 0) || ((long) width * height > Integer.MAX_VALUE)) {
            status = 1;
            return;
        }

        pixelIndices = new byte[width * height];
        pixels = new int[width * height];
        backupPixels = new int[width * height];

        restoreBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        currentBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
    }

    protected void readNetscapeExtension() {
        do {
            readBlock();
            // A sub-block starting with 1 carries the loop count as two little-endian bytes.
            if (block[0] == 1) {
                loopCount = ((block[1] & 0xFF | (block[2] & 0xFF) << 8));
            }
        }
        while ((blockSize > 0) && (!hasError()));
    }

    /**
     * Unsigned 16-bit read; returns 0 and sets status 1 on underflow.
     */
    protected int readShort() {
        int value = 0;
        try {
            value = buffer.getShort() & 0xffff;
        } catch (Exception e) {
            status = 1;
        }
        return value;
    }

    /**
     * Reads sub-blocks until the empty terminator or an error.
     */
    protected void skipBlock() {
        do {
            readBlock();
        }
        while ((blockSize > 0) && (!hasError()));
    }
}
