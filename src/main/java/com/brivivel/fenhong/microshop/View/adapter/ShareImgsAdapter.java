/*
 * Shows a grid of images, loading each Tags item's tag_id through BitmapUtils, with a check marker
 * mirroring the item's flag. Tapping a cell flips that flag and redraws, so the flags are the
 * selection state. getSelectedTags gathers flagged items in list order, and getimgcache maps that
 * same selection to BitmapUtils' disk-cache files, for example to share the images.
 */
package com.brivivel.fenhong.microshop.View.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.brivivel.fenhong.microshop.Model.Tags;
import com.brivivel.fenhong.microshop.R;
import com.lidroid.xutils.BitmapUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShareImgsAdapter extends BaseAdapter {
    private Context mContext;
    private List<Tags> list = new ArrayList<Tags>();
    private BitmapUtils bUtils;

    public ShareImgsAdapter(Context c) {
        mContext = c;
        bUtils = new BitmapUtils(mContext);
        // Any image that fails to load shows this placeholder instead.
        bUtils.configDefaultLoadFailedImage(R.drawable.photo_not_avaiable);
    }

    public void setList(List<Tags> lst) {
        list = lst;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Tags getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.shareimgitem, null);
            new ViewHolder(convertView);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.iv_selected.setSelected(list.get(position).flag);
        bUtils.display(holder.iv_img, list.get(position).tag_id);
        // Set on every bind because a recycled cell may now stand for another position; the new
        // listener captures the current position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The read-negate-write on flag followed by a refresh is the only place the
                // selection changes.
                final Boolean flag = list.get(position).flag;
                list.get(position).flag = !flag;
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    public List<Tags> getSelectedTags() {
        List<Tags> lst = new ArrayList<Tags>();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).flag)
                lst.add(list.get(i));
        }
        return lst;
    }

    /**
     * Returns one slot per selected tag, in the same order as getSelectedTags: with three flagged
     * tags the array has length 3.
     */
    public File[] getimgcache() {
        final List<Tags> tags = getSelectedTags();
        File[] files = new File[tags.size()];
        for (int i = 0; i < tags.size(); i++) {
            // A lookup that throws leaves its slot null and the loop moves on, so callers must
            // check each entry for null.
            try {
                files[i] = bUtils.getBitmapFileFromDiskCache(tags.get(i).tag_id);
            } catch (Exception e) {
            }
        }
        return files;
    }

    public class ViewHolder {
        public ImageView iv_img;
        public ImageView iv_selected;

        public ViewHolder(View v) {
            iv_img = (ImageView) v.findViewById(R.id.iv_img);
            iv_selected = (ImageView) v.findViewById(R.id.iv_selected);
            v.setTag(this);
        }

    }
}
