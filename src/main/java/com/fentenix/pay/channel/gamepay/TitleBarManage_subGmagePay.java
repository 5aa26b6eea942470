/*
 * Finds the title texts, the left and right images and the title bar layout inside a given view by
 * resource name, then exposes setters for them. The layout gets an empty click listener, which
 * makes it clickable, so taps on it are consumed rather than passed to views behind it.
 */
package com.fentenix.pay.channel.gamepay;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentenix.ui.resource.ResourceLookup;

public class TitleBarManage_subGmagePay {
	private TextView masterTitle, subTitle;
	private ImageView leftImage;
	private ImageView rightImage;
	private RelativeLayout titleBarLayout;

	public TitleBarManage_subGmagePay(Context context, View view) {
		// Ids are resolved by name at runtime; a name absent from the view leaves the field null,
		// and the matching setter then throws.
		masterTitle = (TextView) view.findViewById(ResourceLookup.getResourceId(context, "tv_left_title_master"));
		subTitle = (TextView) view.findViewById(ResourceLookup.getResourceId(context, "tv_left_title_sub"));
		leftImage = (ImageView) view.findViewById(ResourceLookup.getResourceId(context, "iv_left_button_back"));
		rightImage = (ImageView) view.findViewById(ResourceLookup.getResourceId(context, "iv_right_button_aipay"));
		titleBarLayout = (RelativeLayout) view.findViewById(ResourceLookup.getResourceId(context, "title_bar_layout_back"));
        titleBarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
	}

	public void setMasterTitle(int resid) {
		masterTitle.setText(resid);
	}

	public void setMasterTitle(String text) {
		masterTitle.setText(text);
	}

	public void setSubTitle(int resid) {
		subTitle.setText(resid);
	}

	public void setSubTitle(String text) {
		subTitle.setText(text);
	}

	/**
	 * flag is a View visibility constant; the drawable is set only for VISIBLE, so INVISIBLE or
	 * GONE keep the old background.
	 */
	public void setLeftImageView(int drawableResId, int flag) {
		leftImage.setVisibility(flag);
		if (flag == View.VISIBLE) {
			leftImage.setBackgroundResource(drawableResId);
		}
	}

	public void setRightImageView(int drawableResId, int flag) {
		rightImage.setVisibility(flag);
		if (flag == View.VISIBLE) {
			rightImage.setBackgroundResource(drawableResId);
		}
	}
}
