/*
 * Reads the stored bucket count from SharedPreferences and watches for bucket_count_change events.
 * The observer is registered when the object is built and stays registered until unregister is
 * called.
 */
package com.norsalix.game.colorfy.painting.booster;

import com.norsalix.game.colorfy.framework.utils.SharedPrefsUtil;

public class BucketCounter {

    private BucketCountListener listener;
    private com.tormerio.commons.events.EventObserver changeListener = new com.tormerio.commons.events.EventObserver() {
        @Override
        public void onReceive(String s, com.tormerio.commons.params.EventParams eventParams) {
            // Events with any other name are ignored, and the count is forwarded only when a
            // listener is set.
            if(s != null && s.equals("bucket_count_change")){
                int bucketCount = eventParams.getInt("bucket_count");
                if(listener != null){
                    listener.onBucketCountChanged(bucketCount);
                }
            }
        }
    };

    public BucketCounter(){
        com.tormerio.commons.events.EventManager.addObserver("bucket_count_change", changeListener);
    }

    /**
     * Returns 0 when the file holds no stored count.
     */
    public int getBucketCount(){
        return SharedPrefsUtil.getIntInPrefs("picture_bucket_count_file",
                "total_bucket_count_key", 0);
    }

    public interface BucketCountListener {
        void onBucketCountChanged(int count);
    }

    public void unregister(){
        com.tormerio.commons.events.EventManager.removeObserver(changeListener);
    }

}
