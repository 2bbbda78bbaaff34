/*
 * Reads and writes a picture's saved files: the rendered PNG, a fixed-size progress record per
 * color in the pen data file, and an append-only list of shorts in the sequence file. When the
 * newer files are absent, it falls back to legacy JSON files. Writes are queued on one shared
 * background HandlerThread, while reads run on the caller's thread. Sequence writes take the
 * instance lock on that thread, so they never interleave with the synchronized reads; the bitmap
 * encoding in saveBitmap runs outside the lock. Picture objects are looked up by id through
 * PictureManagerAccess.
 */
package com.norsalix.game.colorfy.model;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talsaria.analytics.ErrorLogger;
import com.talsaria.util.LooperUtils;
import com.norsalix.game.colorfy.framework.analytics.EventLogger;
import com.norsalix.game.colorfy.framework.utils.ImageLoader;
import com.norsalix.game.colorfy.model.picturedata.data.PicProgress;
import com.norsalix.game.colorfy.model.picturedata.data.PicSaveMeta;
import com.norsalix.game.colorfy.model.picturedata.data.PicturePaths;
import com.norsalix.game.colorfy.model.picturedata.data.PixelBuffer;
import com.norsalix.game.colorfy.model.picturedata.data.Piece;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("all")
public class PictureFileManager {
    private static volatile PictureFileManager instance;

    /**
     * Static, so the background thread is created once and shared by any instance; the handler
     * field wraps its looper.
     */
    private static HandlerThread handlerThread;
    private Handler handler;

    /**
     * Package-private; other code uses getInstance, whose double-checked locking relies on the
     * volatile field.
     */
    PictureFileManager()   {
        initHandler();
    }

    public static PictureFileManager getInstance(){
        if(instance == null)
            synchronized (PictureFileManager.class) {
                if (instance == null)
                    instance = new PictureFileManager();
            }
        return instance;
    }

    private void initHandler() {
        if (handlerThread == null) {
            handlerThread = new HandlerThread("PictureFileManager");
            handlerThread.start();
        }
        if (handler == null) {
            handler = new Handler(handlerThread.getLooper());
        }
    }

