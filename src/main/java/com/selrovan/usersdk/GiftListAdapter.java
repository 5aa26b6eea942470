/*
 * Fills a ListView with gift rows. getView inflates a row layout only when no recycled view is
 * offered, keeps a GiftViewHolder in the view's tag, and rebinds that holder to the current row on
 * every call. The holder looks up its widgets by resource name through ResourceUtils once per
 * inflated view. refreshState then picks the button label, colours, date line, remaining count and
 * code area from the gift's displayType, status, hasCode, remaining and receiving fields. Clicks
 * on the copy area and on the main button go to the OnGiftActionListener, with the row the holder
 * was last bound to.
 */
package com.selrovan.usersdk;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

class GiftListAdapter extends BaseAdapter {
    /**
     * When this list is null, getCount returns 0 and getItem returns null.
     */
    private List<GiftItem> gifts;
    private OnGiftActionListener listener;

    GiftListAdapter(List<GiftItem> items, OnGiftActionListener listener) {
        this.gifts = items;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return gifts != null ? gifts.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return gifts != null ? gifts.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Row positions double as ids, so an item's id changes when the list order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        GiftViewHolder holder;
        // Only a fresh inflate gets a new holder. A recycled view reuses the holder already in its
        // tag, so the widget lookups in bindViews run once per row view, not once per bind.
        if (convertView == null) {
            holder = new GiftViewHolder();
            // Passing false for attachToRoot applies the parent's layout params without adding the
            // view to the parent; the ListView adds it itself.
            view = LayoutInflater.from(parent.getContext()).inflate(
                    ResourceUtils.getLayoutId(parent.getContext(), "yyh_item_gift"), parent, false);
            // The tag is set before the views are bound, so the cast below reads back the same
            // holder for both new and recycled views.
            view.setTag(holder);
            holder.bindViews(view, listener);
        }
        holder = (GiftViewHolder) view.getTag();
        // Rebinding on every call is what updates a recycled row. Without it, the row would keep
        // showing the previous item's text and state.
        holder.bind(position, gifts.get(position));
        return view;
    }

    private static class GiftViewHolder {
        /**
         * Each holder has its own formatter, which renders timestamps as year-month-day
         * hours:minutes in the default time zone.
         */
        @SuppressLint("SimpleDateFormat")
        private SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm");
        LinearLayout itemLayout;
        RelativeLayout contentLayout;
        TextView titleView;
        TextView contentView;
        RelativeLayout codeLayout;
        Button actionButton;
        TextView remainingView;
        TextView deadTimeView;
        TextView codeView;
        LinearLayout copyLayout;
        GiftItem gift;
        int position;

