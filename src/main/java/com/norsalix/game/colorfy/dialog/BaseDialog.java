/*
 * Abstract dialog base that stores a single Listener through setListener; the nested Listener
 * interface declares no methods.
 */
package com.norsalix.game.colorfy.dialog;

import com.norsalix.game.colorfy.framework.dialog.BaseDialogFragment;

public abstract class BaseDialog extends BaseDialogFragment {

	private Listener listener;
	
	public void setListener(Listener listener) {
		this.listener = listener;
	}
	
	public interface Listener {}
}
