// Stand-in for BaseRecyclerViewAdapterHelper's BaseAnimation (not served by any registry):
// the animators BaseQuickAdapter runs on an item view when it first appears.
package com.chad.library.adapter.base.animation;

import android.animation.Animator;
import android.view.View;

public interface BaseAnimation {
    Animator[] getAnimators(View view);
}
