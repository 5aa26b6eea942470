/*
 * Wraps a GridView of yuan amounts for SelectAmountActivity. initLayout places the grid inside a
 * vertical LinearLayout, the inner adapter draws one cell per amount, and a tap stores selectPos
 * and selectedAmount before calling the activity back. The adapter shares that selection state:
 * getView highlights the cell at selectPos and copies its amount into selectedAmount, so the first
 * cell counts as chosen until a tap. Position -1, set by the activity while text is typed, leaves
 * all cells plain. setDataList and getImageAdapter rely on the adapter that initLayout creates.
 */
package com.fentenix.ui.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentenix.ui.resource.ResourceLookup;

import java.util.List;

/**
 * @Description: (面额选择对应的GridView封装)
 * 
 */

public class SelectAmountGridView implements AdapterView.OnItemClickListener {

	MyGridView gridView;
	ImageAdapter adapter;
	/**
	 * 面额数据源
	 */
	List amountList;

	/**
	 * Starts at 0, so the first amount is selected; -1 means no cell is chosen.
	 */
	private int selectPos = 0;
	/**
	 * Stays zero until a tap or the drawing of the selected cell sets it; until then
	 * getSelectedAmount falls back to the first amount.
	 */
	private int selectedAmount = 0;
	LayoutInflater inflater = null;
	private Context context;

	SelectAmountActivity.onCallBackGridView callback;

	public SelectAmountGridView(Context context, List amountList,SelectAmountActivity.onCallBackGridView cb) {
		this.context = context;
		this.amountList = amountList;
		callback = cb;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * The activity passes 5 columns in landscape and 3 otherwise; the spacing is a fixed 20
	 * pixels.
	 */
	public LinearLayout initLayout(int numColunms) {
		LinearLayout gridLayout = new LinearLayout(context);
		gridLayout.setOrientation(LinearLayout.VERTICAL);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		gridLayout.setLayoutParams(params);

		gridView = new MyGridView(context, null);
		gridView.setBackgroundResource(ResourceLookup.getColorId(context,
				"transparent_all"));
		gridView.setNumColumns(numColunms);
		gridView.setHorizontalSpacing(20);
		gridView.setVerticalSpacing(20);
		gridView.setGravity(Gravity.CENTER);
		// A transparent selector hides the platform's press highlight, so the adapter's colors are
		// the only sign of selection.
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

		adapter = new ImageAdapter(context);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		// Wrap-content height, together with MyGridView's measuring, lets every row show inside
		// the scrolling parent.
		gridLayout.addView(gridView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return gridLayout;
	}

    public ImageAdapter getImageAdapter(){
        return adapter;
    }

    public MyGridView getGridView() {
        return gridView;
    }

    /**
     * A null list keeps the current data; otherwise the same adapter redraws from the new list.
     */
    public void setDataList(List list) {
        if (list != null) {
            amountList = list;
            adapter.notifyDataSetChanged();
        }
    }

    public List getListBeans(){
        return amountList;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // State is stored before the callback, so the activity reads the tapped amount through
        // getSelectedAmount.
        selectPos = position;
        selectedAmount = (Integer) amountList.get(position);
        callback.oncallBack(position);

    }

    public int getSelectedAmount() {
        // Expects a non-empty list; when nothing has been stored yet, the first amount is returned
        // and remembered.
        if (selectedAmount <= 0)
            selectedAmount = (Integer) amountList.get(0);
        return selectedAmount;
    }

    /**
     * getter setter
     */
    public int getSelectPos() {
        return selectPos;
    }

    public void setSelectPos(int pos) {
        selectPos = pos;
    }

    public void setSelectAmount(int amount) {
        selectedAmount = amount;
    }

    public class ImageAdapter extends BaseAdapter {
        private Context context;

        public ImageAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // One cell per amount. getItem and getItemId are not needed, because clicks read
            // amountList directly.
            return amountList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Each new cell is tagged with a ViewHolder, so recycled views skip the id lookups.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(ResourceLookup.getLayoutId(this.context,
                        "ipay_ui_select_amount_item"), parent, false);
                holder.lineView = (RelativeLayout) convertView.findViewById(ResourceLookup.getId(this.context,
                        "line_select_amount"));
                holder.amountText = (TextView) convertView.findViewById(ResourceLookup.getId(this.context,
                        "tv_select_amount"));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Integer amount = (Integer) amountList.get(position);
            // Drawing the selected cell also updates selectedAmount, which is how position 0
            // becomes the default amount.
            if (position == selectPos) {
                setSelectAmount(amount);
                holder.amountText.setBackgroundColor((this.context
                        .getResources().getColor(ResourceLookup.getColorId(
                                this.context, "ipay_color_value_7"))));
                holder.amountText.setTextColor(this.context.getResources()
                        .getColor(ResourceLookup.getColorId(this.context,
                                "ipay_color_value_1")));
                holder.lineView.setVisibility(View.INVISIBLE);
            } else {
                holder.amountText.setBackgroundColor((this.context
                        .getResources().getColor(ResourceLookup.getColorId(
                                this.context, "ipay_color_value_2"))));
                holder.amountText.setTextColor(this.context.getResources()
                        .getColor(ResourceLookup.getColorId(this.context,
                                "ipay_color_value_6")));
                holder.lineView.setVisibility(View.INVISIBLE);
            }
            holder.amountText.setText(amount + "元");
            return convertView;
        }
    }

	public class MyGridView extends GridView {

		public MyGridView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// 展开全部高度，便于嵌套在ScrollView中
			int expandSpec = View.MeasureSpec.makeMeasureSpec(
					Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
			super.onMeasure(widthMeasureSpec, expandSpec);
		}
	}

    private final class ViewHolder {
        RelativeLayout lineView;
        TextView amountText;

    }
}
