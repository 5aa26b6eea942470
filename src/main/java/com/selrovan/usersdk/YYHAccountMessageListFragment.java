/*
 * Holds a two-page inner pager of notifications (page 0) and private letters (page 1), switched by
 * a pair of radio buttons. Each has an unread dot driven by a shared-preference flag. Picking a
 * radio clears that page's flag, hides its dot, moves the pager and tells the host activity
 * through OnUnReadCallback. Paging the pager checks the matching radio, so swiping also runs that
 * path. The host must implement OnUnReadCallback, which onCreate enforces.
 */
package com.selrovan.usersdk;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

public class YYHAccountMessageListFragment extends YYHFragment implements View.OnClickListener {

	private ViewPager pager;

	private RadioButton notifyRadio;
	private RadioButton letterRadio;
	private ImageView notifyDot;
	private ImageView letterDot;

	/**
	 * Inner page to open first, taken from the arguments.
	 */
	private int fromPage;
	private int activityWidth;

	/**
	 * Passes fromPage and activityWidth through the arguments bundle; the width is handed on to
	 * both inner list fragments.
	 */
	public static YYHAccountMessageListFragment newInstance(int fromPage, int activityWidth) {
		Bundle args = new Bundle();
		args.putInt("fromPage", fromPage);
		args.putInt("activityWidth", activityWidth);

		YYHAccountMessageListFragment fragment = new YYHAccountMessageListFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		readArguments(getArguments(), savedInstanceState);
	}

	private void readArguments(Bundle arguments, Bundle defaultBundle) {
		// Throws at creation unless the host activity implements OnUnReadCallback.
		if (getUnReadCallback() == null) {
			throw new RuntimeException("Activity must be implements OnUnReadCallback");
		}

		// Without arguments the values come from savedInstanceState, and if that is also null both
		// stay 0.
		if (null == arguments) {
			if (null != defaultBundle) {
				fromPage = defaultBundle.getInt("fromPage");
				activityWidth = defaultBundle.getInt("activityWidth");
			}
		} else {
			fromPage = arguments.getInt("fromPage");
			activityWidth = arguments.getInt("activityWidth");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(ResourceUtils.getLayoutId(getActivity(), "yyh_fragment_acenter_msg"),
				container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		pager = (ViewPager) view.findViewById(ResourceUtils.getId(getActivity(), "yyh_center_msg_pagercontainer"));
		notifyRadio = (RadioButton) view.findViewById(ResourceUtils.getId(getActivity(), "yyh_center_msg_notify"));
		letterRadio = (RadioButton) view.findViewById(ResourceUtils.getId(getActivity(), "yyh_center_msg_letter"));
		RadioGroup radioGroup = (RadioGroup) view.findViewById(ResourceUtils.getId(getActivity(), "yyh_center_msg_rg"));
		ImageView deleteView = (ImageView) view.findViewById(ResourceUtils.getId(getActivity(), "yyh_center_msg_delete"));
		letterDot = (ImageView) view.findViewById(ResourceUtils.getId(getActivity(), "yyh_center_msg_letter_unread"));
		notifyDot = (ImageView) view.findViewById(ResourceUtils.getId(getActivity(), "yyh_center_msg_notify_unread"));
		deleteView.setOnClickListener(this);

		// Both dots start hidden unless their flag is set in shared preferences.
		if (SpUtils.getBoolean(getActivity(), "key_private_letter_unread", false)) {
			letterDot.setVisibility(View.VISIBLE);
		}
		if (SpUtils.getBoolean(getActivity(), "key_cp_notification_unread", false)) {
			notifyDot.setVisibility(View.VISIBLE);
		}

		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Checking a radio marks its page read: the flag is written false before the host
				// rereads it.
				if (notifyRadio.getId() == checkedId) {
					SpUtils.putBoolean(getActivity(), "key_cp_notification_unread", false);
					notifyDot.setVisibility(View.GONE);
					pager.setCurrentItem(0);
				} else if (letterRadio.getId() == checkedId) {
					SpUtils.putBoolean(getActivity(), "key_private_letter_unread", false);
					letterDot.setVisibility(View.GONE);
					pager.setCurrentItem(1);
				}
				// The host is told after the flags are written, so its refresh sees the new state.
				OnUnReadCallback callback = getUnReadCallback();
				if (callback != null) {
					callback.onUnReadCallback();
				}
			}
		});

		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Swiping to a page checks its radio, which fires the checked-change listener
				// above and marks that page read.
				selectTab(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		Fragment[] fragments = new Fragment[2];
		fragments[0] = YYHAccountCPNotifyListFragment.newInstance(activityWidth);
		fragments[1] = YYHAccountPrivateLetterListFragment.newInstance(activityWidth);

		// Both inner fragments are children of this fragment, so their lifecycle follows its own.
		pager.setAdapter(new FragmentArrayPagerAdapter(getChildFragmentManager(), fragments));
		pager.setCurrentItem(fromPage);
		// Reading getCurrentItem rather than fromPage picks the tab for the index the pager
		// actually holds.
		selectTab(pager.getCurrentItem());
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == ResourceUtils.getId(getActivity(), "yyh_center_msg_delete")) {
			GlobalUtils.showToast(mActivity, "删除");
		}
	}

	/**
	 * Index 0 checks the notify radio and 1 checks the letter radio; any other index changes
	 * nothing.
	 */
	private void selectTab(int index) {
		switch (index) {
		case 0:
			notifyRadio.setChecked(true);
			break;
		case 1:
			letterRadio.setChecked(true);
			break;
		default:
			break;
		}
	}

	/**
	 * Returns the host activity as OnUnReadCallback, or null if it is
	 * detached or does not implement it.
	 */
	private OnUnReadCallback getUnReadCallback() {
		FragmentActivity activity = getActivity();
		if (activity != null && activity instanceof OnUnReadCallback) {
			return (OnUnReadCallback) activity;
		}

		return null;
	}

	public interface OnUnReadCallback {
		void onUnReadCallback();
	}

}
