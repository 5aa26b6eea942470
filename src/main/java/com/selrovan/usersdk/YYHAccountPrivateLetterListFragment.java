/*
 * Shows the private letters stored on the device in a list, or an empty text when there are none.
 * A tap marks a letter read in the adapter and in MessageStore, then opens it in a
 * NotificationDialog. A long press opens a small popup above the row, and tapping the popup
 * deletes the letter from the store and the adapter. refreshList switches between the list and the
 * empty text after loading and after each delete.
 */
package com.selrovan.usersdk;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class YYHAccountPrivateLetterListFragment extends YYHFragment implements LetterAdapter.LetterClickListener {

	private ListView listView;
	private TextView emptyView;
	private LetterAdapter adapter;
	/**
	 * Used only to place the long-press popup horizontally.
	 */
	private int activityWidth;

	public static YYHAccountPrivateLetterListFragment newInstance(int activityWidth) {
		Bundle args = new Bundle();
		args.putInt("activityWidth", activityWidth);

		YYHAccountPrivateLetterListFragment fragment = new YYHAccountPrivateLetterListFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		readArguments(getArguments(), savedInstanceState);
	}

	/**
	 * Takes activityWidth from the arguments, or from savedInstanceState when there are none; if
	 * both are null it stays 0.
	 */
	private void readArguments(Bundle arguments, Bundle defaultBundle) {

		if (null == arguments) {
			if (null != defaultBundle) {
				this.activityWidth = defaultBundle.getInt("activityWidth");
			}
		} else {
			this.activityWidth = arguments.getInt("activityWidth");
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(
				ResourceUtils.getLayoutId(getActivity(), "yyh_fragment_acenter_msg_notify"), container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		this.listView = (ListView) view.findViewById(ResourceUtils.getId(getActivity(), "yyh_lv_center_msg_nofity"));
		this.emptyView = (TextView) view.findViewById(ResourceUtils.getId(getActivity(), "yyh_empty"));
		loadLetters();
	}

	/**
	 * Loads letters from the local store. A null list, or an empty list in
	 * a demo app, is replaced by 29 demo letters.
	 */
	private void loadLetters() {
		List letters = MessageStore.getInstance(mActivity).getLetterList();
		if (letters == null || (letters.size() == 0 && GlobalUtils.isDemoApp(getActivity()))) {
			letters = new ArrayList<PrivateLetter>();
			for (int i = 0; i < 29; i++) {
				letters.add(PrivateLetter.createDemoLetter(i));
			}
		}

		this.adapter = new LetterAdapter(letters, this);
		refreshList();
	}

	private void refreshList() {
		// A missing or empty adapter removes the adapter from the list, hides the list and shows
		// the empty text; otherwise it does the reverse.
		if (adapter == null || adapter.getCount() <= 0) {
			this.listView.setAdapter(null);
			listView.setVisibility(View.GONE);
			this.emptyView.setText("暂无私信哦~");
			emptyView.setVisibility(View.VISIBLE);
		} else {
			this.listView.setAdapter(adapter);
			listView.setVisibility(View.VISIBLE);
			this.emptyView.setText(null);
			emptyView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClickPrivateLetter(int position, final PrivateLetter letter) {
		// A letter is marked read in memory and in the store only on its first open; the dialog
		// opens every time.
		if (letter.isRead != 1) {
			letter.isRead = 1;
			adapter.notifyDataSetChanged();

			MessageStore.getInstance(mActivity).markLetterRead(letter);
		}

		new NotificationDialog(mActivity, 10200).setTitle(letter.title)
				.setLink(letter.link).setContent(letter.content).show();
	}

	@Override
	public void onLongClickPrivateLetter(int position, final PrivateLetter letter, View view) {
		final int width = GlobalUtils.dpToPx(mActivity, 100);
		final int height = GlobalUtils.dpToPx(mActivity, 40);
		final View contentView = LayoutInflater.from(mActivity).inflate(
				ResourceUtils.getLayoutId(getActivity(), "yyh_widget_popup"), null);
		// The popup is created focusable, so it takes input until it is dismissed.
		final PopupWindow popupWindow = new PopupWindow(contentView, width, height, true);
		popupWindow.setTouchable(true);
		contentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteLetter(letter);
				popupWindow.dismiss();
			}
		});
		popupWindow.setBackgroundDrawable(getResources().getDrawable(
				ResourceUtils.getDrawableId(getActivity(), "yyh_trans_bg")));

		// The popup moves up by 35dp plus its own height from the drop-down spot below the row;
		// e.g. at density 2, -70 - 80 = -150px.
		int yOffset = GlobalUtils.dpToPx(mActivity, -35) - height;
		// Centers the popup within activityWidth less 30dp; e.g. width 900 at density 2 gives (900
		// - 60 - 200) / 2 = 320px.
		int xOffset = (activityWidth - GlobalUtils.dpToPx(mActivity, 30) - width) / 2;

		popupWindow.showAsDropDown(view, xOffset, yOffset);
	}

	private void deleteLetter(PrivateLetter letter) {
		int result = MessageStore.getInstance(mActivity).deleteLetter(letter);
		// Any nonzero result from the store counts as a successful delete.
		if (result != 0) {
			GlobalUtils.showToast(mActivity, "删除成功");
			adapter.removeLetter(letter);
			// Refreshing after removal switches to the empty text once the last letter is gone.
			refreshList();
		} else {
			GlobalUtils.showToast(mActivity, "删除失败");
		}
	}

}
