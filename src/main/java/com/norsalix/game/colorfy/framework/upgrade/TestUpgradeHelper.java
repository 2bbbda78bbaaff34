/*
 * Registers two empty tasks under the name "Test", so running it through UpgradeHelper only
 * advances its saved task count to 2.
 */
package com.norsalix.game.colorfy.framework.upgrade;

import java.util.ArrayList;
import java.util.List;

public class TestUpgradeHelper extends UpgradeHelper {
    @Override
    protected List<Runnable> getUpgradeTasks() {
        List<Runnable> list = new ArrayList<>();
        list.add(new Runnable() {
            @Override
            public void run() {
            }
        });
        list.add(new Runnable() {
            @Override
            public void run() {
            }
        });

        return list;
    }

    @Override
    protected String getUpgradeName() {
        return "Test";
    }
}
