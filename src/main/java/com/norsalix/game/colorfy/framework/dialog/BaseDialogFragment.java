/*
 * Supplies a full-screen dialog skeleton whose subclasses fill in four hooks. onCreate applies a
 * full-screen theme. onCreateView first configures the dialog window, then calls initData with the
 * arguments and saved state, inflates getLayoutId's layout, passes the root to bindViews and
 * finally calls setupViews. By the time setupViews runs, fields set in initData and views found in
 * bindViews are ready. show and dismiss take the state-loss-tolerant paths, and a DismissListener
 * slot is kept for subclasses.
 */
package com.norsalix.game.colorfy.framework.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.res.ResourcesCompat;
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
public abstract class BaseDialogFragment extends DialogFragment {
    /**
     * Only stored here; this class never calls it, so subclasses decide when to fire it.
     */
    protected DismissListener dismissListener;

    /**
     * Runs first in onCreateView because requestWindowFeature is only accepted before the dialog's
     * content is set.
     */
    public void setupWindow() {
        // 1: no title, 1024: full screen, -1: match parent
        getDialog().requestWindowFeature(1);
        Window window = getDialog().getWindow();
        window.addFlags(1024);
        // Subclasses change the backdrop by overriding getBackgroundColor rather than this method.
        window.getDecorView().setBackgroundColor(getBackgroundColor());
        window.setLayout(-1, -1);
        AppUtil.setFullScreen(getDialog());
    }

    protected int getBackgroundColor() {
        return ResourcesCompat.getColor(getResources(), R.color.dialog_bg_color, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 0 is DialogFragment.STYLE_NORMAL, so the whole look comes from the theme.
        int style = 0;
        int theme = R.style.FullScreenDialogStyle;
        setStyle(style, theme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setupWindow();
        initData(getArguments(), savedInstanceState);
        View view = inflater.inflate(getLayoutId(), container);
        bindViews(view);
        setupViews();
        return view;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // commitAllowingStateLoss lets the dialog be added even after the host saved its state;
        // any exception is logged instead of thrown, and the dialog simply does not appear.
        try {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(this, tag);
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            ErrorLogger.logException("base_dialog_show_exception:" + e.getMessage());
        }
    }

    @Override
    public void dismiss() {
        // Mirrors show, so dismissing after state is saved does not throw.
        dismissAllowingStateLoss();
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