        /**
         * Runs once per inflated view. The click listeners read the holder's position and gift
         * fields only at click time, so a recycled row reports the item it shows now, not the item
         * it was created for.
         */
        private void bindViews(View view,
                               final OnGiftActionListener listener) {
            itemLayout = (LinearLayout) view.findViewById(ResourceUtils.getId(
                    view.getContext(), "yyh_active_item_lay"));
            contentLayout = (RelativeLayout) view.findViewById(ResourceUtils
                    .getId(view.getContext(), "yyh_active_content_lay"));
            titleView = (TextView) view.findViewById(ResourceUtils.getId(
                    view.getContext(), "yyh_active_title"));
            contentView = (TextView) view.findViewById(ResourceUtils.getId(
                    view.getContext(), "yyh_active_content"));
            codeLayout = (RelativeLayout) view.findViewById(ResourceUtils
                    .getId(view.getContext(), "yyh_active_code_lay"));
            actionButton = (Button) view.findViewById(ResourceUtils.getId(
                    view.getContext(), "yyh_active_btn"));
            remainingView = (TextView) view.findViewById(ResourceUtils.getId(
                    view.getContext(), "yyh_active_last_num"));
            deadTimeView = (TextView) view.findViewById(ResourceUtils.getId(
                    view.getContext(), "yyh_active_dead_time"));
            codeView = (TextView) view.findViewById(ResourceUtils.getId(
                    view.getContext(), "yyh_active_code"));
            copyLayout = (LinearLayout) view.findViewById(ResourceUtils.getId(
                    view.getContext(), "yyh_active_copy"));
            copyLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // With a null listener a click does nothing, and the same holds for the main
                    // button below.
                    if (listener != null)
                        listener.onClickGiftCode(position, gift);
                }
            });
            actionButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onClickMainButton(position, gift);
                }
            });
        }

        /**
         * Must run before refreshState and before any click is handled, since both read the gift
         * and position stored here.
         */
        private void bind(int pos, GiftItem item) {
            this.position = pos;
            this.gift = item;
            titleView.setText(item.title);
            contentView.setText(item.content);
            // Any positive status, which means sold out, gets the used background; -1, 0 and every
            // other value get the unused one.
            int bgId = ResourceUtils.getDrawableId(itemLayout.getContext(),
                    item.status > 0 ? "yyh_active_item_used_bg"
                            : "yyh_active_item_unuse_bg");
            itemLayout.setBackgroundResource(bgId);
            refreshState();
        }

        /**
         * Within a shown code area, each branch sets the button's text, colour and background and
         * the visibility of the date, count and copy views. This matters because a recycled holder
         * still carries the settings of the row it showed before.
         */
        private void refreshState() {
            if (gift.displayType != 1) {
                // Only displayType 1 shows the code area; while it is hidden, its child views keep
                // whatever state an earlier bind left in them.
                codeLayout.setVisibility(View.GONE);
            } else {
                codeLayout.setVisibility(View.VISIBLE);
                if (gift.status == -1) {// 尚未开始
                    actionButton.setText("未开始");
                    actionButton.setTextColor(ResourceUtils.getColor(
                            actionButton.getContext(), "yyh_gray_dark"));
                    actionButton.setBackgroundColor(Color.parseColor("#00000000"));
                    deadTimeView.setVisibility(View.VISIBLE);
                    // Rows that have not started show the start time; every other branch shows
                    // endTime as the end of validity.
                    deadTimeView.setText(String.format("活动开始时间：%s",
                            dateFormat.format(new Date(gift.startTime))));
                    remainingView.setVisibility(View.VISIBLE);
                    remainingView.setText("活动未开始");
                    copyLayout.setVisibility(View.GONE);
                } else if (gift.status > 0) {// 已抢光
                    actionButton.setText("已抢光");
                    actionButton.setTextColor(ResourceUtils.getColor(
                            actionButton.getContext(), "yyh_gray_dark"));
                    actionButton.setBackgroundColor(Color.parseColor("#00000000"));
                    deadTimeView.setVisibility(View.VISIBLE);
                    deadTimeView.setText(String.format("有效时间至：%s",
                            dateFormat.format(new Date(gift.endTime))));
                    remainingView.setVisibility(View.VISIBLE);
                    remainingView.setText("剩余数量：0");
                    if (gift.hasCode > 0) { // 有码
                        copyLayout.setVisibility(View.VISIBLE);
                        codeView.setText(gift.code);
                    } else {
                        copyLayout.setVisibility(View.GONE);
                    }
                } else {
                    // Reached for status 0 and for values below -1. A positive hasCode is taken to
                    // mean the gift was already claimed, so the code and copy area appear whatever
                    // remaining holds; createSample(4), with status 0 and hasCode 1, lands here.
                    if (gift.hasCode > 0) { // 已领取
                        actionButton.setText("已领取");
                        actionButton.setTextColor(ResourceUtils.getColor(
                                actionButton.getContext(), "yyh_gray_dark"));
                        actionButton.setBackgroundColor(Color.parseColor("#00000000"));
                        deadTimeView.setVisibility(View.VISIBLE);
                        deadTimeView.setText(String.format(Locale.US,
                                "有效时间至：%s",
                                dateFormat.format(new Date(gift.endTime))));
                        remainingView.setVisibility(View.VISIBLE);
                        remainingView.setText(String.format(Locale.US,
                                "剩余数量：%d", gift.remaining));
                        copyLayout.setVisibility(View.VISIBLE);
                        codeView.setText(gift.code);
                    } else { // 未抢
                        // With no code and a remaining count of 0 or less, the row shows the
                        // sold-out state even though status is 0.
                        if (gift.remaining <= 0) { // 已抢光
                            actionButton.setText("已抢光");
                            actionButton.setTextColor(ResourceUtils.getColor(
                                    actionButton.getContext(), "yyh_gray_dark"));
                            actionButton.setBackgroundColor(Color
                                    .parseColor("#00000000"));
                            deadTimeView.setVisibility(View.VISIBLE);
                            deadTimeView.setText(String.format("有效时间至：%s",
                                    dateFormat.format(new Date(gift.endTime))));
                            remainingView.setVisibility(View.VISIBLE);
                            remainingView.setText("剩余数量：0");
                            copyLayout.setVisibility(View.GONE);
                        } else { // 领取中或可领取
                            // This adapter never writes receiving. The greyed in-progress look
                            // stays until that flag changes and the row is bound again.
                            if (gift.receiving) {
                                actionButton.setText("领取中...");
                                actionButton.setTextColor(ResourceUtils
                                        .getColor(actionButton.getContext(),
                                                "yyh_gray_dark"));
                                // This disabled state uses a drawable background, whereas the
                                // other greyed states set a plain background colour.
                                actionButton.setBackgroundResource(ResourceUtils
                                        .getDrawableId(actionButton.getContext(), "yyh_click_grey"));
                            } else {
                                actionButton.setText("领取");
                                actionButton
                                        .setBackgroundResource(ResourceUtils
                                                .getDrawableId(
                                                        actionButton.getContext(),
                                                        "yyh_corner_blue_3_bg"));
                                actionButton
                                        .setTextColor(ResourceUtils.getColor(
                                                actionButton.getContext(),
                                                "yyh_white"));
                            }
                            deadTimeView.setVisibility(View.VISIBLE);
                            deadTimeView.setText(String.format("有效时间至：%s",
                                    dateFormat.format(new Date(gift.endTime))));
                            remainingView.setVisibility(View.VISIBLE);
                            remainingView.setText(String.format(Locale.US,
                                    "剩余数量：%d", gift.remaining));
                            copyLayout.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    }

    /**
     * Both callbacks receive the row position and the GiftItem that the clicked row was last bound
     * to; neither is called when the adapter was built with a null listener.
     */
    interface OnGiftActionListener {

        void onClickGiftCode(int position, GiftItem item);

        void onClickMainButton(int position, GiftItem item);
    }

}
