/*
 * Shows a fading overlay of six teacher filter options, each a clickable row paired with a radio
 * button, and reports the chosen option index (0 to 5) to an OnDataClickListener. Row clicks
 * arrive through RxViewClickHolder in onRxViewClick. That method either checks the matching radio
 * button or, if it is already checked, closes the panel and reports directly. Checking a button
 * fires the shared checked-change listener, which keeps exactly one button checked, hides the
 * panel and reports the button's tag. Hiding is animated: setVisibility(GONE) only starts a fade,
 * and the real GONE state is applied when the fade ends.
 */
package com.zenneza.c12student.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.rey.material.widget.RadioButton;
import com.zenneza.c12student.R;
import com.zenneza.c12student.rx.RxViewClickHolder;

public class TeacherPanel extends RelativeLayout implements RxViewClickHolder.OnRxViewClickListener {

	/**
	 * The index in this array is the option type passed to listeners, so its order must match the
	 * switch in onRxViewClick.
	 */
	private RadioButton[] mRadioButtons = new RadioButton[6];

	public TeacherPanel(Context context) {
		this(context, null);
	}

	public TeacherPanel(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}

	public TeacherPanel(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context, attrs);
	}

	private void initView(Context context, AttributeSet attrs) {
		inflate(context, R.layout.teacher_panel, this);
		setBackgroundColor(getResources().getColor(R.color.layer_gray));
		// Makes the panel consume taps on its background so they do not reach views behind the
		// overlay.
		setClickable(true);

		// mRxViewClickHolder is declared further down, but field initializers run before this
		// constructor body, so it already exists here.
		mRxViewClickHolder.addRxViewClick(findViewById(R.id.teacher_all));
		mRxViewClickHolder.addRxViewClick(findViewById(R.id.teacher_favorite));
		mRxViewClickHolder.addRxViewClick(findViewById(R.id.teacher_near));
		mRxViewClickHolder.addRxViewClick(findViewById(R.id.teacher_star_3));
		mRxViewClickHolder.addRxViewClick(findViewById(R.id.teacher_star_4));
		mRxViewClickHolder.addRxViewClick(findViewById(R.id.teacher_star_5));

		mRadioButtons[0] = (RadioButton) findViewById(R.id.teacher_all_rb);
		mRadioButtons[1] = (RadioButton) findViewById(R.id.teacher_favorite_rb);
		mRadioButtons[2] = (RadioButton) findViewById(R.id.teacher_near_rb);
		mRadioButtons[3] = (RadioButton) findViewById(R.id.teacher_star_3_rb);
		mRadioButtons[4] = (RadioButton) findViewById(R.id.teacher_star_4_rb);
		mRadioButtons[5] = (RadioButton) findViewById(R.id.teacher_star_5_rb);

		CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					for (int i = 0; i < mRadioButtons.length; i++) {
						// Unchecking the other buttons fires this listener again with isChecked
						// false, which the outer if ignores.
						mRadioButtons[i].setChecked(mRadioButtons[i] == buttonView);
					}
					TeacherPanel.this.setVisibility(View.GONE);
					if (mOnDataClickListener != null) {
						// The tag is the array index set in the loop below, so the star 4 button
						// reports 4.
						int type = (int) buttonView.getTag();
						mOnDataClickListener.onDataClick(TeacherPanel.this, type);
					}
				}
			}
		};

		for (int i = 0; i < mRadioButtons.length; i++) {
			mRadioButtons[i].setOnCheckedChangeListener(listener);
			mRadioButtons[i].setTag(i);
		}
	}

	private OnDataClickListener mOnDataClickListener = null;
	//要点击时间,必须调用这个方法
	public void setOnDataClickListener(OnDataClickListener onDataClickListener) {
		mOnDataClickListener = onDataClickListener;
	}

	@Override
	public void setVisibility(int visibility) {
		// GONE is deferred: the fade-out runs first and its end callback calls
		// super.setVisibility, so the view stays on screen for the 400 ms.
		if (visibility == View.GONE) {
			hideAnim();
		} else {
			if (visibility == View.VISIBLE) {
				showAnim();
			}
			super.setVisibility(visibility);
		}
	}

	private void showAnim() {
		Animation animation = new AlphaAnimation(0.2f, 1.0f);
		animation.setDuration(400);
		this.startAnimation(animation);
	}

	public void hideAnim() {
		Animation animation = new AlphaAnimation(1.0f, 0.0f);
		animation.setDuration(400);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Calls the superclass directly, because going through the override would start
				// another fade-out instead of hiding the view.
				TeacherPanel.super.setVisibility(View.GONE);
			}
		});
		this.startAnimation(animation);
	}
	
	
	private final RxViewClickHolder mRxViewClickHolder = new RxViewClickHolder(this);

	@Override
	public void onRxViewClick(View view) {
		int type = 0;
		switch (view.getId()) {
		case R.id.teacher_all:
			type = 0;
			break;
		case R.id.teacher_favorite:
			type = 1;
			break;
		case R.id.teacher_near:
			type = 2;
			break;
		case R.id.teacher_star_3:
			type = 3;
			break;
		case R.id.teacher_star_4:
			type = 4;
			break;
		case R.id.teacher_star_5:
			type = 5;
			break;
		}

		// Re-selecting the current option only closes the panel and reports it again
		if (mRadioButtons[type].isChecked()) {
			setVisibility(View.GONE);
			if (mOnDataClickListener != null) {
				mOnDataClickListener.onDataClick(this, type);
			}
		} else {
			// Checking the button triggers the checked-change listener, which hides the panel and
			// reports the type.
			mRadioButtons[type].setChecked(true);
		}

	}
}
