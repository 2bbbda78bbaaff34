/*
 * Shows one booster button, either bomb or hint, with its remaining count, or an "Ad" badge when
 * none are left. bindProp creates and attaches the tool, new counters and the listeners, so it
 * must run before touches, count updates or resetProp. Every touch release reports the tool to the
 * PropClickListener; when stock is zero, it also opens the reward dialog or notifies the
 * AdPrepareListener. The tool's filled and complete callbacks update the count text and the
 * selected state. A message handler drives repeating shake animations until stopPending cancels
 * them.
 */
package com.norsalix.game.colorfy.painting.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.art.color.number.coloring.book.R;
import com.talsaria.ad.AdDisplay;
import com.talsaria.util.MessageHandler;
import com.norsalix.game.colorfy.framework.utils.AppUtil;
import com.norsalix.game.colorfy.hints.ToolRewardHelper;
import com.norsalix.game.colorfy.painting.ToolPropsManager;
import com.norsalix.game.colorfy.painting.booster.BombCounter;
import com.norsalix.game.colorfy.painting.booster.HintCounter;
import com.norsalix.game.colorfy.painting.booster.ItemType;
import com.norsalix.game.colorfy.painting.tool.BombTool;
import com.norsalix.game.colorfy.painting.tool.HintTool;
import com.norsalix.game.colorfy.painting.tool.PaintTool;
import com.norsalix.game.colorfy.painting.tool.ToolFactory;
import com.norsalix.game.colorfy.painting.tool.ToolType;

public class PropView extends FrameLayout implements PaintTool.FilledListener,PaintTool.CompleteListener{

    private ImageView iconView;
    private TextView numberView;
    private ImageView awardView;
    private PaintTool prop;
    private ItemType propKind;
    /**
     * Last count read or displayed; overwritten by getPropAmounts and updateCount.
     */
    private int propCount = 0;
    private Context context;
    private HintCounter hintCounter;
    private BombCounter bombCounter;
    private PropClickListener clickListener;
    private AdPrepareListener adListener;
    private MessageHandler messageSender;
    private long animDuration = 0L;
    private long messageDelay = 0L;
    private int messageArg;
    /**
     * Number of extra shakes already queued in the current burst, from 0 to 2.
     */
    private int shakeRepeat = 0;

    public interface PropClickListener {
        void onPropClick(PaintTool prop);
    }

    public PropView(Context context) {
        super(context);
        initView(context);
    }

