/*
 * Lists ShopBanner items as images, with a flag icon visible only on the selected one. A
 * banner_url that passes Patterns.WEB_URL is loaded through BitmapUtils; anything else shows a
 * bundled default banner. setSelected marks exactly one item and records its index, and
 * getSelectedItem returns that item, or null if setSelected has never been called.
 */
package com.brivivel.fenhong.microshop.View.adapter;

import android.content.Context;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.brivivel.fenhong.microshop.Model.ShopBanner;
import com.brivivel.fenhong.microshop.R;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

public class ShopBannerAdapter extends BaseAdapter {
    private Context mContext;
    private List<ShopBanner> list = new ArrayList<ShopBanner>();
    private BitmapUtils bUtils;
    /**
     * -1 means nothing chosen yet; setList does not reset it, so after a list swap it refers to
     * whatever sits at that index.
     */
    private int selectedposition = -1;

    public ShopBannerAdapter(Context c) {
        mContext = c;
        bUtils = new BitmapUtils(mContext);
    }

    public void setList(List<ShopBanner> lst) {
        list = lst;
    }

    public void addList(List<ShopBanner> lst) {
        list.addAll(lst);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public ShopBanner getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Does not refresh the view; callers must call notifyDataSetChanged to show the moved flag. An
     * out-of-range position throws after all flags are already cleared.
     */
    public void setSelected(int position) {
        for (int i = 0; i < list.size(); i++) {
            list.get(i).Selected = false;
        }
        list.get(position).Selected = true;
        selectedposition = position;
    }

    public ShopBanner getSelectedItem() {
        return selectedposition == -1 ? null : getItem(selectedposition);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.shopbanneritem, null);
            new ViewHolder(convertView);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        final String banner = list.get(position).banner_url;
        // A null or non-URL value gets the default image, which also replaces any stale banner
        // left in a recycled row.
        if (banner != null && Patterns.WEB_URL.matcher(banner).matches()) {
            bUtils.display(holder.iv_banner, banner);
        } else {
            holder.iv_banner.setImageResource(R.drawable.default_banner);
        }
        // INVISIBLE rather than GONE keeps the flag's space, so rows keep the same layout whether
        // selected or not.
        if (list.get(position).Selected)
            holder.iv_flag.setVisibility(View.VISIBLE);
        else
            holder.iv_flag.setVisibility(View.INVISIBLE);
        return convertView;
    }

    public class ViewHolder {
        public ImageView iv_flag;
        public ImageView iv_banner;

        public ViewHolder(View v) {
            iv_banner = (ImageView) v.findViewById(R.id.iv_banner);
            iv_flag = (ImageView) v.findViewById(R.id.iv_flag);
            v.setTag(this);
        }
    }
}
