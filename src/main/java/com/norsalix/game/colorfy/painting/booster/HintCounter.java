/*
 * Keeps the player's hint count in a SharedPreferences file and broadcasts each change through the
 * event manager. addHints and useHint read the stored count, write the new value with apply and
 * post a hint_count_change event that carries it. Every registered HintCounter, including the one
 * that posted, passes that count to its listener. Each instance registers in the constructor and
 * stays registered until unregister is called.
 */
package com.norsalix.game.colorfy.painting.booster;

import android.content.SharedPreferences;

import com.norsalix.game.colorfy.stats.RoundStats;
import com.norsalix.game.colorfy.framework.utils.SharedPrefsUtil;

public class HintCounter {
    private HintCountListener listener;
    private com.tormerio.commons.events.EventObserver changeListener = new com.tormerio.commons.events.EventObserver() {
        @Override
        public void onReceive(String s, com.tormerio.commons.params.EventParams eventParams) {
            // Ignores events with any other name, and forwards the count only when a listener is
            // set.
            if(s != null && s.equals("hint_count_change")){
                int hintCount = eventParams.getInt("hint_count");
                if(listener != null){
                    listener.onHintCountChanged(hintCount);
                }
            }
        }
    };

    public HintCounter(){
        com.tormerio.commons.events.EventManager.addObserver("hint_count_change", changeListener);
    }

    public void setListener(HintCountListener listener){
        this.listener = listener;
    }

    /**
     * Records the gain in RoundStats as magnifiers obtained. For example, a stored 1 plus count 3
     * stores and posts 4.
     */
    public void addHints(int count){
        RoundStats.addMagnifierObtained(count);
        SharedPreferences prefs = com.tormerio.app.framework.AppContext.getContext().getSharedPreferences("picture_hint_count_file", 0);
        SharedPreferences.Editor editor = prefs.edit();
        int hintCount = prefs.getInt("total_hint_count_key", 0);
        hintCount = hintCount + count;
        editor.putInt("total_hint_count_key", hintCount);
        editor.apply();
        saveHintCount(hintCount);
    }

    /**
     * Decrements without a floor, so a stored 0 becomes -1. It also raises total_hint_used_count
     * in the same edit.
     */
    public void useHint(){
        RoundStats.incrementMagnifierUsed();
        SharedPreferences prefs = com.tormerio.app.framework.AppContext.getContext().getSharedPreferences("picture_hint_count_file", 0);
        SharedPreferences.Editor editor = prefs.edit();
        int hintCount = prefs.getInt("total_hint_count_key", 0);
        hintCount = hintCount - 1;
        editor.putInt("total_hint_count_key", hintCount);
        editor.putInt("total_hint_used_count", prefs.getInt("total_hint_used_count", 0) + 1);
        editor.apply();
        saveHintCount(hintCount);
    }

    private void saveHintCount(int count) {
        com.tormerio.commons.params.EventParams eventParams = new com.tormerio.commons.params.EventParams();
        eventParams.putInt("hint_count", count);
        com.tormerio.commons.events.EventManager.post("hint_count_change", eventParams);
    }

    /**
     * Reads the same file and key that addHints and useHint write, and returns 0 when nothing is
     * stored.
     */
    public int getHintCount(){
        return SharedPrefsUtil.getIntInPrefs("picture_hint_count_file",
                "total_hint_count_key", 0);
    }

    public interface HintCountListener {
        void onHintCountChanged(int count);
    }

    public void unregister(){
        com.tormerio.commons.events.EventManager.removeObserver(changeListener);
    }
}
