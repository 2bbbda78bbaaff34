/*
 * Keeps the player's bomb count in a SharedPreferences file and broadcasts each change through the
 * event manager. addBombs and useBomb read the stored count, write the new value with apply and
 * post a bomb_count_change event that carries it. Every registered BombCounter, including the one
 * that posted, passes that count to its listener. Each instance registers its observer in the
 * constructor and stays registered until unregister is called.
 */
package com.norsalix.game.colorfy.painting.booster;

import android.content.SharedPreferences;

import com.norsalix.game.colorfy.stats.RoundStats;
import com.norsalix.game.colorfy.framework.utils.SharedPrefsUtil;

public class BombCounter {
    private BombCountListener listener;
    /**
     * Ignores events with any other name, and forwards the count only when a listener is set.
     */
    private com.tormerio.commons.events.EventObserver changeListener = new com.tormerio.commons.events.EventObserver() {
        @Override
        public void onReceive(String s, com.tormerio.commons.params.EventParams eventParams) {
            if(s != null && s.equals("bomb_count_change")){
                int bombCount = eventParams.getInt("bomb_count");
                if(listener != null){
                    listener.onBombCountChanged(bombCount);
                }
            }
        }
    };
    public BombCounter(){
        com.tormerio.commons.events.EventManager.addObserver("bomb_count_change", changeListener);
    }

    public void setListener(BombCountListener listener){
        this.listener = listener;
    }

    /**
     * Also records the gain in RoundStats. Mode 0 opens the file as private. Listeners receive the
     * value just written, without re-reading it. For example, a stored 3 plus count 2 stores and
     * posts 5.
     */
    public void addBombs(int count){
        RoundStats.addBombObtained(count);
        SharedPreferences prefs = com.tormerio.app.framework.AppContext.getContext().getSharedPreferences("picture_bomb_count_file", 0);
        SharedPreferences.Editor editor = prefs.edit();
        int bombCount = prefs.getInt("total_bomb_count_key", 0);
        bombCount = bombCount + count;
        editor.putInt("total_bomb_count_key", bombCount);
        editor.apply();
        saveBombCount(bombCount);
    }

    /**
     * Decrements without a floor, so a stored 0 becomes -1. It also raises the total used counter
     * in the same edit.
     */
    public void useBomb(){
        RoundStats.incrementBombUsed();
        SharedPreferences prefs = com.tormerio.app.framework.AppContext.getContext().getSharedPreferences("picture_bomb_count_file", 0);
        SharedPreferences.Editor editor = prefs.edit();
        int bombCount = prefs.getInt("total_bomb_count_key", 0);
        bombCount = bombCount - 1;
        editor.putInt("total_bomb_count_key", bombCount);
        editor.putInt("total_bomb_used_count", prefs.getInt("total_bomb_used_count", 0) + 1);
        editor.apply();
        saveBombCount(bombCount);
    }

    private void saveBombCount(int count) {
        com.tormerio.commons.params.EventParams eventParams = new com.tormerio.commons.params.EventParams();
        eventParams.putInt("bomb_count", count);
        com.tormerio.commons.events.EventManager.post("bomb_count_change", eventParams);
    }

    /**
     * Reads the same file and key that addBombs and useBomb write, and returns 0 when nothing is
     * stored.
     */
    public int getBombCount(){
        return SharedPrefsUtil.getIntInPrefs("picture_bomb_count_file",
                "total_bomb_count_key", 0);
    }

    public interface BombCountListener {
        void onBombCountChanged(int count);
    }

    public void unregister(){
        com.tormerio.commons.events.EventManager.removeObserver(changeListener);
    }
}
