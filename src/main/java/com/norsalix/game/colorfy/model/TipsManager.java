/*
 * Serves tip texts read from Tips.csv under the app files directory. Each tip is given once in
 * file order, with the position saved across launches; after the last one, every request picks a
 * tip at random in proportion to its weight. Loading runs on a background thread started by
 * reloadTips, which the language_changed observer also calls so the texts are translated again.
 * loadTipsFromCsv and nextTip lock the same instance, so a request never sees a half-filled list.
 */
package com.norsalix.game.colorfy.model;

import com.tormerio.app.framework.AppContext;
import com.tormerio.commons.events.EventManager;
import com.tormerio.commons.events.EventObserver;
import com.tormerio.commons.params.EventParams;
import com.talsaria.localization.LocalizationManager;
import com.norsalix.game.colorfy.framework.utils.FileUtils;
import com.norsalix.game.colorfy.framework.utils.SharedPrefsUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class TipsManager {
    private List<Tip> tips = new ArrayList<>();
    private int totalWeight = 0;
    /**
     * Index of the last tip given in order. It is restored from preferences after each load, where
     * -1 means none has been given yet.
     */
    private int lastIndex;
    private static volatile TipsManager instance = null;
    private EventObserver languageListener = new EventObserver() {
        @Override
        public void onReceive(String s, EventParams eventParams) {
            // Need to reload tips for new language
            reloadTips();
        }
    };

    public static TipsManager getInstance() {
        if (instance == null) {
            synchronized (TipsManager.class) {
                if (instance == null) {
                    instance = new TipsManager();
                }
            }
        }
        return instance;
    }

    /**
     * The constructor only subscribes; nextTip returns null until reloadTips has loaded the file.
     */
    private TipsManager() {
        EventManager.addObserver("language_changed", languageListener);
    }

    public void reloadTips() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                loadTipsFromCsv();
                lastIndex = SharedPrefsUtil.getInt("last_order_tips_index", -1);
            }
        });

        thread.start();
    }

    private synchronized void loadTipsFromCsv() {
        List<Map<String, String>> tipRows = new ArrayList<>();
        try {
            tipRows = FileUtils.readCsv(getTipsFilePath());

            // The list is cleared only after the CSV was read, so a read failure keeps the
            // previous tips and total weight.
            tips.clear();
            totalWeight = 0;
            for (Map<String, String> row : tipRows) {
                String id = row.get("id");
                String tipStr = LocalizationManager.getInstance().translate(id, "");
                int weight = Integer.parseInt(row.get("weight"));
                totalWeight += weight;
                // Each weight must parse as an integer. The running total is stored per tip, so
                // weights 2, 3 and 5 give cumulative weights 2, 5 and 10.
                Tip tip = new Tip(tipStr, weight, totalWeight);
                tips.add(tip);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private String getTipsFilePath() {
        return AppContext.getContext().getFilesDir() + "/resource/Config/Tips.csv";
    }

    public synchronized String nextTip() {
        if (tips == null || tips.size() == 0) {
            return null;
        }

        Tip tip = null;
        // With three tips and a saved index of -1, the first three calls return tips 0, 1 and 2.
        // Once the index reaches 2, or if the file shrank below the saved index, the weighted pick
        // takes over.
        if (lastIndex < tips.size() - 1) {
            tip = nextSequentialTip();
        } else {
            tip = pickWeightedTip();
        }

        return tip.text;
    }

    private Tip nextSequentialTip() {
        lastIndex++;
        Tip tip = tips.get(lastIndex);
        SharedPrefsUtil.putInt("last_order_tips_index", lastIndex);

        return tip;
    }

    /**
     * n lies in [0, totalWeight). totalWeight must be positive or nextInt throws. The first and
     * last bounds are halved over the ascending cumulative weights until they meet or are
     * adjacent. A tip covers n from the previous cumulative weight up to below its own.
     */
    private Tip pickWeightedTip() {
        Random random = new Random();
        int n = random.nextInt(totalWeight);

        int first, last, m;
        first = 0;
        last = tips.size() - 1;
        m = (last + first) / 2;

        while (true) {
            Tip mTip = tips.get(m);
            if (mTip.cumulativeWeight == n) {
                return tips.get(m + 1);
            }

            if (n > mTip.cumulativeWeight) {
                first = m;
                m = (last + first) / 2;
            } else {
                last = m;
                m = (last + first) / 2;
            }

            if (last - first <= 1) {
                break;
            }
        }

        // With cumulative weights 2, 5 and 10 and n = 3: m is 1, 3 is below 5 so last becomes 1,
        // and the loop stops; since 3 is not below 2, tip 1 is returned. For n = 5, the value
        // matches tip 1 exactly and tip 2 is returned, whose range starts at 5.
        int index = n < tips.get(0).cumulativeWeight
                && first == 0 ? first : last;

        return tips.get(index);
    }

    private class Tip {
        String text;
        int weight;
        int cumulativeWeight;

        Tip(String text, int weight, int cumulativeWeight) {
            this.text = text;
            this.weight = weight;
            this.cumulativeWeight = cumulativeWeight;
        }
    }
}
