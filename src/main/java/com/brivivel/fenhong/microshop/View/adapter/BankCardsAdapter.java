/*
 * Shows saved payout accounts in a ListView, one row per card. Each row has an icon chosen from
 * the bank name, the bank name, and either a masked or a full account line. Rows are recycled
 * through a ViewHolder kept as the view tag. setList and addList change the data without
 * notifying, so callers refresh the view themselves.
 */
package com.brivivel.fenhong.microshop.View.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivivel.fenhong.microshop.Base.BaseVar;
import com.brivivel.fenhong.microshop.Model.BankCards;
import com.brivivel.fenhong.microshop.R;

import java.util.ArrayList;
import java.util.List;

public class BankCardsAdapter extends BaseAdapter {
	private List<BankCards> list = new ArrayList<BankCards>();

	public BankCardsAdapter(Context context) {
		super();
		mContext = context;
	}

	private Context mContext = null;

	@Override
	public int getCount() {
		return list.size();
	}

	public void setList(List<BankCards> lst) {
		list = lst;
	}

	/**
	 * Appends one card without notifying the list view.
	 */
	public void addList(BankCards bc) {
		list.add(bc);
	}

	@Override
	public BankCards getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.bankcard_item, null);
			new ViewHolder(convertView);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		// Set on every bind so that a recycled row always shows its icon.
		holder.iv_card_icon.setVisibility(View.VISIBLE);
		// Maps the bank name to a drawable id. When the result equals ic_zhifubao, the full
		// bank_no and payee are shown instead of the last four characters.
		int res = BaseVar.getIdByName(list.get(position).bank_name);
		holder.iv_card_icon.setImageResource(res);
		holder.tv_bank_name.setText(list.get(position).bank_name);
		if (res == R.drawable.ic_zhifubao) {
			String cardno = list.get(position).bank_no;
			String cardmemo = "账号:" + cardno + "  收款人:"
					+ list.get(position).bank_user;
			holder.tv_cardno.setText(cardmemo);
		} else {
			try {
				String cardno = list.get(position).bank_no;
				// Shows only the last four characters, e.g. "6222001234" shows as "尾号1234". A
				// bank_no that is null or shorter than four throws here, and the catch empties
				// tv_cardno.
				String cardmemo = "尾号" + cardno.substring(cardno.length() - 4)
						+ "  持卡人:" + list.get(position).bank_user;
				holder.tv_cardno.setText(cardmemo);
			} catch (Exception e) {
				holder.tv_cardno.setText("");
			}
		}
		return convertView;
	}

	class ViewHolder {
		ImageView iv_card_icon;
		TextView tv_bank_name;
		TextView tv_cardno;

		public ViewHolder(View view) {
			iv_card_icon = (ImageView) view.findViewById(R.id.iv_card_icon);
			tv_bank_name = (TextView) view.findViewById(R.id.tv_bank_name);
			tv_cardno = (TextView) view.findViewById(R.id.tv_cardno);
			view.setTag(this);
		}
	}
}
