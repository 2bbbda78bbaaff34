/*
 * Renders a coloured picture into an H.264 MP4 by drawing frames onto the encoder's input surface
 * and muxing the encoded output. encode configures a 480×480 surface-fed encoder and a muxer, then
 * drawFrames runs three phases in order: painting frames that add the picture's region points a
 * step at a time, optional GIF loop frames, and one second of logo frames. After each posted
 * frame, drainCodec moves ready output into the muxer, starts the muxer on the first format change
 * and stamps times from a shared written-frame counter. Codec, muxer and surface are fields shared
 * by these methods and are released in encode's finally block.
 */
package com.norsalix.game.colorfy.export;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.view.Surface;

import com.norsalix.game.colorfy.model.PictureStatus;
import com.norsalix.game.colorfy.model.picturedata.data.PictureBounds;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

public class VideoEncoder {
    private final String mimeType = "video/avc";
    private final int frameRate = 24;
    /**
     * Painting-phase budget: the point count is divided by this to get points per frame; 168
     * frames is seven seconds at 24 fps.
     */
    private final int targetFrameCount = 168;
    private final int width = 480;
    private final int height = 480;
    private final int bitrate = 1382400;
    /**
     * Encoder, muxer and input surface are created in encode and used by every drawing and
     * draining method, so they must exist before drawFrames runs.
     */
    private MediaCodec codec;
    private MediaMuxer muxer;
    private Surface inputSurface;
    /**
     * muxerStarted, trackIndex and writtenFrameCount are set only while draining and are never
     * reset, so each instance supports a single encode call.
     */
    private boolean muxerStarted;
    private int trackIndex;
    private int writtenFrameCount;

    private PictureStatus picture;
    private int bitmapWidth;
    private int bitmapHeight;
    /**
     * Region points replayed during the painting phase; their list order is the order in which
     * pixels appear in the video.
     */
    private List<PictureBounds> points;

    public VideoEncoder(PictureStatus picture) {
        this.picture = picture;
        points = picture.getPaintData().getRegions();

        bitmapWidth = this.picture.getPaintData().getWidth();
        bitmapHeight = this.picture.getPaintData().getHeight();
        if (bitmapWidth % 16 == 0) {
            int heightRemainder = bitmapHeight % 16;
        }
    }

