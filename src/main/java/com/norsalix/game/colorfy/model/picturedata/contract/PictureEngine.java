package com.norsalix.game.colorfy.model.picturedata.contract;

import android.graphics.Bitmap;

import com.norsalix.game.colorfy.framework.utils.WeakListenerList;
import com.norsalix.game.colorfy.model.picturedata.data.PaintPiece;
import com.norsalix.game.colorfy.model.picturedata.data.PicProgress;
import com.norsalix.game.colorfy.model.picturedata.data.PictureBounds;
import com.norsalix.game.colorfy.model.picturedata.data.PixelBuffer;

import java.util.List;

/**
 * A loaded picture whose regions are filled with palette colors. Per the checkBytes contract,
 * bytes should pass checkBytes before they are handed to writeBytes.
 */
public interface PictureEngine {

    interface Task {

        void run();
    }

    /**
     * Called with the id of a region whose fill changed. isCompleted carries that region's state
     * after the change.
     */
    interface RegionListener {

        void onRegionUpdated(int regionId, boolean isCompleted);
    }

    /**
     * 填色接口
     */
    void fillRegion(int x, int y, int color);

    /**
     * 根据regionId，设置颜色
     *
     * @param id    region id
     * @param color 颜色
     */
    void setRegionColor(int id, int color);

    /**
     * 根据regionId，获取颜色
     *
     * @param index regionId
     * @return 颜色
     */
    int getRegionColor(int index, int defaultColor);

    /**
     * 根据坐标，获取颜色
     *
     * @param x x
     * @param y y
     */
    int getRegionColorAt(int x, int y, int defaultColor);

    /**
     * 获取图片的draw canvas
     */
    Bitmap getCanvasBitmap();

    /**
     * 获取图片的draw bitmap 的原始尺寸
     */
    Bitmap getOriginalBitmap();

    /**
     * 获取图片的draw bitmap 的设置尺寸
     */
    Bitmap createScaledBitmap(int width, int height, Bitmap.Config config);

    Bitmap createBitmap(int width, int height, Bitmap.Config config);

    /**
     * Pair each call with removeProgressListener on the same instance to stop updates.
     */
    void addProgressListener(final RegionListener callback);

    /**
     * Pair each call with removeProgressListener on the same instance.
     */
    void addProgressListener(final WeakListenerList.Listener l);

    void removeProgressListener(final RegionListener callback);

    void removeProgressListener(final WeakListenerList.Listener l);

    /**
     * 重置，清空所有填充的颜色。
     */
    void reset();

    /**
     * 撤销操作(动画)
     */
    void undo();

    /**
     * 回到操作（动画）
     */
    void redo();

    /**
     * 检查一个二进制的bytes缓存内容是否可用
     *
     * @return 是否可用，如果是就可以去{@link #writeBytes(byte[])}里去做初始化了
     */
    boolean checkBytes(final byte[] bytes);

    /**
     * 从一个二进制文件初始化
     *
     * @param decompressedBytes 读取好的二进制文件
     * @return 是否初始化成功
     */
    boolean writeBytes(final byte[] decompressedBytes);

    Bitmap getThumbnail();

    // clean bitmap.
    void release();

    short[] getShortData();

    /**
     * 获取某一个坐标的颜色
     */
    int getColorId(final int x, final int y);

    /**
     * 获取某一个坐标所在的区域
     */
    int getPixelIndex(int x, int y);

    /**
     * @return 是否加载成功
     */
    boolean loadFromBytes(byte[] bytes);

    /**
     * 加载图片文件
     *
     * @param filePath 文件路径
     */
    void loadPicture(final String filePath);

    /**
     * Bounds for one region id. Ids come from getPixelIndex or getRegionIds.
     */
    PictureBounds getRegion(int regionId);

    /**
     * 获得所有填过的区域
     */
    List<PicProgress> getPaintedRegions();

    /**
     * 按照填色的先后顺序返回填色的数据
     *
     * @return PaintStep，长度可变
     */
    List<PaintPiece> getSteps();

    /**
     * 返回图片的所有数据
     */
    PixelBuffer getPictureInfo();

    /**
     * 获取图片的宽度
     */
    int getWidth();

    /**
     * 获取图片的高度
     */
    int getHeight();

    /**
     * 颜色值调色板
     */
    int[] getColorPalette();

    List<PictureBounds> getRegions();

    List<Integer> getRegionIds();

    long getTimestamp(int position);

    /**
     * @return 获取使用到的颜色数（不含透明）
     */
    int getColorCount();

    /**
     * @return 获取使用到的区域数
     */
    int getTotalRegions();

    /**
     * @return 获取已经填的区域数
     */
    int getPaintedCount();

    /**
     * @return 获取填色的进度（百分比）
     */
    int getProgress();

    /**
     * @return 是否完成填色
     */
    boolean isFinished();

    /**
     * @return 是否初始化完成
     */
    boolean isValid();

    short getShortValue();

    /**
     * 图片的名称
     */
    String getName();
}
