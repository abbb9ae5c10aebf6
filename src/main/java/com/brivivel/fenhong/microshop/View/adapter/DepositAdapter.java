/*
 * Shows withdrawal records, one row each, with the account holder, the amount followed by 元, the
 * status, a bank icon chosen from the bank name and a masked account number. A record counts as
 * paid when its payment state is "1". Paid rows show a green status and their payment time, while
 * all other rows show a red status with the date hidden.
 */
package com.brivivel.fenhong.microshop.View.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivivel.fenhong.microshop.Base.BaseVar;
import com.brivivel.fenhong.microshop.Model.ADeposit;
import com.brivivel.fenhong.microshop.R;
import com.brilelia.libs.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class DepositAdapter extends BaseAdapter
{

	/**
	 * setList puts the caller's list here directly, and addList then appends to that same list.
	 */
	private List<ADeposit> list = new ArrayList<ADeposit>();
	private Context mContext;

	public DepositAdapter(Context c)
	{
		mContext = c;

	}

	public void setList(List<ADeposit> lst)
	{
		this.list = lst;
	}

	public void addList(List<ADeposit> lst)
	{
		list.addAll(lst);

	}

	@Override
	public int getCount()
	{
		return list.size();
	}

	@Override
	public ADeposit getItem(int position)
	{
		return list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			convertView = View.inflate(mContext, R.layout.deposititem, null);
			new ViewHolder(convertView);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.tv_carduser.setText(list.get(position).getPdc_bank_user());
		String cardno = list.get(position).getPdc_bank_no();
		holder.tv_money.setText(list.get(position).getPdc_amount() + "元");

		// Any other state, including null, takes the in-progress branch. In the paid branch,
		// pdc_payment_time must be a numeric string, because parseLong throws on anything else.
		if ("1".equals(list.get(position).getPdc_payment_state()))
		{// 提现状态
			holder.tv_status.setText("已提现");
			holder.tv_status.setTextColor(mContext.getResources().getColor(R.color.deposit_green));
			String tm = TimeUtil.getStrTime(Long.parseLong(list.get(position).getPdc_payment_time()));
			holder.tv_date.setText(tm);
			holder.tv_date.setVisibility(View.VISIBLE);

		} else
		{
			holder.tv_status.setText("提现中");
			holder.tv_status.setTextColor(mContext.getResources().getColor(R.color.light_red));
			// The date has to be hidden here because a recycled row may still show the date from
			// an earlier paid record.
			holder.tv_date.setVisibility(View.GONE);
		}
		int iconRes = BaseVar.getIdByName(list.get(position).getPdc_bank_name());
		holder.iv_bank_icon_big.setImageResource(iconRes);
		// 防止index out of range 异常
		String maskno = cardno;
		// Only numbers longer than four characters are masked. For example, "6222020012345678"
		// becomes "尾号5678", while null values or numbers of four characters or fewer are shown as
		// they are.
		if (cardno != null && cardno.length() > 4)
		{
			// Whether the number is masked depends on the icon resolved from the bank name, not on
			// the bank name string itself.
			if (iconRes == R.drawable.ic_zhifubao)
			{// 支付宝不能隐藏
			} else
			{
				maskno = "尾号" + cardno.substring(cardno.length() - 4);
			}

		}
		holder.tv_cardno.setText(maskno);
		return convertView;

	}

	class ViewHolder
	{
		ImageView iv_bank_icon_big;
		TextView tv_carduser, tv_cardno, tv_money, tv_status, tv_date;

		public ViewHolder(View view)
		{
			iv_bank_icon_big = (ImageView) view.findViewById(R.id.iv_bank_icon_big);
			tv_carduser = (TextView) view.findViewById(R.id.tv_carduser);
			tv_cardno = (TextView) view.findViewById(R.id.tv_cardno);
			tv_money = (TextView) view.findViewById(R.id.tv_money);
			tv_status = (TextView) view.findViewById(R.id.tv_status);
			tv_date = (TextView) view.findViewById(R.id.tv_date);
			view.setTag(this);
		}
	}
}
