/*
 * Lists AreaInfo names as single text lines, all sharing one text size, colour and gravity. The
 * default style is 16, black and vertically centred. setTextStyle changes that shared style, and
 * getView applies it on every bind. setList replaces the data without refreshing the view, so
 * callers must call notifyDataSetChanged.
 */
package com.brivivel.fenhong.microshop.View.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivivel.fenhong.microshop.Model.AreaInfo;
import com.brivivel.fenhong.microshop.R;

import java.util.ArrayList;
import java.util.List;

public class TextLineAdapter extends BaseAdapter {
    private Context mContext;
    private List<AreaInfo> list = new ArrayList<AreaInfo>();
    /**
     * TextView.setTextSize(float) reads this value as scaled pixels (sp).
     */
    private float linetextsize = 16;
    private int linetextcolor = Color.rgb(0, 0, 0);
    private int linetextgravity = Gravity.CENTER_VERTICAL;

    public TextLineAdapter(Context c) {
        mContext = c;
    }

    public void setList(List<AreaInfo> list) {
        this.list = list;
    }

    /**
     * Does not refresh the view; rows already on screen keep the old style until they are rebound.
     */
    public void setTextStyle(float textsize, int textcolor, int textgravity) {
        linetextsize = textsize;
        linetextcolor = textcolor;
        linetextgravity = textgravity;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public AreaInfo getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.aview, null);
            new ViewHolder(convertView);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.tv_brand_name.setText(list.get(position).area_name);
        // Style is applied on every bind, not only on inflate, so recycled rows pick up any change
        // made by setTextStyle.
        holder.tv_brand_name.setTextSize(linetextsize);
        holder.tv_brand_name.setTextColor(linetextcolor);
        holder.tv_brand_name.setGravity(linetextgravity);
        return convertView;
    }

    public class ViewHolder {
        TextView tv_brand_name;

        public ViewHolder(View v) {
            tv_brand_name = (TextView) v.findViewById(R.id.tv_brand_name);
            v.setTag(this);
        }
    }
}
