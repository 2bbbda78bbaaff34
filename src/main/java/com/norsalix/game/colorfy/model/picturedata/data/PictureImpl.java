/*
 * Holds the state of one colouring picture and answers the engine's palette, hit-test, bitmap and
 * progress queries. loadPicture runs load() on a private HandlerThread, which reads ArtCoreData
 * and the saved sequence, then posts to the main thread to set the loaded flag and notify the
 * WeakListenerList observers. Paint progress is a short array of packed codes (region in the high
 * byte, index in the low byte), and regionOffsets maps each code to a flat slot in the four-int
 * colour info entries. A separate cell grid path (cells, regions, cellsByKey) counts correct fills
 * per region and reports region completion to RegionListeners. Lifetime is counted: reset()
 * increments lockCount, and removeProgressListener(Listener) decrements it and tears everything
 * down once it reaches zero or below.
 */
package com.norsalix.game.colorfy.model.picturedata.data;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.talsaria.util.MessageHandler;
import com.talsaria.util.LooperUtils;
import com.tormerio.commons.config.ConfigManager;
import com.norsalix.game.colorfy.ArtCoreData;
import com.norsalix.game.colorfy.framework.utils.FileUtils;
import com.norsalix.game.colorfy.framework.utils.WeakListenerList;
import com.norsalix.game.colorfy.framework.utils.WeakListenerList.Listener;
import com.norsalix.game.colorfy.model.PictureFileManager;
import com.norsalix.game.colorfy.model.PictureStatus;
import com.norsalix.game.colorfy.model.picturedata.contract.PictureEngine;
import com.norsalix.game.colorfy.model.picturedata.data.PictureEntry.PaintStatus;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PictureImpl implements PictureEngine {
    /**
     * Width and height are both set to this after a load, so isOutOfBounds, getThumbnail,
     * getColorCount and getProgress all work with 2048.
     */
    private static final int DEFAULT_BITMAP_SIZE = 2048 ;
    /**
     * Used only as the low-byte mask in getCol.
     */
    private static final int ALPHA             = 0xFF ;

    private PictureStatus          context        ;
    private List<PicProgress>           segments        ;
    /**
     * Prefix sums of the region sizes, giving the first flat slot of each region; built by
     * computeOffsets from regionInfo.
     */
    private int [] regionOffsets ;
    private Bitmap sourceBitmap ;
    private volatile ArtCoreData artData ;
    private PixelBuffer mask;
    /**
     * Two ints per region: the even entry is the colour id and the odd entry is the number of
     * slots in that region.
     */
    private int [] regionInfo ;
    private final LinkedHashMap<Integer, PaintPiece> regions = new LinkedHashMap<>();
    private PicSaveRouter renderer ;
    private MessageHandler      paintHandler     ;
    /**
     * Packed codes in painting order; the array is allocated with 2048 entries in load, and only
     * the first paintedCount entries are meaningful.
     */
    private short []    paintedCodes ;
    private short   paintedCount ;
    private PictureBounds[][]         cells                 ;
    private int                  width                 ;
    private int                  height                ;
    private int                  hintCount             = 0  ;
    private int                  mistakeCount          = 0       ;
    private List<Piece>         pieces             ;
    private int             touchRadius        ;
    /**
     * Written only on the main thread by notifyLoaded; isFinished returns it, and release does
     * nothing until it is true.
     */
    private boolean              loaded                = false                 ;
    /**
     * Set once teardown starts, so a loaded notification that is still queued no longer reaches
     * observers.
     */
    private boolean              disposing             = false            ;
    private ArrayList<ArrayList<Object>> buffers            ;
    private ArrayList<PictureBounds> finishedCells = new ArrayList<>();
    private List<Integer>        regionIds          ;
    private com.norsalix.game.colorfy.model.picturedata.contract.PictureEngine.Task callback               ;
    private List<WeakReference<RegionListener>> listeners             = new ArrayList<>();
    /**
     * Last finished flag sent for each byte-rotated colour; updateRegionState reads it so an
     * "unfinished" event is only sent for a region that was reported finished before.
     */
    private Map<Integer, Boolean> regionFilled        = new LinkedHashMap<>();
    private boolean              completed             = false;
    private final String         tag                   = "PictureImpl" ;
    private short           totalArea          ;
    /**
     * Raised by reset() and lowered by removeProgressListener(Listener); resources are released
     * only when it drops to zero or below.
     */
    private int                  lockCount                               ;
    private MessageHandler      cleanupHandler    ;
    private HandlerThread       paintThread       ;
    private MessageHandler      workHandler       ;
    private Handler     mainHandler       ;
    /**
     * For each region index, the cells still to be filled, keyed by cellKey "x_y"; getRegion and
     * removeCellFromRegion access it under the lock on this.
     */
    private Map<Integer, Map<String, PictureBounds>>     cellsByKey                    = new HashMap<>();
    private Map<Integer, List<PictureBounds>> cellsByRegion               = new HashMap<>();
    private int                  totalCells                ;
    private boolean              dirty                 = false;
    private WeakListenerList     observers             = new WeakListenerList();
    /**
     * Set by notifyLoaded once a load has finished; after that, loadPicture returns without
     * loading again.
     */
    private boolean loading = false ;
    private Map<Integer, Map<String, Integer>> indexByKey = new HashMap<>();


    @Override
    public Bitmap getCanvasBitmap() {
        return artData.getOutlineBitmap();
    }

    @Override
    public Bitmap createBitmap(int width, int height, Bitmap.Config config) {

        return artData.getScaledOutlineBitmap(width,height,config);
    }


    @Override
    public Bitmap getOriginalBitmap() {
        return artData.getTextureBitmap();
    }

    @Override
    public Bitmap createScaledBitmap(int width, int height, Bitmap.Config config) {
        return artData.getScaledTextureBitmap(width, height, config);
    }

    @Override
    public int [] getColorPalette() {
        // Each painted slot gets int 3 of its four-int entry set to 0 before the array is
        // returned; see clearAlphaForPainted.
        int [] colorInfo = artData.getColorInfo() ;
        clearAlphaForPainted(colorInfo,regionOffsets,paintedCodes,paintedCount);
        return colorInfo;
    }

    @Override
    public int getRegionColor(int region, int i) {

        // Flat slot index of entry i in a region. Example: sizes 4 and 3 give offsets [0, 4], so
        // region 1, i 2 gives slot 6.
        return regionOffsets[region]+i ;
    }




    @Override
    public boolean loadFromBytes(byte [] bytes) {
        return artData.getColorMasks(bytes);
    }

    @Override
    public boolean writeBytes(byte [] bytes) {
        // Passes the current painted codes; checkBytes below makes the same call with an empty
        // code array and a count of 0.
        return artData.getPieceMasks(paintedCodes, paintedCount, bytes);
    }

    @Override
    public boolean checkBytes(byte [] bytes) {
        return artData.getPieceMasks(new short[0], 0, bytes);
    }

    @Override
    public List<PicProgress> getPaintedRegions() {
        return segments;
    }

    @Override
    public int getRegionColorAt(int x, int y, int size) {
        // The hit test takes the configured touch radius and the painted codes along with the
        // point.
        return artData.hitTestColor(size, x, y, touchRadius, paintedCodes, paintedCount);
    }

    @Override
    public void setRegionColor(int region, int color) {
        // Example: region 1, colour 5 packs to 0x0105; the code is appended at paintedCount, which
        // then grows by one.
        short code = packCell(region,color);
        paintedCodes[paintedCount++] = code;
        List<PicProgress> segmentList = new ArrayList<>();
        segmentList.add(segments.get(region));
        // Only the PicProgress of the painted region is passed along with the new code.
        PictureFileManager.getInstance().saveSequenceAndFlagAsync(context.getPictureId(),code,segmentList);
        // State is FINISHED once every slot counted in totalArea has a code, otherwise PAINTING;
        // setFinished(true) runs in both cases.
        if(paintedCount == totalArea){
            context.setState(PaintStatus.FINISHED);
        }
        else {
            context.setState(PaintStatus.PAINTING);
        }
        context.setFinished(true);
        dirty = true ;

    }

    @Override
    public List<Integer> getRegionIds() {
        List<Integer> colorIds = new ArrayList<>();
        int[] info = this.regionInfo;
        // Reads the even entries of regionInfo. Example: [7, 4, 9, 3] gives [7, 9].
        for (int i = 0; i < info.length / 2; i++) {
            colorIds.add(Integer.valueOf(info[i * 2]));
        }
        return colorIds;
    }

    PictureImpl(PictureStatus pc, boolean hq, com.norsalix.game.colorfy.model.picturedata.contract.PictureEngine.Task callback) {
        this.context = pc;
        this.callback = callback;
        // One HandlerThread serves both paintHandler and workHandler, so loading and teardown run
        // in order on the same looper.
        paintThread = new HandlerThread("nopaint");
        paintThread.start();
        paintHandler = new MessageHandler(paintThread.getLooper());
        mainHandler = new Handler(Looper.getMainLooper());
        workHandler = new MessageHandler(paintThread.getLooper());
        renderer = new PicSaveRouter();
        // Touch radius comes from the Application / touch_optimize_radius config entry, with 50
        // passed alongside the path.
        touchRadius = ConfigManager.getInt(50, new String[]{"Application", "touch_optimize_radius"});
    }

    /**
     * An instance built this way creates no paint thread and no handlers.
     */
    PictureImpl(PictureStatus pc, com.norsalix.game.colorfy.model.picturedata.contract.PictureEngine.Task callback) {
        this.context = pc;
        this.callback = callback;
    }



    @Override
    public void loadPicture(final String filePath) {
        if(loading)
            return;
        // Loading runs on the paint thread; the result reaches observers through notifyLoaded on
        // the main thread.
        LooperUtils.runOnLooper(paintThread.getLooper(), new Runnable() {
            @Override
            public void run() {
                load(filePath);
            }
        });

    }

    private void load(String absolutePath) {
        artData = new ArtCoreData(absolutePath);
        artData.open();
        // A null or empty saved sequence makes load build a fresh one from regionInfo below.
        segments = PictureFileManager.getInstance().loadSequence(context);
        regionInfo = artData.getColors();
        // readSequence fills this array and returns how many codes it wrote.
        paintedCodes = new short[2048] ;
        paintedCount = PictureFileManager.getInstance().readSequence(context.getPictureId(), paintedCodes);
        // Must run after regionInfo is read, because the offsets are prefix sums of its sizes.
        regionOffsets = computeOffsets(regionInfo) ;
        if (segments == null || segments.size() == 0) {
            segments = new ArrayList<>() ;
            // Visits each even index, making one PicProgress per pair. Example: [7, 4, 9, 3]
            // creates (0, 7, 4) and (1, 9, 3).
            for (int i = 0; i < regionInfo.length-1; i++) {
                if (i % 2 == 0) {
                    PicProgress segment = PicProgress.create(i/2,regionInfo[i],(short)regionInfo[i+1]);
                    segments.add(segment);
                }
            }
            PictureFileManager.getInstance().saveSequenceAsync(getName(),segments);
        }
        // Total number of slots; setRegionColor compares paintedCount against this to detect
        // completion.
        totalArea = sumRegionSizes(regionInfo) ;
        height = DEFAULT_BITMAP_SIZE;
        width = DEFAULT_BITMAP_SIZE;
        notifyLoaded(true);
    }

    /**
     * Adds the odd entries into a short. Example: [7, 4, 9, 3] gives 7.
     */
    private short sumRegionSizes(int [] data) {
        short sum = 0 ;
        for (int i = 0; i < data.length / 2 ; i++) {
            sum += data[i * 2 + 1];
        }
        return sum ;
    }

    /**
     * Example: [7, 4, 9, 3] gives [0, 4]; region 1 starts at slot 4.
     */
    private int [] computeOffsets(int [] data) {
        int [] offsets = new int [data.length/2];
        int count = 0 ;
        for (int i = 0; i < data.length/2; i++) {
            offsets[i] = count ;
            count += data[i*2+1] ;
        }
        return offsets ;
    }


    /**
     * Each code is unpacked into region and index, and int 3 of that slot's four-int entry is
     * zeroed. Example: region 1 at offset 4, index 2, gives slot 6 and clears int 27.
     */
    private void clearAlphaForPainted(int [] colorInfo, int [] regionOffsets , short [] paintedCodes, short paintedCount) {
        for (int i = 0; i < paintedCount; i++) {
            short region = getRow(paintedCodes[i]) ;
            short color = getCol(paintedCodes[i]) ;
            colorInfo[(regionOffsets[region]+color)*4+3] = 0 ;
        }
    }
    private void notifyLoaded(final boolean loaded){
        // Set on the calling thread right away, while the loaded flag is only set later, when the
        // main thread runs the post.
        loading = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                PictureImpl.this.loaded = loaded;
                if(!disposing)
                    observers.notifyListeners();

            }
        });
    }


    @Override
    public int getTotalRegions() {
        return totalArea;
    }

    @Override
    public int getPaintedCount() {
        return paintedCount;
    }


    private void notifyRegionChanged(int id, boolean finished) {
        // Iterates over a copy, so listeners may add or remove themselves during the callback;
        // cleared references are skipped.
        List<WeakReference<RegionListener>>  copies = new ArrayList<>(listeners);
        for (WeakReference<RegionListener> copyReference : copies) {
            if (copyReference == null) continue;
            RegionListener copy = copyReference.get();
            if (copy == null) continue;
            copy.onRegionUpdated(id,finished);
        }
        // Recorded after every listener has been called.
        regionFilled.put(id, finished);
    }


    @Override
    public PictureBounds getRegion(int region) {
        // Shares the lock on this with removeCellFromRegion; returns the first cell the region's
        // map yields, or null if the region is unknown or has no cells left.
        synchronized (this) {
            Map<String, PictureBounds> map = cellsByKey.get(region);
            if (map != null) {
                Iterator<Map.Entry<String, PictureBounds>> iterator = map.entrySet().iterator();
                if (iterator.hasNext()) {
                    return iterator.next().getValue();
                }
            }
            return null;
        }
    }

    @Override
    public boolean isFinished() {
        return loaded;
    }
    @Override
    public void addProgressListener(Listener listener) {

        observers.addListener(listener);
    }

    public void removeObserver(Listener listener) {

        observers.removeListener(listener);
    }

    @Override
    public String getName() {
        return context.getPictureId();
    }

    @Override
    public synchronized Bitmap getThumbnail() {
        // Draws the original bitmap unscaled at the origin, desaturated to grey and at alpha 0x80,
        // onto a new width by height ARGB_8888 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(width,height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        paint.setAlpha(0x80);
        canvas.drawBitmap(getOriginalBitmap(), 0,0,paint);
        return bitmap;
    }


    @Override
    public int getPixelIndex(int x, int y) {
        // Returns 0 outside the grid or where no cell exists, otherwise the cell's expected
        // colour.
        if (isOutOfBounds(x, y)) {
            return 0;
        }
        PictureBounds g = cells[x][y];
        if (null == g) {
            return 0;
        }
        return g.getExpectedColor();
    }

    @Override
    public int getColorId(int x, int y) {
        if (isOutOfBounds(x, y)) {
            return 0;
        }
        PictureBounds g = cells[x][y];
        if (null == g) {
            return 0;
        }
        // The height field holds the colour last stored by fillRegion.
        return g.height;
    }

    @Override
    public void fillRegion(int x, int y, int regionIndex) {
        if (isOutOfBounds(x, y)) {
            return;
        }
        PictureBounds g = getCell(x, y);
        if (g == null){
            return;
        }
        // Two cases change counts. A correct cell filled with a different colour decrements its
        // region. A wrong cell filled with the expected colour increments it, records the cell as
        // finished and drops it from cellsByKey. Example: expected 3, current 0, fill 3 counts up;
        // then fill 5 counts down.
        if (g.getExpectedColor() == g.getHeight()) {
            if (g.getExpectedColor() != regionIndex) {
                markRegion(false, g, g.getExpectedColor());
            }
        } else {
            if (g.getExpectedColor() == regionIndex) {
                markRegion(true, g, regionIndex);
                removeCellFromRegion(g,regionIndex);
            }
        }
        // The new colour is stored in every case that reaches here, including those that change no
        // count.
        g.height = regionIndex;
    }

    private void markRegion(boolean painted, PictureBounds g, int regionIndex) {
        // finishedCells only grows here; unpainting a cell lowers the count but keeps the cell in
        // the list.
        PaintPiece region = regions.get(regionIndex);
        if (painted) {
            region.increment();
            finishedCells.add(g);
        } else {
            region.decrement();
        }
        updateRegionState(region, regionIndex);
    }

    private void updateRegionState(PaintPiece region, int regionIndex) {
        // With no region the state is left untouched and dirty is not set.
        if (region == null) {
            return;
        }
        dirty = true;
        // Byte-rotated colour of the piece, used as the key for listeners and regionFilled.
        int i = reverseBytes(pieces.get(regionIndex).getColor());
        // A complete region is always reported as finished; the picture becomes FINISHED only when
        // isValid finds every region complete.
        if (region.isComplete()) {
            notifyRegionChanged(i,true);
            if (isValid()){
                context.setState(PaintStatus.FINISHED);
                completed = true;
            }
            else {
                context.setState(PaintStatus.PAINTING);
            }
        } else {
            context.setState(PaintStatus.PAINTING);
            // Only a region that was reported finished before gets an "unfinished" event and
            // clears completed.
            if (regionFilled.get(i) != null && regionFilled.get(i)) {
                notifyRegionChanged(i,false);
                if (completed) {
                    completed =false;
                }
            }
        }
    }

    private boolean isOutOfBounds(int x, int y) {
        return x < 0 || x >= width || y < 0 || y >= height;
    }

    /**
     * No bounds check; callers run isOutOfBounds first.
     */
    public PictureBounds getCell(int x, int y) {
        PictureBounds g = cells[x][y];
        if (null == g) {
            return null;
        }
        return g;
    }

    /**
     * Example: (12, 34) gives "12_34", matching the keys in cellsByKey.
     */
    String cellKey(int x, int y) {
        return String.valueOf(x) + "_" + String.valueOf(y);
    }



    private void removeCellFromRegion(PictureBounds g1, int regionIndex) {
        // Same lock as getRegion, so a reader never sees the map while an entry is being removed.
        synchronized (this) {
            Map<String,PictureBounds> map = cellsByKey.get(regionIndex);
            if (map != null) {
                map.remove(cellKey(g1.offsetX,g1.offsetY));
            }
        }
    }

    @Override
    public List<PaintPiece> getSteps() {
        // Returns the regions in insertion order, since regions is a LinkedHashMap.
        List<PaintPiece> stepArray = new ArrayList<>();
        for (Map.Entry<Integer, PaintPiece> entry : regions.entrySet()) {
            Integer regionIndex = entry.getKey();
            PaintPiece region = regions.get(regionIndex);
            stepArray.add(region);
        }
        return stepArray;
    }

    @Override
    public final List<PictureBounds> getRegions() {
        int total = finishedCells.size();
        // For my-art pictures with fewer finished cells than totalCells, the unfinished cells are
        // filled first; the returned list is the live field.
        if (context.isMyArt() && total < totalCells) {
            collectPendingCells();
        }
        return finishedCells;
    }

    private void collectPendingCells() {
        for (Map.Entry<Integer, PaintPiece> entry : regions.entrySet()) {
            PaintPiece region = entry.getValue();
            if (region.isComplete()) {
                continue;
            }
            // Each wrong cell in an incomplete region is set to its width value and appended;
            // region counts are not incremented here.
            for (Point p : region.getPoints()) {
                PictureBounds g = cells[p.x][p.y];
                if (g.width != g.height) {
                    g.height = g.width;
                    finishedCells.add(g);
                }
            }
        }
    }

    /**
     * Number of points in the region, or 0 for an unknown index.
     */
    public int getRegionPixelCount(int index) {
        PaintPiece region = regions.get(index);
        if (region == null) {
            return 0;
        }
        return  region.getPoints().length;
    }

    @Override
    public int getWidth() {
        // Sum of all regions' point counts. Example: regions with 10 and 6 points give 16.
        int totalCount = 0;
        for (Map.Entry<Integer, PaintPiece> entry : regions.entrySet()) {
            Integer regionIndex  = entry.getKey();
            totalCount = totalCount + getRegionPixelCount(regionIndex);
        }
        return totalCount;
    }

    public int getRegionArea(int index) {
        PaintPiece region = regions.get(index);
        if (region == null) {
            return 0;
        }
        return region.getProgress();
    }

    @Override
    public int getHeight() {
        // Sum of all regions' progress. Example: progress 4 and 6 gives 10.
        int totalCount = 0;
        for (Map.Entry<Integer, PaintPiece> entry : regions.entrySet()) {
            Integer regionIndex  = entry.getKey();
            totalCount = totalCount + getRegionArea(regionIndex);
        }
        return totalCount;
    }

    @Override
    public boolean isValid() {
        // True when every region is complete, and also when there are no regions.
        for (Map.Entry<Integer, PaintPiece> entry : regions.entrySet()) {
            Integer regionIndex = entry.getKey();
            PaintPiece region = regions.get(regionIndex);
            if (!region.isComplete()) {
                return false;
            }
        }
        return true;
    }



    @Override
    public int getColorCount() {
        // Returns the grid height, which is 2048 after a load.
        return height;
    }


    @Override
    public int getProgress() {
        // Returns the grid width, which is 2048 after a load.
        return width;
    }



    @Override
    public PixelBuffer getPictureInfo() {
        // Created on first use as 512 by 512 and named after the picture id; later calls return
        // the same instance.
        if(mask == null){
            mask = new PixelBuffer(512,512,getName());
        }
        return mask;
    }

    @Override
    public void release(){
        // Before the load has finished nothing is saved.
        if(!loaded)
            return;
        renderer.save(mask);
    }

    @Override
    public void addProgressListener(RegionListener jigsawListener) {
        // Cleared references are pruned while scanning, and a listener already present (by
        // identity) is not added twice. Listeners are held weakly, so callers must keep their own
        // reference.
        if (jigsawListener == null) return;
        Iterator<WeakReference<RegionListener>> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            WeakReference<RegionListener> reference = iterator.next();
            if (reference == null) {
                iterator.remove();
            } else {
                RegionListener listener = reference.get();
                if (listener == null) {
                    iterator.remove();
                } else if (listener == jigsawListener) {
                    return;
                }
            }
        }
        WeakReference<RegionListener> reference = new WeakReference<>(jigsawListener);
        listeners.add(reference);
    }

    @Override
    public void removeProgressListener(RegionListener listener) {
        // Removes by identity and prunes cleared references seen before the match.
        Iterator<WeakReference<RegionListener>> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            WeakReference<RegionListener> reference = iterator.next();
            if (reference == null) {
                iterator.remove();
            } else {
                RegionListener copy = reference.get();
                if (copy == null) {
                    iterator.remove();
                } else if (listener == copy) {
                    iterator.remove();
                    return;
                }
            }
        }
    }

    @Override
    public void removeProgressListener(Listener listener) {
        // Each call consumes one reset(); the release below runs only when the count reaches zero
        // or below.
        unlock();
        removeObserver(listener);
        if(this.lockCount <= 0){
            // disposing is set before observers are cleared, so a queued loaded post that still
            // runs skips notification.
            disposing = true;
            observers.clearListeners();
            if(artData!=null){
                artData.close();
            }
            // The caller's callback runs before the handlers and thread are torn down.
            callback.run();
            releaseResources();
        }

    }

    @Override
    public void reset() {
        // Must be balanced by a later removeProgressListener(Listener), which lowers the count
        // again.
        this.lockCount++;
    }

    public void unlock(){
        this.lockCount--;
    }

    private void releaseResources(){
        com.talsaria.util.MessageHandler messageHandler = workHandler;
        if (messageHandler != null) {
            // Posted to the paint thread's looper, so teardown runs after paint work that is
            // already queued, such as a load.
            messageHandler.post(new Runnable() {
                public void run() {
                    // Also drops pending main-thread posts, including an unrun loaded
                    // notification.
                    releaseHandlers();
                    quitPaintThread();
                    clearLists();
                }
            });
        }
    }

    private void quitPaintThread() {
        if (paintThread != null) {
            // quitSafely lets messages that are already due finish before the looper stops.
            paintThread.quitSafely();
            paintThread = null;
        }
    }

    private void releaseHandlers() {
        if (paintHandler != null) {
            paintHandler.removeCallbacksAndMessages(null);
            paintHandler = null;
        }
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
            mainHandler = null;
        }
        if (workHandler != null) {
            workHandler.removeCallbacksAndMessages(null);
            workHandler = null;
        }
        if (cleanupHandler != null) {
            cleanupHandler.removeCallbacksAndMessages(null);
            cleanupHandler = null;
        }
    }

    private void clearLists() {
        clearList(buffers);
        clearList(pieces);
        clearList(regionIds);

        buffers = null;
        pieces = null;
        regionIds = null;
    }

    private void clearList(List list) {
        if (list != null) {
            list.clear();
        }
    }

    @Override
    public void undo() {
        // Deletes the thumbnail, picture file, JPEG and drawing paths, then resets progress in the
        // status; paintedCodes in memory are left as they are.
        FileUtils.deleteTree(new File(PicturePaths.getThumbnailPath(context)));
        FileUtils.deleteTree(new File(PicturePaths.getPictureFilePath(context)));
        FileUtils.deleteTree(new File(PicturePaths.getJpegPath(context)));
        FileUtils.deleteTree(new File(PicturePaths.getDrawingPathFor(context)));
        context.resetProgress();
    }

    @Override
    public void redo() {
        // Deletes only the drawing path and marks the picture as not started and not finished.
        FileUtils.deleteTree(new File(PicturePaths.getDrawingPathFor(context)));
        context.setState(PaintStatus.NOT_START);
        context.setFinished(false);
    }

    // rotates the low 32 bits right by one byte
    private int reverseBytes(long i2) {
        // Example: 0x11223344 becomes 0x44112233.
        int i = (int)i2;
        return (((i) & 0xFF) << 24) |
                (((i >> 24) & 0xFF) << 16) |
                (((i >> 16) & 0xFF) << 8) |
                ((i >> 8) & 0xFF);
    }

    // a painted code keeps the region in the high byte and the index within the region in the low byte
    private short getRow(short code) { return (short) (code >> 8); }
    private short getCol(short code) { return (short) (code & ALPHA); }
    /**
     * Round-trips through getRow and getCol only for row 0 to 127 and col 0 to 255, since col is
     * not masked and the short is signed.
     */
    private short packCell(int row,   int col) { return (short)((row << 8) | col); }

    @Override
    public long getTimestamp(int region) {
        Set<Short> set = new HashSet<>() ;
        // Collects the indices already painted in this region.
        for (int i = 0; i < paintedCount; i++) {
            short paint = paintedCodes[i] ;
            if (region == getRow(paint)) {
                set.add(getCol(paint));
            }
        }
        // find the first index of the region that is not painted yet
        int closetPos = - 1 ;
        for (int i = 0; i < regionInfo[region*2+1]; i++) {
            if (!set.contains((short)i)) {
                closetPos = i ;
                break;
            }
        }
        // Returns 0 when every slot of the region is painted.
        if(closetPos == -1) {
            return 0;
        }
        int [] colorInfo = artData.getColorInfo() ;
        // Ints 1 and 2 of the slot's four-int entry are the high and low halves. Example: region 1
        // at offset 4, first unpainted index 1, gives pos 20, reading ints 21 and 22.
        int pos = (regionOffsets[region]+closetPos)*4 ;
        long time = (long)colorInfo[pos+1]<<32;
        time = time + colorInfo[pos+2] ;
        return time ;
    }

    @Override
    public short[] getShortData() {
        // Returns the live array; only the first getShortValue() entries are meaningful.
        return paintedCodes;
    }

    @Override
    public short getShortValue() {
        return paintedCount;
    }
}
