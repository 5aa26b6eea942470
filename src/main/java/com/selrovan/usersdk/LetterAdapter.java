/*
 * Shows the given letters in reverse order: position p maps to index size-1-p in both getItem and
 * getView. Each row's holder is refreshed on every bind with its current position and letter. The
 * click and long-click listeners, set once per inflated row, read that holder, so they report what
 * the row shows now. Titles fall back to 未命名标题, and any letter whose isRead is not 1 has a bold
 * title.
 */
package com.selrovan.usersdk;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Private letters newest first, in the rows of the notification list; unread titles are bold.
 */
class LetterAdapter extends BaseAdapter {
    interface LetterClickListener {
        void onClickPrivateLetter(int index, PrivateLetter letter);

        void onLongClickPrivateLetter(int index, PrivateLetter letter, View view);
    }

    private List<PrivateLetter> letters;
    private LetterClickListener listener;

    /**
     * The list is kept, not copied, so removeLetter also removes the letter from the caller's
     * list.
     */
    LetterAdapter(List<PrivateLetter> letters, LetterClickListener listener) {
        this.letters = letters;
        this.listener = listener;
    }

    void removeLetter(PrivateLetter letter) {
        // PrivateLetter does not override equals, so removal needs the same instance the list
        // holds.
        letters.remove(letter);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list gives no rows.
        return letters != null ? letters.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // For example, with 5 letters position 0 returns index 4, the last in the list.
        return letters != null ? letters.get(letters.size() - 1 - position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, not the letter's index in the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Listeners are attached only when a row is inflated; a recycled row keeps them and reads
        // its current letter from the tag.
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
                        listener.onClickPrivateLetter(viewHolder.position, viewHolder.letter);
                    }
                }
            });

            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (listener != null) {
                        ViewHolder viewHolder = (ViewHolder) v.getTag();
                        listener.onLongClickPrivateLetter(viewHolder.position, viewHolder.letter, v);
                    }
                    // Returning true consumes the long press, so no plain click follows it.
                    return true;
                }
            });
        }

        ViewHolder holder = (ViewHolder) view.getTag();
        // Position and letter are rewritten on every bind because a recycled row may have shown
        // another letter.
        holder.position = position;
        // This uses the same reversed index as getItem; a null list never gets here, because
        // getCount then reports no rows.
        holder.letter = letters.get(letters.size() - 1 - position);
        holder.timeView.setText(holder.letter.time);
        holder.titleView.setText(TextUtils.isEmpty(holder.letter.title) ? "未命名标题" : holder.letter.title);
        // An isRead of 1 gives normal weight; any other value, such as 0, gives bold.
        holder.titleView.setTypeface(null, holder.letter.isRead == 1 ? Typeface.NORMAL : Typeface.BOLD);

        return view;
    }

    private static class ViewHolder {
        TextView titleView;
        TextView timeView;
        int position;
        PrivateLetter letter;
    }
}
