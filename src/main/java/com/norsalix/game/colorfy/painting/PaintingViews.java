/*
 * Looks up the back button, root, palette and banner views by id in the parent of the given
 * FrameLayout and keeps them until release. release frees the level panel if one is set, then
 * clears every reference.
 */
package com.norsalix.game.colorfy.painting;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.art.color.number.coloring.book.R;
import com.norsalix.game.colorfy.activities.level.LevelActionView;
import com.norsalix.game.colorfy.activities.level.RecommendView;

public class PaintingViews {

	private LevelActionView levelController;
	private Context context;

	private View backButton;
	private FrameLayout frameLayout;

	private View rootContainer;
	private View paletteContainer;

	private View bannerView;

	private ViewCallback callback;
	private RecommendView levelPanel;

	public PaintingViews(Context context, FrameLayout frameLayout, ViewCallback callback) {
		this.context = context;
		this.frameLayout = frameLayout;
		this.callback = callback;
		findViews();
	}


	/**
	 * The FrameLayout must already be in a ViewGroup parent; a detached layout has a null parent
	 * and the lookups fail.
	 */
	private void findViews() {
		ViewGroup parent = (ViewGroup) frameLayout.getParent();

		backButton = parent.findViewById(R.id.iv_back);
		rootContainer = parent.findViewById(R.id.root_container);
		paletteContainer = parent.findViewById(R.id.palette_container);
		bannerView = parent.findViewById(R.id.show_banner);
	}

	/**
	 * After release the object holds no views and cannot be reused, since findViews runs only from
	 * the constructor.
	 */
	public void release() {
		if (levelPanel != null) {
			levelPanel.release();
			levelPanel = null;
		}

		levelController = null;

		frameLayout = null;
		backButton = null;
		context = null;
		rootContainer = null;
		paletteContainer = null;
		bannerView = null;
		callback = null;
	}

	/**
	 * Declares no methods; the callback is only stored and cleared.
	 */
	public interface ViewCallback {
	}

}