    /**
     * Sizes the buffer with available() and reads once. Returns null when the path is missing or
     * not a regular file, or when an IOException occurs.
     */
    public synchronized byte[] readFileBytes(String path) {
        File file = new File(path);
        try {
            if (!file.exists() || !file.isFile()) {
                return null;
            }
            FileInputStream inputStream = new FileInputStream(file);
            try {
                byte[] bytes = new byte[inputStream.available()];
                inputStream.read(bytes);
                return bytes;
            } finally {
                inputStream.close();
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
        return null;
    }

    /**
     * The lock covers only posting the task; the encoding and file swap run later on the
     * background thread.
     */
    public synchronized void saveBitmap(final PixelBuffer pixelBuffer) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                long startTime = System.currentTimeMillis();

                Bitmap bitmap = pixelBuffer.getBitmap();
                PictureStatus picture = PictureManagerAccess.getPictureManager().getPicture(pixelBuffer.getName());
                // The PNG is written first to the image path plus "tmp"; any leftover temp file
                // from an earlier run is deleted.
                File swap = new File(PicturePaths.getFullImagePath(picture) + "tmp");
                if (swap.exists()) {
                    swap.delete();
                }

                File output = new File(PicturePaths.getFullImagePath(picture));
                // The bitmap is cached under the final path before the PNG is written, so loads
                // made during the write get the in-memory bitmap.
                ImageLoader.putCachedBitmap(output.getAbsolutePath(), bitmap);
                // Posted before the write starts, so the picture can be marked finished while its
                // file is still being written.
                notifyPictureSaved(pixelBuffer.getName());
                FileOutputStream fout = null;
                try {
                    fout = new FileOutputStream(swap);
                    long writeStart = System.currentTimeMillis();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fout);
                    long writeEnd = System.currentTimeMillis();
                    fout.flush();
                    fout.close();

                    // the image file is replaced only once the temp file is fully written
                    File retmp = new File(PicturePaths.getFullImagePath(picture));
                    swap.renameTo(retmp);
                    // Once the file is in place, the cache entry is dropped so later loads read
                    // the file; on an IOException the cached bitmap stays.
                    ImageLoader.removeCachedBitmap(output.getAbsolutePath());
                } catch (IOException ioe) {
                    ErrorLogger.logException("save_bitmap_" + ioe.getMessage());
                } finally {
                    try {
                        if (fout != null)
                            fout.close();
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                    }
                }

            }
        });
    }

    /**
     * Runs on the background looper and takes the instance lock there, so it queues behind earlier
     * saves and cannot overlap synchronized reads.
     */
    public void saveSequenceAsync(final String pictureId, final List<PicProgress> progresses) {
        LooperUtils.runOnLooper(handlerThread.getLooper(), new Runnable() {
            @Override
            public void run() {
                synchronized (PictureFileManager.this) {
                    writeSequence(pictureId, progresses);
                }
            }
        });
    }

    /**
     * Pen data holds 8-byte records: short progress, short total, and an int passed to
     * PicProgress.create as its second argument. Reading stops at a record with any field equal to
     * -1, or at end of file; the EOFException is caught, so the records read so far are returned.
     * The record index becomes the id, which matches writeSequence's offsets of id*8.
     */
    public synchronized List<PicProgress> loadSequence(final PictureStatus picture) {
        File sequenceFilePath = new File(PicturePaths.getPenDataPath(picture));
        if (!sequenceFilePath.exists()) {
            // Without a pen data file the legacy builder is used, and it may return null rather
            // than an empty list.
            return buildSequenceList(picture);
        }
        List<PicProgress> progresses = new ArrayList<>();
        DataInputStream eleReader = null;
        try {
            eleReader = new DataInputStream(new FileInputStream(sequenceFilePath));
            int readCount = 0;
            while (true) {
                short progress = eleReader.readShort();
                short total = eleReader.readShort();
                int identity = eleReader.readInt();
                if (progress == -1 || total == -1 || identity == -1) {
                    break;
                }
                PicProgress data = PicProgress.create(readCount, identity, total);
                data.setProgress(progress);
                progresses.add(data);
                readCount++;
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } finally {
            try {
                if (eleReader != null)
                    eleReader.close();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
        return progresses;
    }

    /**
     * 这个逻辑是为了兼容旧版本设计的
     */
    private List<PicProgress> buildSequenceList(PictureStatus picture) {

        // Builds one entry per piece from the legacy JSON. The id is the piece's index, total is
        // its ccls size, progress is colorPaintCount at the same index, and the color bytes are
        // reordered by reverseIntBytes. Returns null if either file fails to load; colorPaintCount
        // needs at least one entry per piece.
        String path = PicturePaths.getSequencePath(picture.getPictureId());
        File old = new File(path);

        if (old.exists()) {
            List<PicProgress> progresses = new ArrayList<>();
            List<Piece> pieces = loadPieces(picture);
            PicSaveMeta saveMeta = loadMeta(picture);
            if (pieces == null || saveMeta == null) {
                return null;
            }
            int[] dynaColors = new int[pieces.size()];
            for (int index = 0, length = dynaColors.length; index < length; index++) {
                dynaColors[index] = saveMeta.getColorPaintCount().get(index);
            }

            for(int index = 0, length = pieces.size(); index < length; index++) {
                PicProgress pp = PicProgress.create(index, reverseIntBytes(pieces.get(index).getColor()),(short)pieces.get(index).getCcls().size());
                pp.setProgress((short) dynaColors[index]);
                progresses.add(pp);
            }
            return progresses;
        }
        return null;
    }

    /**
     * Any failure is logged and yields null, including a missing file: readFileBytes returns null,
     * and ByteArrayInputStream throws on it. The text is decoded with IOUtils' default charset.
     */
    private PicSaveMeta loadMeta(PictureStatus picture) {
        String metaPath = PicturePaths.getSequencePath(picture.getPictureId());
        try {
            InputStream stream = new ByteArrayInputStream(readFileBytes(metaPath));
            String content = org.apache.commons.io.IOUtils.toString(stream);
            if (TextUtils.isEmpty(content)) {
                EventLogger.logError("loadPaintSequence json null");
                return null;
            }
            Gson gson = new Gson();
            PicSaveMeta meta = gson.fromJson(content, new TypeToken<PicSaveMeta>() {}.getType());
            return meta;
        } catch (Exception e) {
            EventLogger.logError("loadPaintSequence error " + e.getMessage());
            return null;
        }
    }

    /**
     * Parses the file at getJpegPath as a JSON list of Piece; read or parse errors are logged and
     * give null.
     */
    private List<Piece> loadPieces(PictureStatus picture) {
        try {
            InputStream stream = new FileInputStream(PicturePaths.getJpegPath(picture));
            String content;
            try {
                content = org.apache.commons.io.IOUtils.toString(stream);
            } finally {
                stream.close();
            }
            if (TextUtils.isEmpty(content)) {
                EventLogger.logError("analyticJson json null");
                return null;
            }
            Gson gson = new Gson();
            List<Piece> pieces = gson.fromJson(content, new TypeToken<List<Piece>>() {}.getType());
            return pieces;
        } catch (Exception e) {
            EventLogger.logError("analyticJsonerror " + e.getMessage());
        }
        return null;
    }

    private void notifyPictureSaved(final String pictureId) {
        // Posts to the main looper so the status object is changed on the main thread.
        final Handler h = new Handler(Looper.getMainLooper());
        h.post(new Runnable() {
            @Override
            public void run() {
                PictureStatus status = PictureManagerAccess.getPictureManager().getPicture(pictureId);
                status.setFinished(true);
            }
        });
    }

    /**
     * Reads shorts until end of file into the caller's array and returns how many were read. The
     * array must be large enough, since an overflow throws ArrayIndexOutOfBoundsException out of
     * this method.
     */
    public synchronized short readSequence(String pictureId, short[] bytes) {
        File sequenceFilePath = new File(PicturePaths.getSequenceFilePath(pictureId));
        if (!sequenceFilePath.exists()) {
            //兼容旧版本存储结构
            return fillSequenceFromMeta(pictureId, bytes);
        }
        DataInputStream eleReader = null;

        short index = 0;
        boolean error = false;
        try {
            eleReader = new DataInputStream(new FileInputStream(sequenceFilePath));
            while (!error) {
                try {
                    Short s = eleReader.readShort();
                    bytes[index] = s;
                    index++;
                } catch (EOFException eof) {
                    error = true;
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                    break;
                }
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } finally {
            try {
                if (eleReader != null)
                    eleReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return index;
    }

    /**
     * Legacy path: decodes the meta sequence into the caller's array and returns its length, or 0
     * when the meta file or its JSON is missing.
     */
    private short fillSequenceFromMeta(String pictureId, short[] bytes) {
        File oldSaveFile = new File(PicturePaths.getSequencePath(pictureId));
        if (!oldSaveFile.exists()) {
            return  0;
        }
        PictureStatus picture = PictureManagerAccess.getPictureManager().getPicture(pictureId);
        PicSaveMeta meta = loadMeta(picture);
        if (meta == null) {
            return 0;
        }
        List<Integer> sequence = meta.getSequence();
        int length = sequence.size();
        for (int index = 0; index < length; index++) {
            int eleIndex = sequence.get(index);
            // Each legacy int keeps bits 16–23 and bits 0–7, each minus 1, as the high and low
            // byte: 0x00030005 gives h = 2, l = 4 and (2 << 8) + 4 = 516.
            short h = (short) (((eleIndex >> 16) & 0xff) - 1);
            short l = (short) ((eleIndex & 0xff) - 1);
            bytes[index] = (short) ((h << 8 ) + l);
        }
        // The legacy file is deleted after one conversion; loadMeta and buildSequenceList read the
        // same path and find nothing afterwards.
        oldSaveFile.delete();
        return (short) length;
    }

    /**
     * Updates records in place: each progress is written at offset id*8 (id 3 at byte 24), and the
     * file grows as needed. Records not in the list keep their old bytes. No -1 end marker is
     * written, so loadSequence stops at end of file; errors are only printed.
     */
    private void writeSequence(String pictureId, List<PicProgress> progresses) {
        long starttime = System.currentTimeMillis();
        PictureStatus picture = PictureManagerAccess.getPictureManager().getPicture(pictureId);
        File sequenceFilePath = new File(PicturePaths.getPenDataPath(picture));
        RandomAccessFile eleWriter = null;

        try {
            eleWriter = new RandomAccessFile(sequenceFilePath, "rw");
            for (int i = 0, length = progresses.size(); i < length; i ++) {
                eleWriter.seek(progresses.get(i).getId() * 8);
                eleWriter.writeShort(progresses.get(i).getProgress());
                eleWriter.writeShort(progresses.get(i).getTotal());
                eleWriter.writeInt(progresses.get(i).getSequenceLength());
            }

        } catch (IOException ioException) {
            ioException.printStackTrace();
        } finally {
            try {
                if (eleWriter != null)
                    eleWriter.close();

            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
    }

    /**
     * Appends one short to the sequence file that readSequence reads; on failure the error is
     * logged and the entry is not written.
     */
    private void appendSequenceEntry(String pictureId, short entry) {
        long s = System.currentTimeMillis();
        String sequenceFilePath = PicturePaths.getSequenceFilePath(pictureId);
        DataOutputStream eleWriter = null;

        try {
            File sequenceFile = new File(sequenceFilePath);
            eleWriter = new DataOutputStream(new FileOutputStream(sequenceFile, true));
            eleWriter.writeShort(entry);
        } catch (IOException ioException) {
            EventLogger.logError(ioException.getMessage());
        } finally {
            try {
                if (eleWriter != null)
                    eleWriter.close();

            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
    }

    /**
     * Appends the flag and rewrites progress in one hold of the lock on the background looper, so
     * a synchronized reader sees both changes or neither.
     */
    public void saveSequenceAndFlagAsync(final String pictureId, final short flag, final List<PicProgress> progresses) {
        LooperUtils.runOnLooper(handlerThread.getLooper(), new Runnable() {
            @Override
            public void run() {
                long s = System.currentTimeMillis();
                synchronized (PictureFileManager.this) {
                    appendSequenceEntry(pictureId, flag);
                    writeSequence(pictureId, progresses);
                }
            }
        });
    }

    /**
     * Rotates the low 32 bits right by one byte, so 0x11223344 becomes 0x44112233; higher bits of
     * the long are dropped.
     */
    private int reverseIntBytes(long input) {
        int key = (int)input;
        int tmp_1 = (key << 24) & 0xFF000000;
        int tmp_2 = ((key >> 24) & 0x000000FF) << 16;
        int tmp_3 = ((key >> 16) & 0x000000FF) << 8;
        int tmp_4 = (key >> 8) & 0x000000FF;
        return tmp_1 | tmp_2 | tmp_3 | tmp_4;
    }
}