    /**
     * Returns false when no encoder for the MIME type is listed or when setup or drawing throws;
     * otherwise returns true once the end-of-stream drain finishes. Resources are released on both
     * paths.
     */
    public boolean encode(File outputFile) {
        MediaCodecInfo codecInfo = findEncoder(mimeType);
        // The found info only confirms that an encoder exists; the codec itself is created by type
        // below.
        if (codecInfo == null) {
            return false;
        }

        MediaFormat format = MediaFormat.createVideoFormat(mimeType, width, height);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        // Surface colour format, because frames arrive through the input surface rather than
        // through input buffers.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        // The key-frame interval is in seconds, so at 24 fps a sync frame is requested about every
        // 240 frames.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 10);
        format.setInteger(MediaFormat.KEY_CHANNEL_COUNT,1);

        try {
            codec = MediaCodec.createEncoderByType(mimeType);
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

            // Must be called before start().
            inputSurface = codec.createInputSurface();
            codec.start();

            // The muxer is created here but started only in drainCodec, once the encoder reports
            // its output format, because its track must be added before start.
            muxer = new MediaMuxer(outputFile.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            drawFrames();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Stop and release run even after a failure.
            if (codec != null) {
                codec.stop();
                codec.release();
            }

            if (muxer != null) {
                // Stopping a muxer that was never started throws an IllegalStateException, so stop
                // is guarded by muxerStarted.
                if (muxerStarted) {
                    muxer.stop();
                }
                muxer.release();
            }

            if (inputSurface != null) {
                inputSurface.release();
            }
        }

        return true;
    }

    /**
     * The frame index i carries through every phase. Presentation times come from
     * writtenFrameCount in drainCodec, so they keep rising across painting, GIF and logo frames.
     * The final drain signals end of stream.
     */
    private void drawFrames() {
        Canvas canvas;
        Paint p = new Paint();
        Matrix matrix = new Matrix();

        boolean isOver = false;

        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

        // Overlay that accumulates painted pixels. It starts fully transparent, so frame 0 shows
        // only white.
        Bitmap target = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);

        // Example: 1000 points / 168 = 5 points per frame, which gives 201 painting frames. With
        // fewer than 168 points the step is 1.
        int frameStep = points.size() / targetFrameCount;
        frameStep = frameStep > 0 ? frameStep : 1;  //若涂色过少，则逐个像素点填充

        int i = 0;
        // drawFrame returns true once the points are used up, which ends the painting phase; i
        // then holds the next frame index for the later phases.
        while (!isOver) {
            final Rect bounds = new Rect(0, 0, width, height);
            // Locking the full 480×480 area returns a canvas backed by the encoder's input
            // surface.
            canvas = inputSurface.lockCanvas(bounds);

            isOver = drawFrame(target, canvas, i, frameStep, width, height, p, matrix);

            inputSurface.unlockCanvasAndPost(canvas);
            // A non-blocking drain after each posted frame passes encoded output to the muxer, so
            // output does not pile up inside the encoder.
            drainCodec(false, bufferInfo, i);
            i++;
        }

        if (shouldLoop()) {
            // Cap on the frame index during the GIF phase: (configured duration − 1) × 24. A value
            // of 15 gives 14 × 24 = 336.
            int maxLoopEndFrameIndex = (com.tormerio.commons.config.ConfigManager.getInt(15, new String[]{"Application", "AnimatedPictures", "Video_Max_Duration"}) - 1) * frameRate;
            i = drawGifFrames(bufferInfo, i, com.tormerio.commons.config.ConfigManager.getInt(5, new String[]{"Application", "AnimatedPictures", "Video_Loop_Count"}), maxLoopEndFrameIndex);
        }

        //logo的帧数
        i = drawLogoFrames(bufferInfo, i, p, matrix);

        // End-of-stream drain: it signals the end of input and keeps polling in 10 ms waits until
        // the encoder emits its final buffer.
        drainCodec(true, bufferInfo, i);
    }

    private boolean shouldLoop() {
        boolean shouldLoop = picture.hasRedDot() && picture.isMyArt();
        return shouldLoop;
    }

    /**
     * Posts 24 copies (one second) of the logo asset, each scaled to fill the frame through
     * drawFrame's frame-0 path, and returns the advanced frame index. If the logo fails to load,
     * no frames are added and i comes back unchanged.
     */
    private int drawLogoFrames(MediaCodec.BufferInfo bufferInfo, int i, Paint p, Matrix matrix) {
        Canvas canvas;
        int logoDuration = 1; //s
        int numLogoFrames = logoDuration * frameRate;

        Bitmap logoBitmap = loadLogo();

        if (logoBitmap != null) {
            for (int j = 0; j < numLogoFrames; j++, i++) {
                final Rect bounds = new Rect(0, 0, width, height);
                canvas = inputSurface.lockCanvas(bounds);

                drawFrame(logoBitmap, canvas, 0, 0, width, height, p, matrix);

                inputSurface.unlockCanvasAndPost(canvas);
                drainCodec(false, bufferInfo, i);
            }

            // The logo bitmap is decoded on each call and recycled once all its frames are posted.
            if (!logoBitmap.isRecycled()) {
                logoBitmap.recycle();
            }
        }

        return i;
    }

