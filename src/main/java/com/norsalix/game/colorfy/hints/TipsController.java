/*
 * Schedules repeating tip toasts on a MessageHandler. start posts a message after the trigger
 * delay, and each handled message shows TipsManager's next tip and posts the next one after the
 * cycle delay. stop clears pending messages and sets running to false. Each public entry point and
 * showNextTip return early when AppUtil.isArtRuntime is true. release nulls the handler, callback
 * and toast, so it must be the last call.
 */
package com.norsalix.game.colorfy.hints;

import android.os.Handler;
import android.os.Message;

import com.talsaria.util.MessageHandler;
import com.talsaria.util.ToastView;
import com.tormerio.commons.config.ConfigManager;
import com.norsalix.game.colorfy.framework.utils.AppUtil;
import com.norsalix.game.colorfy.model.TipsManager;

public class TipsController {

	private ToastView toast;
	
	private Handler.Callback callback;
	
	private MessageHandler timer;
	
	private int cycleTime; // 下次出现时间，单位毫秒
	private int triggerTime; // 首次出现时间，单位毫秒
	
	private boolean running;
	
	public TipsController(ToastView toast) {
		this.toast = toast;

		// Caps the toast width at screen width minus 70, so 1080 gives 1010.
		this.toast.setMaxWidth(AppUtil.getScreenWidth() - 70);
		
		// 获取Tips 配置
		cycleTime = ConfigManager.getInt(60, new String[]{"Application",
				"tips_cycle_time"}) * 1000;
		// Both delays are configured in seconds and scaled to milliseconds; the defaults give a
		// 60000 ms cycle and a 30000 ms first delay.
		triggerTime = ConfigManager.getInt(30, new String[]{"Application",
				"tips_trigger_time"}) * 1000;
		
		running = true;
		
		// 创建Callback
		createCallback(); 
		
	}
	
		
	private void createCallback() {

		this.callback = new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				showNextTip();
				// Returning false passes the message on to the handler's own handleMessage after
				// the tip is shown.
				return false;
			}
			
		};

		this.timer = new MessageHandler(this.callback);
	}
	
	public void showTip(String tip) {
		if (AppUtil.isArtRuntime()) {
			return;
		}

		toast.show(tip);
	}
	
	public void stop() {
		// A null token removes every pending message, including the self-rescheduled one.
		this.timer.removeCallbacksAndMessages(null);
		this.running = false;
	}
	
	public void start() {
		if (AppUtil.isArtRuntime()) {
			return;
		}

		this.running = true;
		// The message code 1 is not checked by the callback; only the delay matters.
		this.timer.sendEmptyMessageDelayed(1, triggerTime);	
	}
	
	private void showNextTip() {
		// Guards against a message that is handled after stop has been called.
		if (!running) {
			return;
		}

		if (AppUtil.isArtRuntime()) {
			return;
		}

		String tip = TipsManager.getInstance().nextTip();
		this.toast.show(tip);

		// The tip reschedules itself, and this is what keeps the cycle running until stop or
		// release.
		this.timer.sendEmptyMessageDelayed(1, cycleTime);
		
	}

	public void release() {
		if (this.timer != null) {
			this.timer.removeCallbacksAndMessages(null);
			this.timer = null;
		}
		this.callback = null;

		if (this.toast != null) {
			this.toast.cancel();
			this.toast = null;
		}
	}
}
