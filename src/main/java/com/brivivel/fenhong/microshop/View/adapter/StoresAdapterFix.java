/*
 * Lists Stores rows with an avatar, name, collect count, goods count, scope text and a one-key
 * share button. Each bind fills the row from the store at that position, using a default portrait
 * URL and default scope text when the store's values are empty. Tapping the share button passes
 * the row position to the registered StoresAdapterCallback, which does the sharing. setList
 * replaces and AddList appends to the list without refreshing the view.
 */
package com.brivivel.fenhong.microshop.View.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivivel.fenhong.microshop.Model.Stores;
import com.brivivel.fenhong.microshop.R;
import com.lidroid.xutils.BitmapUtils;
import com.brilelia.libs.PreferenceUtils;
import com.brilelia.toolkits.widgets.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class StoresAdapterFix extends BaseAdapter {
    private Context mContext;
    private List<Stores> list = new ArrayList<Stores>();
    private BitmapUtils bUtils;
    /**
     * Read once from the picmode preference in the constructor, defaulting to false; later
     * preference changes are not picked up.
     */
    public Boolean picmode = false;

    public StoresAdapterFix(Context context) {
        mContext = context;
        bUtils = new BitmapUtils(mContext);
        picmode = PreferenceUtils.getPrefBoolean(mContext, "picmode", false);
    }

    public void setList(List<Stores> lst) {
        list = lst;
    }

    public void AddList(List<Stores> lst) {
        list.addAll(lst);
    }

    /**
     * Returns the adapter's own list, so changes made through it affect the rows after the next
     * refresh.
     */
    public List<Stores> getList() {
        return list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Stores getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.layout_store_item, null);
            new ViewHolder(convertView);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        String label = list.get(position).getStore_label();
        String img_url = list.get(position).getStore_labelfull();
        // An empty or null label forces the default portrait even if getStore_labelfull has a
        // value; for example, label "" with a full URL set still shows the default.
        if (label == null || label.length() == 0) {
            img_url = "http://www.shopmall.example/data/upload/shop/common/default_user_portrait.gif";
        }
        bUtils.display(holder.profile_image, img_url);
        holder.tv_storename.setText(list.get(position).getStore_name());
        holder.tv_collect.setText(list.get(position).getStore_collect());
        // The goods count is appended to a fixed prefix by string concatenation.
        holder.tv_stocknum.setText("商品数量:" + list.get(position).getGoods_count());
        String scope = list.get(position).getStore_zy();
        // A null or empty scope falls back to the fixed slogan text.
        if (scope != null&&scope.length()>0) {
            holder.tv_scope.setText(scope);
        } else {
            holder.tv_scope.setText("你赚钱的方式很特别!");
        }

        // Rebound on every bind so a recycled row shares the store now at its position.
        holder.tv_onekey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no callback registered the tap is ignored.
                if (callback != null) callback.onOneKeyShare(position);
            }
        });

        return convertView;
    }

    public StoresAdapterCallback callback;

    public void setCallBack(StoresAdapterCallback cb) {
        callback = cb;
    }

    public interface StoresAdapterCallback {
        void onOneKeyShare(int position);
    }

    class ViewHolder {
        CircleImageView profile_image;
        TextView tv_storename;
        TextView tv_collect;
        TextView tv_stocknum;
        TextView tv_scope;
        TextView tv_onekey;

        public ViewHolder(View view) {
            profile_image = (CircleImageView) view.findViewById(R.id.profile_image);
            tv_storename = (TextView) view
                    .findViewById(R.id.tv_storename);
            tv_collect = (TextView) view.findViewById(R.id.tv_collect);
            tv_stocknum = (TextView) view.findViewById(R.id.tv_stocknum);
            tv_scope = (TextView) view.findViewById(R.id.tv_scope);
            tv_onekey = (TextView) view.findViewById(R.id.tv_onekey);
            view.setTag(this);
        }
    }
}
