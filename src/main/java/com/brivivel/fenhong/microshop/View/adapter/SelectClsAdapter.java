/*
 * A single-choice list adapter for ShopClass rows, each showing a class name and a marker whose
 * selected state mirrors the item's Selected flag. setList swaps in the caller's list and addList
 * appends to the current one; neither refreshes the view, so callers must call
 * notifyDataSetChanged. setItemSelected is the one method here that changes selection: it keeps
 * the Selected flags and selectedindex in step and refreshes the view, and getSelectedItem reads
 * the item at selectedindex.
 */
package com.brivivel.fenhong.microshop.View.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivivel.fenhong.microshop.Model.ShopClass;
import com.brivivel.fenhong.microshop.R;

import java.util.ArrayList;
import java.util.List;

public class SelectClsAdapter extends BaseAdapter {
    private Context mContext;
    private List<ShopClass> shopClasses = new ArrayList<>();
    /**
     * Starts at 0 and falls back to 0 when a selection is cleared, so getSelectedItem returns the
     * first item rather than null when nothing is flagged.
     */
    private int selectedindex = 0;

    public SelectClsAdapter(Context c) {
        mContext = c;
    }

    @Override
    public int getCount() {
        return shopClasses.size();
    }

    @Override
    public Object getItem(int position) {
        return shopClasses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setList(List<ShopClass> list) {
        shopClasses = list;
    }

    public void addList(List<ShopClass> list) {
        shopClasses.addAll(list);
    }

    /**
     * Toggles selection: select 3 and it alone is flagged with index 3; tap 3 again and every flag
     * is cleared and the index returns to 0.
     */
    public void setItemSelected(int position) {
        Boolean wasSelected = shopClasses.get(position).Selected;
        selectedindex = wasSelected ? 0 : position;
        for (int i = 0; i < shopClasses.size(); i++) {
            shopClasses.get(i).Selected = false;
        }
        shopClasses.get(position).Selected = wasSelected ? false : true;
        notifyDataSetChanged();
    }

    /**
     * Throws IndexOutOfBoundsException on an empty list, because the index is at least 0.
     */
    public ShopClass getSelectedItem() {
        return shopClasses.get(selectedindex);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.cls_grid_item,
                    null);
            // The holder stores itself as the view's tag, which getTag reads back on this and
            // every recycled bind.
            new ViewHolder(convertView);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.iv_selected.setSelected(shopClasses.get(position).Selected);
        holder.tv_clsname.setText(shopClasses.get(position).wclass_name);
        return convertView;
    }

    public class ViewHolder {
        ImageView iv_selected;
        TextView tv_clsname;

        public ViewHolder(View view) {
            iv_selected = (ImageView) view.findViewById(R.id.iv_selected);
            tv_clsname = (TextView) view.findViewById(R.id.tv_clsname);
            view.setTag(this);
        }
    }
}
