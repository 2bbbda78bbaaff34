/*
 * Shows a rewarded ad and, only when the callback reports both refresh and rewardSuccess, grants
 * one bomb or one hint according to the ItemType and records the grant. Each counter is created,
 * incremented and unregistered inside the callback. The context must be an Activity, since it is
 * cast before the ad call.
 */
package com.norsalix.game.colorfy.hints;

import android.app.Activity;
import android.content.Context;

import com.talsaria.ad.AdDisplay;
import com.norsalix.game.colorfy.painting.ToolPropsManager;
import com.norsalix.game.colorfy.painting.booster.BombCounter;
import com.norsalix.game.colorfy.painting.booster.HintCounter;
import com.norsalix.game.colorfy.painting.booster.ItemType;

public class ToolRewardHelper {

    public static void showRewardDialog(Context context , ItemType type) {

        // The cast throws ClassCastException for a non-Activity context. The same placement
        // strings, including "bomb", are passed for every item type.
        AdDisplay.showReward((Activity) context, "toolReward", "reward", "bomb", new AdDisplay.RewardCallback() {
            @Override
            public void onResult(boolean refresh, boolean rewardSuccess) {
                if (refresh && rewardSuccess){
                    if (type == ItemType.Bomb){
                        BombCounter helper = new BombCounter();
                        helper.addBombs(1);
                        helper.unregister();
                        ToolPropsManager.reportTopicValue("bomb_get_number",1.0);
                        // The value returned by incrementPropsDailyBombGet is logged as a string.
                        ToolPropsManager.logEvent("toolget","reward_bomb_get",String.valueOf(ToolPropsManager.incrementPropsDailyBombGet()));
                    }else if (type == ItemType.Hint){
                        HintCounter helper = new HintCounter();
                        helper.addHints(1);
                        helper.unregister();
                        ToolPropsManager.reportTopicValue("bucket_get_number",1.0);
                    }
                    // These reward stats run for every type, including types other than Bomb or
                    // Hint, which add nothing to a counter.
                    ToolPropsManager.reportTopicValue("reward_show_number",1.0);
                    ToolPropsManager.logEvent("toolget","tool_get",ToolPropsManager.getFallRewardEvent("manual",type));
                    // Logs the value returned by the daily reward counter after the tool-get event
                    // built by getFallRewardEvent.
                    ToolPropsManager.logEvent("toolget","reward_tool_get",String.valueOf(ToolPropsManager.incrementPropsDailyGet()));
                }
            }
        });
    }

}
