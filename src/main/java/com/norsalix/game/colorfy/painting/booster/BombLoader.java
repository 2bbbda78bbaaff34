/*
 * Loads integers from the numbered JSON assets bomb/bomb_1.json up to the count given by
 * ToolPropsManager, joining the arrays in file order. Loading happens once, in the constructor,
 * and getBombs returns that same list.
 */
package com.norsalix.game.colorfy.painting.booster;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norsalix.game.colorfy.framework.utils.FileUtils;
import com.norsalix.game.colorfy.painting.ToolPropsManager;

import java.util.ArrayList;
import java.util.Arrays;

public class BombLoader {

    private int bombFileCount = 5;
    private ArrayList<Integer> bombs;

    public BombLoader(){
        // Replaces the default of 5 before loadBombs runs, because the field initializer runs
        // first.
        this.bombFileCount = ToolPropsManager.getToolRefreshCount();
        bombs = loadBombs();
    }

    public ArrayList<Integer> getBombs(){
        return bombs;
    }
    private ArrayList<Integer> loadBombs(){
        ArrayList<Integer> list = new ArrayList<>();
        Gson gson = new Gson();
        for (int i = 1; i <= bombFileCount; i++) {
            String filePath = "bomb/bomb_" + String.valueOf(i) + ".json";
            String json = FileUtils.readAsset(com.tormerio.app.framework.AppContext.getContext(), filePath);
            // If an asset parses to null, Arrays.asList throws NullPointerException and
            // construction fails.
            Integer[] bombs = gson.fromJson(json, new TypeToken<Integer[]>() {
            }.getType());
            list.addAll(Arrays.asList(bombs));
        }
        return list;
    }
}
