/*
 * Represents one colouring picture: its persisted flags and progress, its paint status and a list
 * of weakly held listeners. Each state-changing setter updates a field, saves the whole entry
 * through PictureDatabase.savePictureMeta, then notifies listeners with a PictureState on the main
 * thread, posting there when called from another thread. setState(PaintStatus) drives the status
 * lifecycle, and reaching FINISHED records stats, clears the daily red dot and grants experience.
 * A paint engine is created lazily, cached, and dropped when its completion task runs. Equality
 * and hashing use only the picture id.
 */
package com.norsalix.game.colorfy.model.picturedata.data;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.norsalix.game.colorfy.framework.autopilot.SandBoxConfig;
import com.norsalix.game.colorfy.framework.level.UserLevel;
import com.norsalix.game.colorfy.framework.utils.AppUtil;
import com.norsalix.game.colorfy.model.MyArtConstants;
import com.norsalix.game.colorfy.model.PictureStats;
import com.norsalix.game.colorfy.model.PictureStatus;
import com.norsalix.game.colorfy.model.picturedata.RedDotManager;
import com.norsalix.game.colorfy.model.picturedata.contract.PictureEngine;
import com.norsalix.game.colorfy.model.picturedata.db.LevelConfigReader;
import com.norsalix.game.colorfy.model.picturedata.db.PictureDatabase;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

/**
 * 表示一张画图实体
 */

public class PictureEntry implements PictureStatus {
    /**
     * Never reassigned after construction; equals and hashCode depend on it.
     */
    private String pictureId = null;

    private String name = null;

    private boolean isDefault = false;
    private boolean isNew;

    private int defaultCount;
    private int levelId = 0;

    /**
     * Read by isMyArt2 and isObtained; isMyArt checks status instead.
     */
    private boolean myArt = false;
    private double ratio = 0d;
    private long obtainTime = 0L;
    private long updateTime;
    private boolean redDot;
    private PaintStatus status;
    private boolean isPremium;
    /**
     * Cached engine shared by getPaintData and getOriginalData, cleared by the task each engine
     * receives.
     */
    private PictureEngine currentTask;

    public enum PaintStatus {
        NOT_START,
        START,
        PAINTING,
        FINISHED
    }

    private TriggerType triggerType;

    private String tag;
    private String subtitle;
    private String extra;
    private int order;

    private int width;
    private int height;

    /**
     * Each entry pairs a weak listener with an optional weak context; entries whose listener or
     * context is gone are pruned during dispatch.
     */
    private List<Pair<WeakReference<StateListener>, WeakReference<Context>>> listeners = new ArrayList<>();

    /**
     * Written by setMyArt and read by isStarted.
     */
    private boolean selected = false;
    private long readTime = 0L;
    private boolean dailyRedDot = false;
    private boolean todayUpdate = false;
    private boolean flagged = false;

    public PictureEntry(String pictureId,
                        String name, boolean isDefault, boolean isNew, int defaultCount, int levelId,
                        PaintStatus status, boolean isPremium,
                        long timestamp,  boolean redDot,
                        boolean myArt, double ratio, long obtainTime, String tag, String subtitle,
                        String pictureType, int width, int height, String extra, int order) {
        this.pictureId = pictureId;

        this.name = name;
        this.isDefault = isDefault;
        this.isNew = isNew;
        this.defaultCount = defaultCount;
        this.levelId = levelId;
        this.status = status;
        this.isPremium = isPremium;
        this.updateTime = timestamp;
        this.redDot = redDot;
        this.myArt = myArt;
        this.ratio = ratio;
        this.obtainTime = obtainTime;
        this.tag = tag;
        this.subtitle = subtitle;

        this.width = width;
        this.height = height;
        this.extra = extra;
        this.order = order;

        this.triggerType = TriggerType.fromValue(pictureType);
    }

    @Override
    public String getPictureId() {
        return pictureId;
    }

    @Override
    public boolean isPainting() {
        return isDefault;
    }

    @Override
    public boolean isMyArt() {
        // True only once the paint status is FINISHED, independent of the myArt flag set by
        // markMyArt.
        return status == PaintStatus.FINISHED;
    }

    @Override
    public boolean isObtained() {
        return isMyArt2() ||  isDefault || isPremium;
    }

    /**
     * Saves the flag to the My Art id list and the entry meta, notifies listeners with MY_ART,
     * then broadcasts the update action.
     */
    public void markMyArt() {
        myArt = true;
        updateTime = Calendar.getInstance().getTimeInMillis();
        PictureDatabase.getInstance().addMyArt(getPictureId());
        setState(PictureState.MY_ART);
        com.tormerio.commons.events.EventManager.post(MyArtConstants.MY_ART_UPDATE_ACTION);
    }

    @Override
    public void resetProgress() {
        PictureDatabase.getInstance().removeMyArt(getPictureId());
        myArt = false;
        updateTime = Calendar.getInstance().getTimeInMillis();
        setState(PictureState.MY_ART);
        com.tormerio.commons.events.EventManager.post(MyArtConstants.MY_ART_UPDATE_ACTION);

        setState(PaintStatus.NOT_START);
        setFinished(false);
    }

