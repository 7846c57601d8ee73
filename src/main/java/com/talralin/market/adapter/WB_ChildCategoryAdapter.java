/*
 * Binds a list of ChildCategoryModel entries to list rows, each showing one name in a TextView.
 * The row whose position equals choiceIndex gets the category_item_bg drawable and every other row
 * is white. setChoiceIndex and cleanChoiceIndex only change the field, so the highlight moves when
 * the list view next calls getView, for example after update swaps the list and calls
 * notifyDataSetChanged.
 */
package com.talralin.market.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talralin.market.R;
import com.talralin.market.application.MyApplication;
import com.talralin.market.model.ChildCategoryModel;

import java.util.ArrayList;

public class WB_ChildCategoryAdapter extends BaseAdapter
{
    private Context mCtx;
    private ArrayList<ChildCategoryModel> mCategoryList;
    private int mCurrentSelectedIndex;
    private int mPreviousSelectedIndex;
    private ChildCategoryItemClickListener mItemClickListener;

    /**
     * Row to highlight. Before any setter runs it holds the int default 0, so the first row starts
     * highlighted, while -1 matches no position.
     */
    private int choiceIndex;

    /**
     * 构造方法
     *
     * @param ctx
     * @param categoryModels
     */
    public WB_ChildCategoryAdapter(Context ctx, ArrayList<ChildCategoryModel> categoryModels)
    {
        mCtx = ctx;
        mCategoryList = categoryModels;
        mCurrentSelectedIndex = 0;
        mPreviousSelectedIndex = 0;
    }

    /**
     * The list reference is kept, not copied. choiceIndex is left unchanged, so a highlight set on
     * position 2 stays on position 2 of the new list.
     */
    public void update(ArrayList<ChildCategoryModel> categoryModels)
    {
        mCategoryList = categoryModels;
        mCurrentSelectedIndex = 0;
        notifyDataSetChanged();
    }

    public void setChoiceIndex(int index)
    {
        choiceIndex = index;
    }

    public void cleanChoiceIndex()
    {
        // getView never receives -1 as a position, so after this call no row is highlighted.
        choiceIndex = -1;
    }

    @Override
    public int getCount()
    {
        return mCategoryList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mCategoryList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder viewHolder;
        if (null == convertView)
        {
            convertView = LayoutInflater.from(mCtx).inflate(R.layout.search_child_category_list_item, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ChildCategoryModel category = mCategoryList.get(position);
        // Sets the width to a third of MyApplication.px_width, so 1080 gives 360; integer division
        // drops any remainder.
        viewHolder.nameTv.setWidth(MyApplication.px_width / 3);
        viewHolder.nameTv.setText(category.getName());
        viewHolder.nameTv.setTag(position);

        // White is set first on every bind, so a recycled view that was highlighted loses that
        // background when its new position is not choiceIndex.
        viewHolder.nameTv.setBackgroundColor(Color.WHITE);
        if (position == choiceIndex)
        {
            viewHolder.nameTv.setBackgroundResource(R.drawable.category_item_bg);
        }

        return convertView;
    }

    private class ViewHolder
    {
        TextView nameTv;

        ViewHolder(View parent)
        {
            nameTv = (TextView) parent.findViewById(R.id.searchChildCategoryListItem_name_tv);
        }
    }

    public void setOnChildCategoryItemClickListener(ChildCategoryItemClickListener l)
    {
        mItemClickListener = l;
    }

    public interface ChildCategoryItemClickListener
    {
        public void onChildCategoryItemClick(int position);
    }

}