    /**
     * Replays the picture's GIF asset loopCount times and turns each GIF frame's delay into a
     * count of repeated 24 fps video frames. Returns the next free frame index. It stops early
     * once index maxLoopEndFrameIndex has been written, and after an IOException, such as a
     * missing asset, it returns the index reached so far.
     */
    private int drawGifFrames(MediaCodec.BufferInfo bufferInfo, int i, int loopCount, int maxLoopEndFrameIndex) {
        Canvas canvas;

        // Example: the id "abc.png" becomes "gif/abc.gif". Every occurrence of "png" in the id is
        // replaced.
        String loopGifPath = "gif" + "/" + picture.getPictureId().replace("png", "gif");
        try {
            AssetManager assets = com.tormerio.app.framework.AppContext.getContext().getAssets();
            InputStream open = assets.open(loopGifPath);

            GifDecoder gifAction = new GifDecoder();
            gifAction.readStream(open, 0);

            Paint p = new Paint();
            Matrix matrix = new Matrix();

            int totalFrameCount = gifAction.getFrameCount();
            for (int j1 = 0; j1 < loopCount; j1++) {
                for (int j2 = 0; j2 < totalFrameCount; j2++) {
                    Bitmap bitmap = gifAction.getFrame();
                    int t = gifAction.getCurrentDelay();
                    gifAction.advance();

                    // Example: a 100 ms delay gives (int)(100 × 24 / 1000) = 2 frames. A delay
                    // under about 42 ms gives 0, so that GIF frame is not shown.
                    int sum = millisToFrames(t);
                    for (int j = 0; j < sum; j++, i++) {
                        final Rect bounds = new Rect(0, 0, width, height);
                        canvas = inputSurface.lockCanvas(bounds);

                        drawFrame(bitmap, canvas, 0, 0, width, height, p, matrix);

                        inputSurface.unlockCanvasAndPost(canvas);
                        drainCodec(false, bufferInfo, i);

                        // Example with a cap of 336: after index 336 is written, the check 337 >
                        // 336 holds and 337 is returned as the next index.
                        if (i + 1 > maxLoopEndFrameIndex) {
                            return i + 1;
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return i;
    }

    /**
     * Returns true, drawing nothing, once max(currentFrame - 1, 0) * frameStep reaches the point
     * count. This check runs first, so even the frame-0 path needs a non-empty points list.
     */
    private boolean drawFrame(Bitmap target, Canvas canvas, int currentFrame, int frameStep, int width, int height, Paint p, Matrix matrix) {
        int lastFrame = Math.max(currentFrame - 1, 0);

        int bottom = points.size();
        // Frame f paints points from (f − 1) × frameStep up to f × frameStep, clamped to the list
        // size. With 10 points and a step of 3, frame 4 paints index 9 only, and frame 5 returns
        // true.
        int indexBottom = currentFrame * frameStep;
        int index = Math.min(bottom, indexBottom);

        if (lastFrame * frameStep >= points.size()) {
            return true;
        }

        //在第一帧的时候，把png图画到canvas上
        if (currentFrame == 0) {
            canvas.scale(1.0f * width / target.getWidth(), 1.0f * height / target.getHeight());
            canvas.drawColor(Color.WHITE);
            canvas.drawBitmap(target, matrix, p);
        } else {
            // Pixels set on target persist across frames, so each frame shows every point painted
            // so far. The colour written is the point's getHeight() value.
            for (int i = lastFrame * frameStep; i < index; i++) {
                //在单帧上画出当前和之前的涂色点
                target.setPixel(points.get(i).offsetX, points.get(i).offsetY, points.get(i).getHeight());
            }

            // Later frames scale by the picture size, then draw the original bitmap beneath the
            // accumulated overlay.
            canvas.scale(1.0f * width / bitmapWidth, 1.0f * height / bitmapHeight);
            canvas.drawColor(Color.WHITE);
            canvas.drawBitmap(picture.getPaintData().getOriginalBitmap(), matrix, p);
            canvas.drawBitmap(target, matrix, p);
        }

        return false;
    }

    /**
     * Moves encoded buffers from the codec to the muxer. Without end of stream it returns at the
     * first 10 ms timeout; with end of stream it signals the end of input and keeps polling until
     * a buffer carries the end-of-stream flag.
     */
    private void drainCodec(boolean isEndOfStream, MediaCodec.BufferInfo bufferInfo, int i) {
        if (isEndOfStream) {
            codec.signalEndOfInputStream();
        }

        ByteBuffer[] encoderOutputBuffers = codec.getOutputBuffers();
        while (true) {
            int encoderStatus = codec.dequeueOutputBuffer(bufferInfo, 10000L);
            if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!isEndOfStream) {
                    break;
                }
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // Refetched so that later indexes read from the current buffer array.
                encoderOutputBuffers = codec.getOutputBuffers();
                // Only one format change is accepted, because the muxer can add its track only
                // before start.
                if (muxerStarted) {
                    throw new RuntimeException("format changed twice");
                }

                MediaFormat newFormat = codec.getOutputFormat();
                //通过track，将某个format数据是相应的track，写入到合成器中，后面write数据的时候，就知道应该将其写入到哪个轨道了。
                trackIndex = muxer.addTrack(newFormat);
                muxer.start();
                muxerStarted = true;
            } else if (encoderStatus < 0) {
                // Other negative statuses are ignored.
            } else {
                ByteBuffer encodedData = encoderOutputBuffers[encoderStatus];
                if (encodedData == null) {
                    throw new RuntimeException("encoderOutputBuffer " + encoderStatus + " was null");
                }

                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    //The codec config data was pulled out and fed to the muxer when we got the INFO_OUTPUT_FORMAT_CHANGED status.  Ignore it.
                    bufferInfo.size = 0;
                }

                // Zero-size buffers, including config buffers emptied above, are released without
                // being written.
                if (bufferInfo.size != 0) {
                    if (!muxerStarted) {
                        throw new RuntimeException("muxer hasn't started");
                    }

                    // Position and limit restrict the write to the valid bytes the encoder
                    // reported.
                    encodedData.position(bufferInfo.offset);
                    encodedData.limit(bufferInfo.offset + bufferInfo.size);

                    // Each written buffer is stamped with the time of the next frame in output order.
                    bufferInfo.presentationTimeUs = frameToPresentationTime(writtenFrameCount++);

                    try {
                        muxer.writeSampleData(trackIndex, encodedData, bufferInfo);
                    } catch (Exception e) {

                    }
                }

                // Every dequeued buffer is released back to the codec, whether written or not.
                codec.releaseOutputBuffer(encoderStatus, false);

                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    break;
                }
            }
        }
    }

    /**
     * Returns the first listed encoder whose supported types match the MIME type, ignoring case,
     * or null if none does.
     */
    private MediaCodecInfo findEncoder(String mimeType) {
        int codecCount = MediaCodecList.getCodecCount();

        for (int i = 0; i < codecCount; i++) {
            MediaCodecInfo mediaCodecInfo = MediaCodecList.getCodecInfoAt(i);
            if (!mediaCodecInfo.isEncoder()) {
                continue;
            }

            String[] types = mediaCodecInfo.getSupportedTypes();
            for (int j = 0; j < types.length; j++) {
                if (types[j].equalsIgnoreCase(mimeType)) {
                    return mediaCodecInfo;
                }
            }
        }

        return null;
    }

    /**
     * Decodes the logo.png asset. Returns null when opening fails, which makes drawLogoFrames add
     * no frames.
     */
    private Bitmap loadLogo() {
        Bitmap bitmap = null;
        InputStream open;
        try {
            open = com.tormerio.app.framework.AppContext.getContext().getResources().getAssets().open("logo.png");
            bitmap = BitmapFactory.decodeStream(open);
            open.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Example: frame 24 gives 24 × 1,000,000 / 24 + 123 = 1,000,123 µs. Consecutive frames are
     * about 41,667 µs apart.
     */
    private long frameToPresentationTime(int frameIndex) {
        //To obtain the presentation timestamp, queueInputBuffer should be called with a timestamp expressed in microseconds.
        long presentationTimeUs = frameIndex * 1000000 / frameRate + 123;
        return presentationTimeUs;
    }

    /**
     * Converts a GIF delay in milliseconds to whole frames at 24 fps, truncating: 250 ms gives
     * (int)6.0 = 6.
     */
    private int millisToFrames(int gifDelay) {
        int millis = gifDelay;
        int sum = (int) (1.0f * millis * frameRate / 1000);
        return sum;
    }
}
