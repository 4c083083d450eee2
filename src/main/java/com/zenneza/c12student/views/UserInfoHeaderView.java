/*
 * Inflates a vertical header layout and fills it from a UserInfo: avatar image, display name, coin
 * count, two further counts, and an auth label shown only when baseid is positive; setCoinText
 * later updates just the coin text.
 */
package com.zenneza.c12student.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenneza.c12student.R;
import com.zenneza.c12student.data.UserInfo;

public class UserInfoHeaderView extends LinearLayout {
	
	public UserInfoHeaderView(Context context) {
		this(context, null);
	}

	public UserInfoHeaderView(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}

	public UserInfoHeaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView() {
		setOrientation(LinearLayout.VERTICAL);
		inflate(getContext(), R.layout.user_info_header_view, this);
	}

	public void setUserInfo(UserInfo userInfo) {
		// A null userInfo leaves every field as it was rather than clearing it.
		if (userInfo != null) {
			CustomImageView userInfoHeaderIv = (CustomImageView) findViewById(R.id.user_info_header_iv);
			userInfoHeaderIv.setImagePathAndSize(userInfo.headerUrl, CustomImageView.headerSize);
			
			TextView userInfoNameTv = (TextView) findViewById(R.id.user_info_name_tv);
			userInfoNameTv.setText(userInfo.getDisplayName());

			TextView userInfoCoinTv = (TextView) findViewById(R.id.user_info_coin_tv);
			userInfoCoinTv.setText(String.valueOf(userInfo.coin));

			TextView userInfoCard2Tv = (TextView) findViewById(R.id.user_info_card_2_tv);
			userInfoCard2Tv.setText(String.valueOf(userInfo.kmeyy));

			TextView userInfoCard3Tv = (TextView) findViewById(R.id.user_info_card_3_tv);
			userInfoCard3Tv.setText(String.valueOf(userInfo.kmsyy));

			// A baseid of zero or below hides the label with GONE, so it takes no layout space.
			findViewById(R.id.user_info_auth_tv).setVisibility(userInfo.baseid > 0? VISIBLE : GONE);
		}
	}

	public void setCoinText(int coin) {
		// The view is looked up on each call, so this works even if setUserInfo has not run first.
		TextView userInfoCoinTv = (TextView) findViewById(R.id.user_info_coin_tv);
		userInfoCoinTv.setText(String.valueOf(coin));
	}
}
