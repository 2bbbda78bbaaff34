package com.norsalix.game.colorfy.painting.booster;

import com.norsalix.game.colorfy.framework.utils.SharedPrefsUtil;

/**
 * Read-only bucket count, with listener wiring for "bucket_count_change".
 */
public class BucketCounter {

    private BucketCountListener listener;
    private com.tormerio.commons.e.c changeListener = new com.tormerio.commons.e.c() {
        @Override
        public void a(String s, com.tormerio.commons.f.b eventParams) {
            // Accepts only "bucket_count_change" and reads "bucket_count". A null listener ignores
            // the event.
            if(s != null && s.equals("bucket_count_change")){
                int bucketCount = eventParams.a("bucket_count");
                if(listener != null){
                    listener.onBucketCountChanged(bucketCount);
                }
            }
        }
    };

    public BucketCounter(){
        com.tormerio.commons.e.a_2.a("bucket_count_change", changeListener);
    }

    /**
     * Falls back to 0 when nothing is stored.
     */
    public int getBucketCount(){
        return SharedPrefsUtil.getIntInPrefs("picture_bucket_count_file",
                "total_bucket_count_key", 0);
    }

    public interface BucketCountListener {
        void onBucketCountChanged(int count);
    }

    public void unregister(){
        com.tormerio.commons.e.a_2.a(changeListener);
    }

}
