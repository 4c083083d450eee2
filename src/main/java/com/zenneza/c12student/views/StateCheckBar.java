/*
 * Builds a horizontal bar of equal-width StateButtons separated by dividers, working like a tab
 * strip where a click leaves exactly one item on. addStateItem gives each button an ItemInfo
 * holding its text, id and click subscription, and only the first item added starts on. A click,
 * throttled to one per second, turns that button on and the others off, then reports the item's
 * text and id to the listener. Subscriptions are released when the bar is detached from the
 * window.
 */
package com.zenneza.c12student.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jakewharton.rxbinding.view.RxView;
import com.zenneza.c12student.R;
import com.zenneza.c12student.tools.ViewTools;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import rx.Subscription;
import rx.functions.Action1;

public class StateCheckBar extends LinearLayout {
    public interface OnStateCheckBarChangedListener {
        void onStateCheckBarChanged(String text, int id);
    }

    private final ArrayList<StateButton> mItemViews = new ArrayList<StateButton>();
    private OnStateCheckBarChangedListener mChangedListener = null;

    public StateCheckBar(Context context) {
        this(context, null);
    }

    public StateCheckBar(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public StateCheckBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        this.setOrientation(LinearLayout.HORIZONTAL);
        this.setGravity(Gravity.CENTER_VERTICAL);
    }

    /**
     * Attached to each button as its object, so a click can report text and id, and the
     * subscription can be ended on detach.
     */
    public static class ItemInfo {
        public String text;
        public int id;
        public Subscription subscription;
    }

    /**
     * Updates the first item with a matching id, changing ItemInfo too so the listener reports the
     * new text; an unknown id does nothing.
     */
    public void setStateItemText(String text, int id) {
        for (StateButton stateButton : mItemViews) {
            ItemInfo itemInfo = (ItemInfo)stateButton.getObject();
            if (itemInfo.id == id) {
                itemInfo.text = text;
                stateButton.setText(text);
                break;
            }
        }
    }

    public void addStateItem(String text, int id) {
        // A divider goes before every item except the first, so dividers only sit between items.
        if (mItemViews.size() > 0) {
            addDivider();
        }
        final ItemInfo itemInfo = new ItemInfo();
        itemInfo.text = text;
        itemInfo.id = id;
        final StateButton button = new StateButton(getContext());
        // Only the first item starts on; every later item runs the off animation as it is created.
        button.setState(mItemViews.isEmpty());
        button.setText(text);
        button.setObject(itemInfo);

        // throttleFirst drops clicks within 1000 ms of one it let through, e.g. two taps 300 ms
        // apart produce one callback.
        itemInfo.subscription = RxView.clicks(button)
                .throttleFirst(1000L, TimeUnit.MILLISECONDS)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        clickedStateButton(button);
                    }
                });

        // The view returned by ViewTools.buildMaterialRippleLayout, not the button itself, is
        // added to the bar and receives the layout weight.
        View itemView = ViewTools.buildMaterialRippleLayout(button);
        mItemViews.add(button);
        // Width 0 with weight 1 shares the space equally among items, while dividers keep their
        // fixed width.
        LinearLayout.LayoutParams layoutParams = new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 1;
        addView(itemView, layoutParams);
    }

    private void addDivider() {
        View divider = new View(getContext());
        LayoutParams layoutParams = new LayoutParams(getResources().getDimensionPixelSize(R.dimen.divider_height),
                ViewGroup.LayoutParams.MATCH_PARENT);
        int margin = getResources().getDimensionPixelSize(R.dimen.dp10);
        layoutParams.topMargin = margin;
        layoutParams.bottomMargin = margin;
        divider.setBackgroundColor(getResources().getColor(R.color.color_dividers));
        addView(divider, layoutParams);
    }

    private void clickedStateButton(StateButton checkedButton) {
        if (checkedButton != null) {
            // Clicking the item that is already on still runs its animation again and notifies the
            // listener.
            checkedButton.setState(true);
            for (StateButton stateButton : mItemViews) {
                if (stateButton != checkedButton && stateButton.isStateOn()) {
                    stateButton.setState(false);
                }
            }

            if (mChangedListener != null) {
                ItemInfo itemInfo = (ItemInfo)(checkedButton.getObject());
                mChangedListener.onStateCheckBarChanged(itemInfo.text, itemInfo.id);
            }
        }
    }

    /**
     * Turns every item off with animation and does not notify the listener.
     */
    public void clearState() {
        for (StateButton stateButton : mItemViews) {
            stateButton.setState(false);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Subscriptions are only created in addStateItem, so once ended here, existing items stop
        // reporting clicks even if the bar is attached again.
        for (StateButton stateButton : mItemViews) {
            ItemInfo itemInfo = (ItemInfo)stateButton.getObject();
            itemInfo.subscription.unsubscribe();
        }
        super.onDetachedFromWindow();
    }

    public void setOnStateCheckBarChangedListener(OnStateCheckBarChangedListener listener) {
        mChangedListener = listener;
    }
}
