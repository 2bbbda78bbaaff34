/*
 * Tracks one picture's painting progress (progress out of total, a sequence length and a favorite
 * flag) and derives a paint status from it. Each status change is pushed to the registered
 * PictureCallback listeners through onReady. The listeners are held weakly and pruned lazily when
 * a new one is added.
 */
package com.norsalix.game.colorfy.model.picturedata.data;

import com.norsalix.game.colorfy.model.picturedata.contract.PictureCallback;
import com.norsalix.game.colorfy.model.picturedata.data.PictureEntry.PaintStatus;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PicProgress implements Serializable {

    private int id;
    private PaintStatus status;
    private short progress;
    private short total;
    private int sequenceLength;
    private boolean favorite;
    /**
     * Weak references keep this object from holding callbacks alive; cleared entries stay until
     * the next addListener pass.
     */
    private List<WeakReference<PictureCallback>> listeners = new ArrayList<>();

    /**
     * Total is set before progress because setProgress compares against it; with total 5, progress
     * 0 gives NOT_START, while with total 0 it first gives FINISHED and the explicit setStatus
     * then sets NOT_START again, notifying twice.
     */
    public static PicProgress create(int id, int sequenceLength, short total) {
        PicProgress picProgress = new PicProgress();
        picProgress.setId(id);
        picProgress.setSequenceLength(sequenceLength);
        picProgress.setTotal(total);
        picProgress.setProgress((short) 0);
        picProgress.setStatus(PaintStatus.NOT_START);
        return picProgress;
    }

    public void addListener(PictureCallback callback) {
        if (callback == null) {
            return;
        }
        // One pass both drops null or cleared references and checks identity (==), so re-adding
        // the same instance is a no-op.
        for (Iterator<WeakReference<PictureCallback>> iter = listeners.iterator(); iter.hasNext(); ) {
            WeakReference<PictureCallback> item = iter.next();
            if (item == null) {
                iter.remove();
                continue;
            }
            PictureCallback target = item.get();
            if (target == null) {
                iter.remove();
                continue;
            }
            if (target == callback) {
                //avoid to add same listener
                return;
            }
        }
        listeners.add(new WeakReference<>(callback));
    }

    private void notifyListeners() {
        // Iterating a copy lets a callback add listeners during onReady without a
        // ConcurrentModificationException.
        ArrayList<WeakReference<PictureCallback>> copyListeners = new ArrayList<>(listeners);
        for (WeakReference<PictureCallback> item : copyListeners) {
            if (item == null) {
                continue;
            }
            PictureCallback target = item.get();
            if (target == null) {
                continue;
            }
            target.onReady();
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setStatus(PaintStatus status) {
        // Notifies only on an actual change, so repeated progress within the same band stays
        // silent.
        if (this.status != status) {
            this.status = status;
            this.notifyListeners();
        }
    }

    public short getProgress() {
        return progress;
    }

    public void setProgress(short progress) {
        this.progress = progress;
        // Example with total 10: 0 gives NOT_START, 4 gives PAINTING, 10 gives FINISHED; any value
        // outside 0..10 also lands in the last branch.
        if (this.progress > 0 && this.progress < total) {
            this.setStatus(PaintStatus.PAINTING);
        } else if (this.progress == total) {
            this.setStatus(PaintStatus.FINISHED);
        } else {
            this.setStatus(PaintStatus.NOT_START);
        }
    }

    public short getTotal() {
        return total;
    }

    /**
     * Changing total does not re-derive the status; a later setProgress call does.
     */
    public void setTotal(short total) {
        this.total = total;
    }

    public int getSequenceLength() {
        return sequenceLength;
    }

    public void setSequenceLength(int length) {
        sequenceLength = length;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public boolean isFinished() {
        // Reads the stored status rather than comparing progress with total.
        return status == PaintStatus.FINISHED;
    }
}
