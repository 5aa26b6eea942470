/*
 * Backs a list view of NotifyMessage items shown newest first, so position 0 maps to the last list
 * element. Each row is inflated once from a layout resolved by name. Its click and long-click
 * listeners read a ViewHolder stored in the row tag, so they act on whichever item the recycled
 * row was last bound to. removeItem changes the caller's list in place and refreshes the view.
 */
package com.selrovan.usersdk;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

class NotifyAdapter extends BaseAdapter {
    interface LetterClickListener {
        void onClickNotify(int index, NotifyMessage notifyMessage);

        void onLongClickNotify(int index, NotifyMessage notifyMessage, View btn);
    }

    private List<NotifyMessage> items;
    private LetterClickListener listener;

    NotifyAdapter(List<NotifyMessage> items, LetterClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    /**
     * List.remove uses equals, which NotifyMessage does not override, so only the very instance
     * held in the list is removed.
     */
    void removeItem(NotifyMessage notifyMessage) {
        items.remove(notifyMessage);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list shows as zero rows.
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items != null ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A row is inflated and wired only once; recycled rows keep their holder and listeners.
        if (view == null) {
            ViewHolder holder = new ViewHolder();
            view = LayoutInflater.from(parent.getContext()).inflate(ResourceUtils.getLayoutId(parent.getContext(), "yyh_item_notify"), parent, false);

            holder.titleView = (TextView) view.findViewById(ResourceUtils.getId(parent.getContext(), "yyh_title"));
            holder.timeView = (TextView) view.findViewById(ResourceUtils.getId(parent.getContext(), "yyh_time"));

            view.setTag(holder);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        ViewHolder viewHolder = (ViewHolder) v.getTag();
                        listener.onClickNotify(viewHolder.position, viewHolder.item);
                    }
                }
            });

            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (listener != null) {
                        ViewHolder viewHolder = (ViewHolder) v.getTag();
                        listener.onLongClickNotify(viewHolder.position, viewHolder.item, v);
                    }
                    // Returning true consumes the long press, so the click listener does not also
                    // fire.
                    return true;
                }
            });
        }

        final ViewHolder mainHolder = (ViewHolder) view.getTag();

        // The listeners report the values bound here, so a recycled row reports its current
        // position and item.
        mainHolder.position = position;
        // Shows the list in reverse: with 5 items, position 0 shows index 4 and position 4 shows
        // index 0.
        mainHolder.item = items.get(items.size() - 1 - position);
        mainHolder.timeView.setText(mainHolder.item.time);
        // Empty or null titles get a fixed placeholder.
        if (TextUtils.isEmpty(mainHolder.item.title)) {
            mainHolder.titleView.setText("未命名标题");
        } else {
            mainHolder.titleView.setText(mainHolder.item.title);
        }

        return view;
    }

    private static class ViewHolder {
        TextView titleView;
        TextView timeView;
        int position;
        NotifyMessage item;
    }
}