    public boolean isMyArt2() {
        return myArt;
    }

    @Override
    public void setUnlocked(boolean isUnlocked) {
        this.flagged = isUnlocked;
    }

    @Override
    public PaintStatus getState() {
        return status;
    }

    @Override
    public void setFinished(boolean received) {
        // Marking does not change the paint status; listeners always get USER_PAINT_PICTURE, after
        // MY_ART when received is true.
        if (received) {
            this.markMyArt();
        }
        setState(PictureState.USER_PAINT_PICTURE);
    }


    @Override
    public void setPalette(StateListener listener, Context context) {
        // Ignores null and a listener already registered, so one listener is notified at most once
        // per event.
        if (listener == null) {
            return;
        }

        for (int i = 0; i < listeners.size(); i++) {
            WeakReference<StateListener> l = listeners.get(i).first;
            if (l == null) continue;
            StateListener existing = l.get();
            if (listener == existing) {
                return;
            }
        }

        WeakReference<StateListener> l = new WeakReference<>(listener);
        WeakReference<Context> ctx = context == null ? null : new WeakReference<>(context);
        listeners.add(new Pair<>(l, ctx));
    }

    @Override
    public void updatePalette(StateListener listener, Context context) {
        // Removes the first entry holding the given listener and stops there; cleared entries met
        // before it are pruned too, later ones are left for dispatch.
        Iterator<Pair<WeakReference<StateListener>, WeakReference<Context>>> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            Pair<WeakReference<StateListener>, WeakReference<Context>> pair = iterator.next();
            WeakReference<StateListener> l = pair.first;
            StateListener current = l.get();
            if (current == null) {
                iterator.remove();
            }
            if (current == listener) {
                iterator.remove();
                break;
            }
        }
    }

    @Override
    public boolean isStarted() {
        return selected;
    }

    @Override
    public void setMyArt(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean isDailyRedDot() {
        return redDot;
    }


    @Override
    public void setDailyRedDot(boolean isRedDot) {
        // Acts only on a change, so repeated calls cannot skew the RedDotManager counter, which
        // moves up or down by one per flip.
        if (redDot != isRedDot) {
            redDot = isRedDot;
            if (redDot) {
                RedDotManager.getInstance().increment();
            } else {
                RedDotManager.getInstance().decrement();
            }

            setState(PictureState.RED_DOT);
        }
    }

    @Override
    public long getLastPaintTime() {
        return updateTime;
    }

    @Override
    public int getPaintCount() {
        // A positive level id reads the completion experience from the level config; otherwise the
        // constructor's default count is used, 100 for the built-in entry.
        if (levelId > 0) {
            return LevelConfigReader.getPicCompleteExp(levelId);
        } else {
            return defaultCount;
        }
    }

    @Override
    public void setProgress(int progress) {
        levelId = progress;
    }

    @Override
    public int getUnlockCount() {
        return levelId;
    }

    @Override
    public void setStartTime(long startTime) {
        readTime = startTime;
    }

    @Override
    public long getUnlockTime() {
        return readTime;
    }

    @Override
    public void setRedDot(boolean ishld) {
        // Notifies on every call, even when the value is unchanged.
        dailyRedDot = ishld;
        setState(PictureState.DAILY_RED_DOT);
    }

    @Override
    public boolean isNew() {
        // A finished picture is never reported as new, whatever the daily flag.
        return !isMyArt() && dailyRedDot;
    }

    @Override
    public boolean isUserPaint() {
        return todayUpdate;
    }

    @Override
    public void setTodayUpdate(boolean isUpdate) {
        todayUpdate = isUpdate;
        setState(PictureState.TODAY_UPDATE_ITEM);
    }

    @Override
    public void setPictureType(TriggerType reason) {
        // Only the first acquisition is recorded: once obtainTime is positive, later calls keep
        // the original time and type and send no OBTAIN event.
        if (isLocked()) {
            return;
        }
        obtainTime = System.currentTimeMillis();
        triggerType = reason;
        setState(PictureState.OBTAIN);
    }

    @Override
    public boolean isLocked() {
        return obtainTime > 0;
    }

    @Override
    public long getCreateTime() {
        return obtainTime;
    }

    @Override
    public int getOrder() {
        return height;
    }

    @Override
    public String getDescription() {
        return tag;
    }

    /**
     * Writes the tag read by getDescription; the picture id itself is untouched.
     */
    @Override
    public void setPictureId(String text) {
        tag = text;
    }

    @Override
    public String getCategory() {
        return subtitle;
    }

    @Override
    public void setPath(String text) {
        subtitle = text;
    }

    @Override
    public TriggerType getPictureType() {
        return triggerType;
    }

    @Override
    public int getTotalCount() {
        return order;
    }

    private void setState(final PictureState type) {
        // A null type saves nothing and notifies no one.
        if (type == null) {
            return;
        }
        // The save happens synchronously on the calling thread; only the listener callbacks move
        // to the main thread, so they may run after the caller returns.
        PictureDatabase.getInstance().savePictureMeta(this);
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Handler handler = new Handler(Looper.getMainLooper());
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    dispatchEvent(type);
                }
            };
            handler.post(r);
        } else {
            dispatchEvent(type);
        }
    }

    private void dispatchEvent(PictureState type) {
        // Iterates a copy so listeners can register or unregister inside a callback without a
        // ConcurrentModificationException, while dead entries are removed from the live list.
        List<Pair<WeakReference<StateListener>, WeakReference<Context>>> list = new ArrayList<>(listeners);
        for (int i = 0; i < list.size(); i++) {
            Pair<WeakReference<StateListener>, WeakReference<Context>> p = list.get(i);
            if (isListenerDead(p)) {
                listeners.remove(p);
            } else {
                StateListener listener = p.first.get();
                listener.onStateChanged(type);
            }
        }
    }

    /**
     * An entry is dead when its listener reference is null or cleared, its context was cleared, or
     * its context is a destroyed Activity; an entry registered without a context stays alive as
     * long as its listener.
     */
    private boolean isListenerDead(Pair<WeakReference<StateListener>, WeakReference<Context>> pair) {
        WeakReference<StateListener> l = pair.first;
        if (l == null) {
            return true;
        }

        StateListener listener = l.get();
        if (listener == null) {
            return true;
        }

        WeakReference<Context> wk = pair.second;
        if (wk == null) {
            return false;
        }

        Context context = wk.get();
        if (context == null) {
            return true;
        }

        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return activity.isDestroyed();
        }

        return false;
    }

    @Override
    public boolean hasRedDot() {
        return isNew;
    }

    // 首次创建时，未开始的图片状态置为START
    @Override
    public PictureEngine getPaintData() {
        // The completion task clears the cache so the next call builds a fresh engine; an existing
        // one is reset and reused.
        if (currentTask == null) {
            currentTask = new PictureImpl(this, true, new PictureEngine.Task() {
                @Override
                public void run() {
                    currentTask = null;
                }
            });
            if (status == PaintStatus.NOT_START) {
                setState(PaintStatus.START);
            }
        }

        currentTask.reset();
        return currentTask;
    }

    @Override
    public PictureEngine getOriginalData() {
        // Shares the cache with getPaintData, so an existing engine is returned whichever method
        // created it; a new one made here leaves the paint status unchanged.
        if (currentTask == null) {
            currentTask = new PictureImpl(this, new PictureEngine.Task() {
                @Override
                public void run() {
                    currentTask = null;
                }
            });
        }
        currentTask.reset();
        return currentTask;
    }

    @Override
    public String getPictureName() {
        return PicturePaths.getImagePath(this);
    }

    @Override
    public String getPictureThumb() {
        return PicturePaths.getGifPath(this);
    }

    @Override
    public String getPictureUrl() {
        // On the art runtime this is the drawing-dir image path, which also creates that
        // directory; otherwise the stored preview path.
        if (AppUtil.isArtRuntime()) {
            return PicturePaths.getFullImagePath(this);
        } else {
            return PicturePaths.getPreviewPath(this);
        }
    }

    @Override
    public void setState(PaintStatus status) {
        // Same status is a no-op: no save, no event, no reward, so experience is granted once per
        // transition into FINISHED.
        if (this.status == status) {
            return;
        }

        // The field is updated before notifying, so listeners read the new status.
        this.status = status;
        PictureState type = null;
        switch (this.status) {
            case NOT_START:
                type = PictureState.NOT_START;
                break;
            case START:
                type = PictureState.START;
                break;
            case PAINTING:
                type = PictureState.PAINTING;
                break;
            case FINISHED:
                type = PictureState.Finished;
                // Completion is recorded and the daily red dot cleared, which sends its own
                // RED_DOT event, before listeners get Finished; experience is granted only after
                // that event.
                PictureStats.getInstance().recordComplete(this);
                // 处理红点
                setDailyRedDot(false);
                break;
            default:
                break;
        }

        setState(type);

        switch (this.status) {
            case FINISHED:
                grantRewards();
                break;
            default:
                break;
        }
    }

    private void grantRewards() {
        int unlockPercentage = UserLevel.Instance.getExpGainPercentage(getPictureId());
        // Experience is the paint count scaled by the percentage and truncated; with 7 and 50 it
        // is (int) 3.5 = 3, and with 100 and 50 it is 50.
        int value = (int) (getPaintCount() * unlockPercentage / 100f);
        int add = PictureStats.getInstance().getCompleteCount(com.talsaria.analytics.LoginTimeUtils.getLoginDayCount());
        // The multiplier applies when the completion count for the current login day is exactly 1;
        // with a factor of 2, 50 becomes 100.
        if (add == 1) { // 首次完成时经验加成
            value = value * SandBoxConfig.getFirstExp();
        }
        UserLevel.Instance.addExp(value);
    }

    @Override
    public boolean equals(Object obj) {
        // Any PictureStatus with the same id is equal, including other implementations, and two
        // null ids match.
        if (obj instanceof PictureStatus) {
            String otherId = ((PictureStatus) obj).getPictureId();
            return getPictureId() == null ? otherId == null : getPictureId().equals(otherId);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return getPictureId() == null ? 0 : getPictureId().hashCode();
    }
}