    public PropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PropView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.prop_item,this);
        iconView = (ImageView) findViewById(R.id.iv_prop);
        numberView = (TextView) findViewById(R.id.tv_number);
        awardView = (ImageView) findViewById(R.id.iv_award_1);
        // Shake timings are copied into fields once here, so later values from ToolPropsManager do
        // not reach this view.
        messageSender = new MessageHandler(this.messageCallback);
        messageArg = ToolPropsManager.getToolJitterIntervalNoUse();
        animDuration = ToolPropsManager.getToolJitterDuration();
        messageDelay = ToolPropsManager.getToolJitterInterval();
    }

    private void setNumberText(String text) {
        numberView.setText(text);
    }

    private void setPropImage(int resId) {
        iconView.setBackgroundResource(resId);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // Every event is consumed so that the release arrives here. The listener is told on each
        // release, even with zero stock, and useProp then acts only when the count is zero or
        // less. clickListener must have been set by bindProp.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            clickListener.onPropClick(prop);
            useProp();
        }
        return true;
    }

    public void setAdPrepareListener(AdPrepareListener listener) {
        adListener = listener;
    }

    private void useProp() {
        // With zero stock, the reward dialog opens if shouldShowAd reports true; otherwise the
        // AdPrepareListener is told, if one is set. The zero-click event is logged in both cases.
        if (getPropAmounts() <= 0) {
            if(shouldShowAd()) {
                ToolRewardHelper.showRewardDialog(getContext(), propKind);
            } else {
                if (adListener != null) {
                    adListener.onAdReady();
                }
            }
            ToolPropsManager.logEvent("tooluse", "tool_use", ToolPropsManager.getZeroClickKey(propKind));
        }
    }

    @Override
    public void onComplete() {
        updateSelected();
    }

    /**
     * The view's selected state follows prop.isActive() each time the tool completes.
     */
    private void updateSelected() {
        if(prop.isActive()) {
            this.setSelected(true);
        } else {
            this.setSelected(false);
        }
    }

    @Override
    public void onFilled(int feeedback) {
        updateCount(feeedback);
    }

    /**
     * Applies the same visibility to the icon and number children; the award badge keeps the state
     * set by updateCount.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        iconView.setVisibility(visibility);
        numberView.setVisibility(visibility);
    }

    /**
     * Any type other than Bomb gets a HintTool, whose count label is shifted by a 9.15dp left
     * margin. New counters are created on each bind and released by resetProp.
     */
    public void bindProp(PropClickListener listener, ItemType type) {
        if (type == ItemType.Bomb) {
            prop = ToolFactory.createTool(BombTool.class);
            ((BombTool) prop).attach();
        } else {
            prop = ToolFactory.createTool(HintTool.class);
            ((HintTool) prop).attach();
            FrameLayout.LayoutParams params = (LayoutParams) numberView.getLayoutParams();
            params.leftMargin = (int) AppUtil.dpToPx(9.15f);
            numberView.setLayoutParams(params);
        }
        this.propKind = type;
        clickListener = listener;
        hintCounter = new HintCounter();
        bombCounter = new BombCounter();
        prop.setCompleteListener(this);
        prop.setFilledListener(this);
        updatePropImage();
        updateCount(getPropAmounts());
    }

    /**
     * Reads the live counter on each call and caches it in propCount; kinds other than Bomb and
     * Hint count as zero.
     */
    private int getPropAmounts() {
        if (propKind == ItemType.Bomb) {
            propCount = bombCounter.getBombCount();
        } else if (propKind == ItemType.Hint) {
            propCount = hintCounter.getHintCount();
        } else {
            propCount = 0;
        }
        return propCount;
    }

    private int getTotalPropsCount() {
        return bombCounter.getBombCount() + hintCounter.getHintCount();
    }

    private void updatePropImage() {
        if (prop.getType() == ToolType.Bomb) {
           setPropImage(R.drawable.props_bomb_press);
        } else if (prop.getType() == ToolType.Hint){
            setPropImage(R.drawable.props_hint_press);
        }
    }

    /**
     * A positive count shows the number in a 15dp label with the pressed image and hides the award
     * badge. Zero or less switches to the normal image, widens the label to 25.6dp for "Ad" and
     * shows the badge; the bomb and hint branches differ only in the image.
     */
    private void updateCount(int count) {
        if (count > 0) {
            FrameLayout.LayoutParams params = (LayoutParams) numberView.getLayoutParams();
            params.width = (int) AppUtil.dpToPx(15f);
            numberView.setLayoutParams(params);
            awardView.setVisibility(View.GONE);
            updatePropImage();
            setNumberText(String.valueOf(count));
        } else {
            if (prop.getType() == ToolType.Bomb) {
                setPropImage(R.drawable.bomb_normal);
                FrameLayout.LayoutParams params = (LayoutParams) numberView.getLayoutParams();
                params.width = (int) AppUtil.dpToPx(25.6f);
                numberView.setLayoutParams(params);
                numberView.setText("Ad");
                awardView.setVisibility(View.VISIBLE);
            } else {
                setPropImage(R.drawable.hint_normal);
                FrameLayout.LayoutParams params = (LayoutParams) numberView.getLayoutParams();
                params.width = (int) AppUtil.dpToPx(25.6f);
                numberView.setLayoutParams(params);
                numberView.setText("Ad");
                awardView.setVisibility(View.VISIBLE);
            }
        }
        propCount = count;
    }

    public interface AdPrepareListener {
        void onAdReady();
    }

    private boolean shouldShowAd() {
        return AdDisplay.prepareReward("reward", "bomb");
    }

    /**
     * Moves the view 15px right and back over animDuration. When it ends, shakeRepeat decides
     * whether to queue another shake after messageDelay: from 0 it queues one and becomes 1, from
     * 1 it queues one and becomes 2, and from 2 it resets to 0, so each burst is three shakes.
     */
    public void playShakeAnimation() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(this,"translationX", 0f, 15f,0f);
        animator.setDuration(animDuration);
        animator.start();
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (shakeRepeat < 2) {
                    messageSender.sendEmptyMessageDelayed(2, messageDelay);
                    shakeRepeat += 1;
                } else {
                    shakeRepeat = 0;
                }
            }
        });
    }

    /**
     * A what==2 message plays one queued shake of the current burst. A what==1 message also
     * reposts itself after messageArg, so bursts repeat until cancelPending removes it.
     */
    Handler.Callback messageCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                playShakeAnimation();
                messageSender.sendEmptyMessageDelayed(1, messageArg);
            } else if (msg.what == 2) {
                playShakeAnimation();
            }
            return true;
        }
    };

    private void cancelPending() {
        messageSender.cancel(1);
    }

    public void stopPending() {
        cancelPending();
    }

    /**
     * Unregisters both counters and resets the tool of the bound kind; bindProp must have run
     * first.
     */
    public void resetProp() {
        hintCounter.unregister();
        bombCounter.unregister();
        if (propKind == ItemType.Bomb) {
            ((BombTool) prop).reset();
        } else {
            ((HintTool) prop).reset();
        }
    }
}
