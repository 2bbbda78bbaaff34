package com.norsalix.game.colorfy.framework.dialog;

import android.os.Bundle;
import android.support.v4.app.e;
import android.support.v4.app.j;
import android.support.v4.app.n;
import android.support.v4.content.a.f;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.art.color.number.coloring.book.R;
import com.talsaria.analytics.ErrorLogger;
import com.norsalix.game.colorfy.framework.utils.AppUtil;

/**
 * Base full-screen dialog
 */
public abstract class BaseDialogFragment extends e {
    /**
     * Set through setDismissListener. This class never calls it; subclasses decide when.
     */
    protected DismissListener dismissListener;

    /**
     * Runs before the layout is inflated, because a window feature has to be requested before
     * content is added.
     */
    public void setupWindow() {
        // 1: no title, 1024: full screen, -1: match parent
        e().requestWindowFeature(1);
        Window window = e().getWindow();
        window.addFlags(1024);
        window.getDecorView().setBackgroundColor(getBackgroundColor());
        window.setLayout(-1, -1);
        AppUtil.setFullScreen(e());
    }

    protected int getBackgroundColor() {
        return f.b(q(), R.color.dialog_bg_color, null);
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        int style = 0;
        int theme = R.style.FullScreenDialogStyle;
        a(style, theme);
    }

    /**
     * Fixed order: window setup, then initData with the arguments, inflate, bindViews, setupViews.
     * bindViews can rely on data from initData, and setupViews on bound views.
     */
    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setupWindow();
        initData(l(), savedInstanceState);
        View view = inflater.inflate(getLayoutId(), container);
        bindViews(view);
        setupViews();
        return view;
    }

    /**
     * Any exception while committing is logged and swallowed, so a failed show gives the caller no
     * signal.
     */
    @Override
    public void a(j manager, String tag) {
        try {
            n transaction = manager.a();
            transaction.a(this, tag);
            transaction.d();
        } catch (Exception e) {
            ErrorLogger.logException("base_dialog_show_exception:" + e.getMessage());
        }
    }

    @Override
    public void c() {
        d();
    }

    public interface DismissListener {
        void onDismiss();
    }

    protected abstract void initData(Bundle arguments, Bundle savedInstanceState);

    protected abstract int getLayoutId();

    protected abstract void setupViews();

    protected abstract void bindViews(View rootView);

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }
}
