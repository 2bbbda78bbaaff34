/*
 * Callback interface whose single method signals that the carousel changed.
 */
package com.norsalix.game.colorfy.Layout.carouselView;

public interface CarouselListener
{
    void onCarouselChanged();
}
