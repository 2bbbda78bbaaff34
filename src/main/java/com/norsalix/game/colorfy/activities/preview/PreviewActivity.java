/*
 * Hosts PreviewFragment and hands the launch extras to it as its arguments.
 */
package com.norsalix.game.colorfy.activities.preview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.art.color.number.coloring.book.R;
import com.tormerio.app.framework.activity.BaseActivity;
import com.norsalix.game.colorfy.activities.navigation.Navigator;

public class PreviewActivity  extends BaseActivity {
    /**
     * ORs the flags into one int, so their order and duplicates do not matter, and passing no
     * flags gives 0, which shows no buttons. The id, mask and source keys must match the ones
     * PreviewFragment.readArguments reads.
     */
    public static void start(Context context,String id, Navigator.DrawSource drawSource, int... types) {
        Intent intent = new Intent(context, PreviewActivity.class);
        Bundle bundle = new Bundle();

        bundle.putString("id", id);
        int tempTypes = 0;
        for (int type : types) {
            tempTypes |= type;
        }
        bundle.putInt("types", tempTypes);
        bundle.putSerializable("source",drawSource);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preview_activity);
        // After a recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            PreviewFragment fragment = new PreviewFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.fl, fragment).commit();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Cancels the exit transition so the screen closes without animation.
        overridePendingTransition(0, 0);
    }
}
