/*
 * Lists publisher notifications from MessageStore, falling back to generated samples in some
 * cases, and shows an empty text when there are none. Tapping an item opens a dialog with its
 * title and content; long-pressing opens a small popup that deletes it from the store and the
 * adapter when tapped. The width given to newInstance is used only to place that popup.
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

/**
 * 发行商通知
 */
public class YYHAccountCPNotifyListFragment extends YYHFragment implements NotifyAdapter.LetterClickListener {
	private ListView listView;
	private TextView emptyView;
	private NotifyAdapter adapter;
	private int activityWidth;

	/**
	 * activityWidth is combined with dpToPx results, so it is taken as a width in pixels.
	 */
	public static YYHAccountCPNotifyListFragment newInstance(int activityWidth) {
		Bundle args = new Bundle();
		args.putInt("activityWidth", activityWidth);

		YYHAccountCPNotifyListFragment fragment = new YYHAccountCPNotifyListFragment();
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		readWidth(getArguments(), savedInstanceState);
	}
	
	/**
	 * Arguments take precedence; the saved state is read only when there are no arguments, and
	 * with neither activityWidth stays 0.
	 */
	private void readWidth(Bundle arguments, Bundle savedInstanceState) {
		if(arguments == null) {
			if(savedInstanceState != null) {
				activityWidth = savedInstanceState.getInt("activityWidth");
			}
		} else {
			activityWidth = arguments.getInt("activityWidth");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(
				ResourceUtils.getLayoutId(getActivity(), "yyh_fragment_acenter_msg_notify"), 
				container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		emptyView = (TextView) view.findViewById(ResourceUtils.getId(getActivity(), "yyh_empty"));
		listView = (ListView) view.findViewById(ResourceUtils.getId(getActivity(), "yyh_lv_center_msg_nofity"));
		loadNotifies();
	}
	
	private void loadNotifies() {
		List<NotifyMessage> notifies = MessageStore.getInstance(mActivity).getNotifyList();
		// Samples replace a null list, or an empty one when running as the demo app; indices 0 to
		// 28 give 29 entries.
		if(notifies == null || (notifies.size() == 0 && GlobalUtils.isDemoApp(getActivity()))) {
			notifies = new ArrayList<NotifyMessage>();
			for(int i = 0; i < 29; ++i) {
				notifies.add(NotifyMessage.createSample(i));
			}
		}
		
		adapter = new NotifyAdapter(notifies, this);
		refreshList();
	}
	
	/**
	 * Exactly one of the list and the empty text is visible; the adapter is detached when there is
	 * nothing to show.
	 */
	private void refreshList() {
		if(adapter != null && adapter.getCount() > 0) {
			listView.setAdapter(adapter);
			listView.setVisibility(View.VISIBLE);
			emptyView.setText(null);
			emptyView.setVisibility(View.GONE);
		} else {
			listView.setAdapter(null);
			listView.setVisibility(View.GONE);
			emptyView.setText("暂无通知哦~");
			emptyView.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
    public void onClickNotify(int position, final NotifyMessage notifyMessage) {
		new NotificationDialog(this.mActivity, 10200)
			.setTitle(notifyMessage.title)
			.setContent(notifyMessage.content)
			.show();
	}

	@Override
	public void onLongClickNotify(int position, final NotifyMessage notifyMessage, View anchor) {
		// Fixed popup size in pixels, 100 by 40 dp.
		int width = GlobalUtils.dpToPx(mActivity, 100);
		int height = GlobalUtils.dpToPx(mActivity, 40);
		View view = LayoutInflater.from(mActivity).inflate(ResourceUtils.getLayoutId(getActivity(), "yyh_widget_popup"), null);
		final PopupWindow popupWindow = new PopupWindow(view, width, height, true);
		popupWindow.setTouchable(true);

		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteNotify(notifyMessage);
				popupWindow.dismiss();
			}
		});

		popupWindow.setBackgroundDrawable(getResources().getDrawable(ResourceUtils.getDrawableId(getActivity(), "yyh_trans_bg")));
		// Moves the popup up from the anchor's bottom edge by 35 dp plus its own height; at
		// density 3 that is -105 - 120 = -225 px.
		int offsetY = GlobalUtils.dpToPx(mActivity, -35) - height;

		// Centres the popup across the width less 30 dp; for example 1080 px at density 3 gives
		// (1080 - 90 - 300) / 2 = 345.
		int xoff = (activityWidth - GlobalUtils.dpToPx(mActivity, 30) - width) / 2;
		popupWindow.showAsDropDown(anchor, xoff, offsetY);
	}
	
	private void deleteNotify(NotifyMessage notifyMessage) {
		// n is the count the store reports as deleted; zero leaves the adapter untouched and shows
		// a failure toast.
		int n = MessageStore.getInstance(mActivity).deleteNotify(notifyMessage);
		if(n != 0) {
			GlobalUtils.showToast(mActivity, "删除成功");
			adapter.removeItem(notifyMessage);
			refreshList();
		} else {
			GlobalUtils.showToast(mActivity, "删除失败");
		}
	}

}
