/*
 * Turns the offsets an AppBarLayout reports into three states and calls onStateChanged only when
 * the state differs from the last one, so subclasses get one call per transition. A first report
 * at a partial offset gives no call, since the state starts as IDLE.
 */
package com.talsaria.ui;

import android.support.design.widget.AppBarLayout;

/**
 * A {@link android.support.design.widget.AppBarLayout.OnOffsetChangedListener} implementation which notifies
 * when the offset state changes between EXPANDED, COLLAPSED or IDLE.
 */
public abstract class AppBarStateListener implements AppBarLayout.OnOffsetChangedListener {
  public enum State {EXPANDED, COLLAPSED, IDLE}
  private State state = State.IDLE;

  @Override
  public final void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
    if (offset == 0) {
      if (state != State.EXPANDED) {
        onStateChanged(appBarLayout, State.EXPANDED);
      }
      state = State.EXPANDED;
    } else if (Math.abs(offset) >= appBarLayout.getTotalScrollRange()) {
      if (state != State.COLLAPSED) {
        onStateChanged(appBarLayout, State.COLLAPSED);
      }
      state = State.COLLAPSED;
    } else {
      if (state != State.IDLE) {
        onStateChanged(appBarLayout, State.IDLE);
      }
      state = State.IDLE;
    }
  }

  public abstract void onStateChanged(AppBarLayout appBarLayout, State state);
}
