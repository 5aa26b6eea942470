/*
 * A drop-down list in a PopupWindow that is built once in the constructor. initData then supplies
 * the items and the tap listener, and show and dismiss open and close the same window, which can
 * be reused.
 */
package com.fentenix.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.fentenix.ui.adapter.TextItemAdapter;
import com.fentenix.ui.resource.ResourceLookup;

import java.util.List;

/**
 * A drop-down menu of text items under a view; a tap outside it closes it.
 */
public class ListActionWidget {

	private static final int MENU_WIDTH_DP = 160;

	private final Context context;
	private final ListView listView;
	private final PopupWindow popupWindow;

	public ListActionWidget(Context context) {
		this.context = context;
		listView = new ListView(context);
		listView.setBackgroundColor(context.getResources().getColor(ResourceLookup.getColorId(context, "ipay_color_value_1")));
		// The width is converted from dp to pixels: at density 2.0, 160 dp gives 320 px.
		int width = (int) (MENU_WIDTH_DP * context.getResources().getDisplayMetrics().density);
		popupWindow = new PopupWindow(listView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// With a background set and outside touches enabled, a tap outside the window dismisses
		// it.
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setOutsideTouchable(true);
	}

	/**
	 * Replaces the adapter and listener each time, so it can be called again to change the items.
	 */
	public void initData(List items, AdapterView.OnItemClickListener listener) {
		listView.setAdapter(new TextItemAdapter(context, items));
		listView.setOnItemClickListener(listener);
	}

	/**
	 * The window opens below the anchor's bottom edge, aligned with its left edge, lowered by
	 * yOffset pixels.
	 */
	public void show(View anchor, int yOffset) {
		popupWindow.showAsDropDown(anchor, 0, yOffset);
	}

	public void dismiss() {
		popupWindow.dismiss();
	}
}
