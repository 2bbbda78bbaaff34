package com.norsalix.game.colorfy.model.picturedata.data;

import com.norsalix.game.colorfy.framework.autopilot.SandBoxConfig;
import com.norsalix.game.colorfy.framework.utils.AppUtil;
import com.norsalix.game.colorfy.model.PictureStatus;

import java.io.File;

/**
 * 构造所有的和图片相关的路径
 */

public class PicturePaths {
    // 游戏资源的根目录
    public static String getResourceRoot() {
        // Ends with a slash, so child names are appended directly; getPicturesStoreDir has no
        // trailing slash and its users add one.
        return com.tormerio.app.framework.AppContext.getContext().getFilesDir() + "/resource/";
    }

    // 读取配置文件的目录
    public static String getConfigRoot() {
        return getResourceRoot() + getConfigFolderName();
    }

    public static String getConfigFolderName() {
        return "Config/";
    }

    // Pictures层级的目录
    public static String getPicturesDir() {
        return getResourceRoot() + "Pictures/";
    }

    // Picture.csv的路径
    public static String getPictureCsvPath() { return getConfigRoot() + getPictureCsvName(); }

    /**
     * The sandbox config picks which picture table is read, and both the absolute and the relative
     * CSV paths follow that choice.
     */
    public static String getPictureCsvName() { return SandBoxConfig.isSandBoxAvailable() ? "picture_auto_refresh.csv" : "picture.csv"; }

    public static String getRefreshCsvPath() { return getConfigRoot() + "picture_refresh_main.csv"; }

    // 配置表
    public static String getConfigCsvPath() {
        return getConfigRoot() + SandBoxConfig.getLevelUpCaseFile();
    }

    // 等级配置表
    public static String getLevelCsvPath() {
        return getConfigRoot() + "Level_Common.csv";
    }

    public static String getUnlockCsvPath() {
        return getConfigRoot() + "Levelup_unlock_picture.csv";
    }

    public static String getDayExpCsvPath() {
        return getConfigRoot() + "GainExpPerDay.csv";
    }

    // Picture.csv的相对路径
    public static String getLocalPictureCsvPath(){
        // Relative to the resource root, for example "Config/picture.csv" outside the sandbox.
        return getConfigFolderName() + getPictureCsvName();
    }

    private static String getPictureFolder(String picture) {
        return getPicturesDir() + picture + "/";
    }

    private static boolean fileExists(String path) {
        File f = new File(path);
        return f.exists();
    }

    public static String getImagePath(PictureStatus item) {
        if (AppUtil.isArtRuntime()) {
            // On the art runtime the image lives in the picture's folder with suffix "i.png"; for
            // id "Fantasy_25.png" that is Pictures/Fantasy_25.png/Fantasy_25.pngi.png.
            String picture = getPictureFolder(item.getPictureId()) + item.getPictureId() + "i.png";
            if (fileExists(picture)) {
                return picture;
            }
            // The fallback is an asset URL, not a file path, so callers must accept both forms.
            return "file:///android_asset/resource/Pictures/" + item.getPictureId() + "/" + item.getPictureId() + "i.png";
        }
        // Other runtimes point at Pictures/<id> with no existence check.
        return getPicturesDir() + item.getPictureId();
    }

    public static String getPictureFilePath(PictureStatus item) {
        // Same disk-first, asset-fallback rule as getImagePath, without a suffix; getThumbnailPath
        // and getJpegPath add "t" and "j".
        String picture = getPictureFolder(item.getPictureId()) + item.getPictureId();
        if (fileExists(picture)) {
            return picture;
        }
        return "file:///android_asset/resource/Pictures/" + item.getPictureId() + "/" + item.getPictureId();
    }

    public static String getThumbnailPath(PictureStatus item) {
        String picture = getPictureFolder(item.getPictureId()) + item.getPictureId() + "t";
        if (fileExists(picture)) {
            return picture;
        }
        return "file:///android_asset/resource/Pictures/" + item.getPictureId() + "/" + item.getPictureId() + "t";
    }

    public static String getJpegPath(PictureStatus item) {
        String picture = getPictureFolder(item.getPictureId()) + item.getPictureId() + "j";
        if (fileExists(picture)) {
            return picture;
        }
        return "file:///android_asset/resource/Pictures/" + item.getPictureId() + "/" + item.getPictureId() + "j";
    }

    public static String getDrawingPathFor(PictureStatus picture) {
        return getDrawingPath(picture.getPictureId());
    }

    // 图片的画图路径
    public static String getDrawingPath(String name) {
        return getResourceRoot() + "Drawing/" + name;
    }

    public static String getEnsuredDrawingDir(PictureStatus picture) {
        return ensureDrawingDir(picture.getPictureId());
    }

    public static String ensureDrawingDir (String name) {
        String dir = getDrawingPath(name);
        File file = new File(dir);
        if (!file.exists()) {
            // Creates missing parents too; the path is returned either way.
            file.mkdirs();
        }
        return dir;
    }

    // 图片的详细GIF的路径
    public static String getGifPath(PictureStatus picture) {
        // Replaces every ".png" in the id, so "Fantasy_25.png" becomes Pictures/Fantasy_25.gif; an
        // id without ".png" is used unchanged.
        return getPicturesDir() + picture.getPictureId().replace(".png", ".gif");
    }

    // 图片的存储路径
    public static String getPicturesPathForItem(PictureStatus picture) {
        return getPicturesPathFor(picture.getPictureId());
    }

    public static String getPicturesPathFor(String id) {
        return getPicturesStoreDir() + "/" + id;
    }

    // 图片的存储根目录
    public static String getPicturesStoreDir() {
        return com.tormerio.app.framework.AppContext.getContext().getFilesDir() + "/pictures";
    }

    public static String getPreviewPath(PictureStatus picture) {
        if (AppUtil.isArtRuntime()) {
            // The art runtime uses the drawing directory, creating it if needed; other runtimes
            // use the stored pictures folder without touching the disk.
            return getEnsuredDrawingDir(picture) + "/" + picture.getPictureId() + "i.png";
        }
        return getPicturesPathForItem(picture) + "/" + picture.getPictureId();
    }

    public static String getFullImagePath(PictureStatus picture) {
        return getEnsuredDrawingDir(picture) + "/" + picture.getPictureId() + "i.png";
    }

    public static String getSequencePath(String id) {
        if (AppUtil.isArtRuntime()) {
            // Sequence data is named <id>s in the drawing directory on the art runtime and
            // <id>_Sequence.txt in the picture store elsewhere.
            return ensureDrawingDir(id) + "/" + id + "s";
        }
        return getPicturesPathFor(id) + "/" + id + "_Sequence.txt";
    }

    public static String getSequenceFilePath(String id) {
        // Unlike getSequencePath this always uses the drawing directory and creates it.
        return ensureDrawingDir(id) + "/" + id + "sequence";
    }

    /**
     * Get pen data path.
     *
     * @param picture the picture
     */
    public static String getPenDataPath(PictureStatus picture) {
        // Calling this creates the picture's drawing directory if needed.
        return getEnsuredDrawingDir(picture) + "/" + picture.getPictureId() + "_pendata";
    }


    public static  String getSetConfigPath(){
        return  getConfigRoot()+"set_config.json";
    }

    public static  String getTagShowPath(){
        return  getConfigRoot()+"tag_show.csv";
    }

    public static  String getTagResourcePath(){
        return  getConfigRoot()+"tag_resource.csv";
    }


}
