/*
 * Lists the current game's gift packs for the signed-in user and lets the user claim one and copy
 * its code. requestGiftList sends request 260 when the view is created, and the answer fills the
 * list or shows the empty text. A claim sends request 119, and pendingPosition ties its response
 * or error back to the list item. Each item's receiving flag marks a claim in flight and blocks
 * repeat taps.
 */
package com.selrovan.usersdk;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class YYHAccountGiftFragment extends YYHFragment implements GiftListAdapter.OnGiftActionListener {

	private ListView listView;
	private TextView emptyView;
	/**
	 * The ticket is read once in onCreate, and every gift request from this fragment sends it.
	 */
	private String ticket;
	private GiftListAdapter adapter;

	/**
	 * Position of the most recently started claim; handleSuccessMessage and handleErrorMessage
	 * read it when request 119 returns.
	 */
	private int pendingPosition;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Account account = AccountManager.getCurrentUser();
		ticket = account.ticket;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(ResourceUtils.getLayoutId(getActivity(), "yyh_fragment_acenter_gift"), container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		this.listView = (ListView) view.findViewById(ResourceUtils.getId(getActivity(), "yyh_lv_center_gift"));
		this.emptyView = (TextView) view.findViewById(ResourceUtils.getId(getActivity(), "yyh_empty"));
		requestGiftList();
	}

	/**
	 * Starts the gift list request, with offset 0 and page size 10.
	 */
	private void requestGiftList() {
		mHttpService.getGiftList(mHttpHandler, 260,
				ticket, mActivity.getPackageName(), 0, 10);
	}

	@Override
	protected void handleSuccessMessage(Message msg) {
		HttpManager.QueuedRequest qr = (HttpManager.QueuedRequest) msg.obj;
		switch (qr.requestId) {
		case 260:
			GiftListResponse giftPage = ResponseParser.parseGiftPage((String) qr.result);
			// An empty or size-zero page is replaced by 29 sample gifts, but only in demo apps.
			if (giftPage != null && (giftPage.list == null || giftPage.size == 0)) {
				// demo apps get sample gifts to fill the list
				if (GlobalUtils.isDemoApp(getActivity())) {
					giftPage.list = new ArrayList<GiftItem>();
					for (int i = 0; i < 29; i++) {
						giftPage.list.add(GiftItem.createSample(i));
					}
				}
			}

			// A null page, a null list or an empty list all lead to the empty text.
			if (giftPage == null || giftPage.list == null || giftPage.list.size() < 1) {
				this.emptyView.setVisibility(View.VISIBLE);
				this.emptyView.setText("暂无活动哦~");
			} else {
				adapter = new GiftListAdapter(giftPage.list, this);
				listView.setAdapter(adapter);
				emptyView.setVisibility(View.GONE);
			}
			break;
		case 119:

			// The item is found by the stored position, not from the response.
			GiftItem item = (GiftItem) adapter.getItem(pendingPosition);
			if (item != null) {
				// The in-flight flag is cleared before parsing, so the button comes back even when
				// the response can't be parsed.
				item.receiving = false;
				adapter.notifyDataSetChanged();

				AccountInfo result = ResponseParser.parseGrantResult((String)qr.result);
				if (result != null) {
					// A status of 0 means the claim was handled. A resultId of -1 is a refusal whose
					// message is carried in resultMessage.
					if (result.status == 0) {
						switch (result.resultId) {
						case -1:
							adapter.notifyDataSetChanged();
							GlobalUtils.showToast(mActivity, result.resultMessage);
							return;
						}

						// The item is updated only when the response's activity id matches its
						// gift id, and remaining is decremented locally rather than reloaded.
						if (item.giftId == result.activityId) {
							item.remaining--;
							item.code = result.code;
							item.codeId = result.codeId;
							item.hasCode = result.grantUserId;
							item.grantTime = result.grantTime;
							item.grantChannel = result.grantChannel;
							adapter.notifyDataSetChanged();
						}
					} else {
						GlobalUtils.showToast(mActivity, result.resultMessage);
					}
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void handleErrorMessage(Message msg) {
		LogUtils.e("YYHAccountGiftFragment", "handleErrorMessage...");
		switch (((HttpManager.QueuedRequest) msg.obj).requestId) {
		case 260:
			emptyView.setVisibility(View.VISIBLE);
			emptyView.setText("暂无活动哦~");
			break;
		case 119:
			GiftItem item = (GiftItem) adapter.getItem(pendingPosition);
			if (item != null) {
				item.receiving = false;
				adapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}

		// The network-error toast shows for every failed request, including ids not handled above.
		GlobalUtils.showToast(mActivity, "网络错误");
	}

	@Override
	public void onClickGiftCode(int position, GiftItem item) {
		// API 11 and later use android.content.ClipboardManager; older systems use the
		// android.text version.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			ClipboardManager clipboardManager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
			clipboardManager.setText(item.code);
		} else {
			android.text.ClipboardManager clipboardManager = (android.text.ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
			clipboardManager.setText(item.code);
		}
		GlobalUtils.showToast(getActivity(), "已复制礼包码" + item.code + "至粘贴板");
	}

	@Override
	public void onClickMainButton(int position, GiftItem item) {
		// Taps are ignored when a code is already held, the status is nonzero, none remain, or a
		// claim is already in flight.
		if (item.hasCode > 0 || item.status != 0 || item.remaining <= 0 || item.receiving)
			return;

		item.receiving = true;
		adapter.notifyDataSetChanged();
		// The position is stored before the request is sent, so it is already set when the
		// response arrives.
		pendingPosition = position;
		mHttpService.receiveGift(mHttpHandler, 119,
				ticket, mActivity.getPackageName(), item.giftId);
	}
}
