/*
 * Lists Shoptpl shops, each with a logo, name, scope, up to three goods thumbnails and a proxy
 * button whose look and label come from the shop's existed value. Tapping the button area opens a
 * confirmation dialog, and confirming reports the row index to the registered ShopByCidCallBack as
 * onadd or ondel. The adapter does not change existed itself; the list changes only through
 * setList, addList or removeItem. The label shown on the button, not the data, decides which
 * dialog opens.
 */
package com.brivivel.fenhong.microshop.View.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.brivivel.fenhong.microshop.Model.Shoptpl;
import com.brivivel.fenhong.microshop.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.brilelia.toolkits.webservice.WebVar;
import com.brilelia.toolkits.widgets.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class ShopByCidAdapter extends BaseAdapter {
    private Context mContext;
    private List<Shoptpl> list = new ArrayList<Shoptpl>();
    private BitmapUtils bUtils;
    /**
     * Display configs carrying the drawable shown when a load fails, so a broken logo falls back
     * to a portrait image.
     */
    private BitmapDisplayConfig configlogo;
    private BitmapDisplayConfig configbanner;

    public ShopByCidAdapter(Context c) {
        mContext = c;
        bUtils = new BitmapUtils(mContext);
        configlogo = new BitmapDisplayConfig();
        configbanner = new BitmapDisplayConfig();
        configlogo
                .setLoadFailedDrawable(mContext.getResources().getDrawable(
                        R.drawable.default_user_portrait));
        configbanner.setLoadFailedDrawable(mContext.getResources().getDrawable(
                R.drawable.default_banner));
    }

    public void setList(List<Shoptpl> lst) {
        list = lst;
    }

    public void addList(List<Shoptpl> lst) {
        list.addAll(lst);
    }

    /**
     * Removing shifts every later item down by one; the refresh rebinds the rows so click
     * listeners capture the new positions.
     */
    public void removeItem(int position) {
        list.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Shoptpl getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.shopcls_shopitem,
                    null);
            new ViewHolder(convertView);
        }
        final ViewHolder holder = (ViewHolder) convertView.getTag();
        String logo = list.get(position).shop_logo;
        holder.tv_shopname.setText(list.get(position).shop_name);
        holder.tv_shopscope.setText(list.get(position).shop_scope);

        // A logo that is not a full URL is treated as a file name under the store upload path.
        // Java string concatenation turns a null logo into the text null appended to that path.
        if (logo != null && Patterns.WEB_URL.matcher(logo).matches()) {
            bUtils.display(holder.profile_image, logo, configlogo);
        } else {
            logo = "http://www.shopmall.example/data/upload/shop/store/" + logo;
            bUtils.display(holder.profile_image, logo, configlogo);
        }

        // A recycled row starts as a fresh one: every image slot shown and empty.
        for (ImageView iv : new ImageView[]{holder.iv_img1, holder.iv_img2, holder.iv_img3}) {
            iv.setVisibility(View.VISIBLE);
            iv.setImageDrawable(null);
        }
        // Only the first three goods have image slots; later entries still go through URL
        // conversion but match no switch case and show nothing.
        final List<Shoptpl.ShoperGoods> goods = list.get(position).goods;
        if (goods != null && goods.size() > 0) {
            for (int i = 0; i < goods.size(); i++) {
                Boolean isWebUrl = false;
                String goods_image = goods.get(i).goods_image;
                // WebVar.getImgeUrl turns the raw value into the URL that is then checked against
                // Patterns.WEB_URL.
                goods_image = WebVar.getImgeUrl(mContext, goods_image);
                if (goods_image != null
                        && Patterns.WEB_URL.matcher(goods_image).matches()) {
                    isWebUrl = true;
                } else
                    Log.d("goods_image", "goods_image invalid");
                // Index i picks the slot. With two goods whose second image is invalid, slot 1
                // shows an image, slot 2 is GONE, and slot 3 stays visible but empty from the
                // reset above.
                switch (i) {
                    case 0:
                        if (isWebUrl)
                            bUtils.display(holder.iv_img1, goods_image);
                        else
                            holder.iv_img1.setVisibility(View.GONE);
                        break;
                    case 1:
                        if (isWebUrl)
                            bUtils.display(holder.iv_img2, goods_image);
                        else
                            holder.iv_img2.setVisibility(View.GONE);
                        break;
                    case 2:
                        if (isWebUrl)
                            bUtils.display(holder.iv_img3, goods_image);
                        else
                            holder.iv_img3.setVisibility(View.GONE);
                        break;
                }
            }
        } else
            Log.d("goods", " no goods");

        // An existed value of 1 gives the gray button with the already-proxied label; any other
        // value gives the red button with the proxy label.
        if (list.get(position).existed == 1) {
            holder.copyshop.setBackgroundResource(R.drawable.shape_copyshop_gray);
            holder.copyshop.setText("已代理");
        } else {
            holder.copyshop.setBackgroundResource(R.drawable.shape_copyshop_red);
            holder.copyshop.setText("代理微店");
        }

        // Rebound on every bind so a recycled row reports its current position. The choice reads
        // the button text, so the label set above and the one compared on the next line must stay
        // identical.
        holder.LCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String label = holder.copyshop.getText().toString();
                if (TextUtils.equals("代理微店", label)) {
                    copyconfirm(position);
                } else {
                    delConfirm(position);
                }
            }
        });
        return convertView;
    }

    /**
     * Cancel only dismisses. Confirm dismisses, then passes the index captured at bind time to
     * onadd if a callback is set.
     */
    private void copyconfirm(final int index) {
        SweetAlertDialog suretoDialog = new SweetAlertDialog(mContext,
                SweetAlertDialog.WARNING_TYPE);
        suretoDialog
                .setTitleText("温馨提示")
                .setContentText("您确定代理该微店吗?").setConfirmText("确定")
                .setCancelText("取消").showCancelButton(true)
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                    }
                })
                .setConfirmClickListener(
                        new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismiss();
                                if (mcallback != null)
                                    mcallback.onadd(index);
                            }
                        }).show();
    }

    /**
     * Same flow as copyconfirm, but confirming calls ondel with the bound index.
     */
    private void delConfirm(final int index) {
        SweetAlertDialog suretoDialog = new SweetAlertDialog(mContext,
                SweetAlertDialog.WARNING_TYPE);
        suretoDialog
                .setTitleText("温馨提示")
                .setContentText("您确定取消代理该微店吗?").setConfirmText("确定")
                .setCancelText("取消").showCancelButton(true)
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                    }
                })
                .setConfirmClickListener(
                        new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismiss();
                                if (mcallback != null)
                                    mcallback.ondel(index);
                            }
                        }).show();
    }

    public class ViewHolder {
        public CircleImageView profile_image;
        public TextView tv_shopname;
        public TextView tv_shopscope;
        public LinearLayout LCopy;
        public LinearLayout LImgHold;
        public ImageView iv_img1;
        public ImageView iv_img2;
        public ImageView iv_img3;
        public TextView copyshop;

        public ViewHolder(View v) {
            profile_image = (CircleImageView) v
                    .findViewById(R.id.profile_image);
            tv_shopname = (TextView) v.findViewById(R.id.tv_shopname);
            tv_shopscope = (TextView) v.findViewById(R.id.tv_shopscope);
            LCopy = (LinearLayout) v.findViewById(R.id.LCopy);
            LImgHold = (LinearLayout) v.findViewById(R.id.LImgHold);
            iv_img1 = (ImageView) v.findViewById(R.id.iv_img1);
            iv_img2 = (ImageView) v.findViewById(R.id.iv_img2);
            iv_img3 = (ImageView) v.findViewById(R.id.iv_img3);
            copyshop = (TextView) v.findViewById(R.id.copyshop);
            v.setTag(this);
        }
    }

    /**
     * Null until setCallBack is called; until then confirming a dialog only dismisses it.
     */
    private ShopByCidCallBack mcallback;

    public void setCallBack(ShopByCidCallBack callback) {
        mcallback = callback;
    }

    /**
     * Receives the row index of a confirmed action; any change to the data or the list is left to
     * the implementer.
     */
    public interface ShopByCidCallBack {
        void onadd(int index);

        void ondel(int index);
    }
}
