package net.vallara.ads.expressad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import net.vallara.ads.base.ContainerView;
import net.vallara.ads.common.utils.AdError;

/**
 * Stand-in for the maker's banner (express) ad view (obfuscated expressad.c, its only name). It
 * is an empty view: no banner ever loads, so it is never ready and each load answers "no fill"
 * on the main thread.
 */
public class c extends FrameLayout {
    private final String placement;
    private boolean destroyed;

    public c(Context context, String placement, String adChance) {
        super(context);
        this.placement = placement;
    }

    /** Seconds between banner changes. */
    public void setAutoSwitchAd(int seconds) {
    }

    public void setCustomLayout(ContainerView.a_2 layout) {
    }

    public void setExpressAdViewListener(a_2 listener) {
    }

    /** Whether a banner is ready to show. */
    public boolean a() {
        return false;
    }

    public void a(final c_2 listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed) {
                    listener.a(c.this, new AdError(0, "no fill: " + placement));
                }
            }
        });
    }

    /** Destroys the view; a load still pending answers nothing. */
    public void b() {
        destroyed = true;
    }

    /** Told when a banner shows (a) and is closed (b). */
    public interface a_2 {
        void a(c view);

        void b(c view);
    }

    /** Told the result of a load: loaded at a price (a(c, float)) or failed. */
    public interface c_2 {
        void a(c view, float ecpm);

        void a(c view, AdError error);
    }
}
