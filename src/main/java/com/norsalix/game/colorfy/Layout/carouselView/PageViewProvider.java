/*
 * Supplies the View shown for the page at a given index.
 */
package com.norsalix.game.colorfy.Layout.carouselView;

import android.view.View;

public interface PageViewProvider
{
    View getPageView(int index);
}
