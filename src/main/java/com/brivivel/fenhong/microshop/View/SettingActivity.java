/*
 * Settings screen with two on/off toggles kept in preferences, a cache-size label, and rows for
 * help, about, clearing the cache and logging out. The toggles' selected state is what the user
 * sees: init loads it from preferences, and each click flips the view first and then writes the
 * new state back. The cache size is recomputed in onResume and after a successful clear.
 */
package com.brivivel.fenhong.microshop.View;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.brivivel.fenhong.microshop.Base.BaseLib;
import com.brivivel.fenhong.microshop.BaseUI.BaseActivity;
import com.brivivel.fenhong.microshop.Model.TraceModel;
import com.brivivel.fenhong.microshop.R;
import com.brivivel.fenhong.microshop.View.guide.GuideActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brilelia.libs.DataCleanManager;
import com.brilelia.libs.PreferenceUtils;

/**
 * 类描述：设置页面
 */
public class SettingActivity extends BaseActivity
{
	
	@ViewInject(parentId = R.id.comtop, value = R.id.backBtn)
	ImageView backBtn;
	@ViewInject(parentId = R.id.comtop, value = R.id.comment)
	ImageView comment;
	@ViewInject(parentId = R.id.comtop, value = R.id.headTV)
	TextView headTV;
	
	@OnClick(parentId = R.id.comtop, value = R.id.backBtn)
	public void onbackBtn(View v)
	{
		finish();
	}
	
	@ViewInject(R.id.LAbout)
	LinearLayout LAbout;
	@ViewInject(R.id.TGBtn)
	ImageView TGBtn;
	
	@ViewInject(R.id.TGBtnMsg)
	ImageView TGBtnMsg;
	@ViewInject(R.id.LHelp)
	LinearLayout LHelp;
	@ViewInject(R.id.tv_cache)
	TextView tv_cache;
	
	@Override
	public void init()
	{
		super.init();
		setContentView(R.layout.activity_setting);
		fhapp.AddActivity(this);
		ViewUtils.inject(this);
		headTV.setText("设置");
		comment.setVisibility(View.INVISIBLE);
		// The defaults differ when nothing has been stored yet: picmode starts off and
		// msg_notification starts on.
		Boolean flag = PreferenceUtils.getPrefBoolean(mContext, "picmode", false);
		TGBtn.setSelected(flag);
		Boolean msgFlag = PreferenceUtils.getPrefBoolean(mContext, "msg_notification", true);
		TGBtnMsg.setSelected(msgFlag);
	}
	
	@OnClick({ R.id.LMsg, R.id.LHelp, R.id.LAbout, R.id.LSpeed, R.id.TGBtn, R.id.TGBtnMsg, R.id.LCache, R.id.LLogoff })
	public void onViewClick(View view)
	{
		switch (view.getId())
		{
		// The whole row and the toggle icon share the same handling. LMsg and TGBtnMsg flip
		// msg_notification, and LSpeed and TGBtn flip picmode.
		case R.id.LMsg:
			TGBtnMsg.setSelected(!TGBtnMsg.isSelected());
			PreferenceUtils.setPrefBoolean(mContext, "msg_notification", TGBtnMsg.isSelected());
			break;
		case R.id.LHelp:
			baseFunc.GOTOActivity(GuideActivity.class);
			break;
		case R.id.LAbout:
			BaseLib.GotoActivity(mContext, AboutActivity.class);
			break;
		case R.id.LSpeed:
			TGBtn.setSelected(!TGBtn.isSelected());
			PreferenceUtils.setPrefBoolean(mContext, "picmode", TGBtn.isSelected());
			break;
		case R.id.TGBtn:
			TGBtn.setSelected(!TGBtn.isSelected());
			PreferenceUtils.setPrefBoolean(mContext, "picmode", TGBtn.isSelected());
			break;
		case R.id.TGBtnMsg:
			TGBtnMsg.setSelected(!TGBtnMsg.isSelected());
			PreferenceUtils.setPrefBoolean(mContext, "msg_notification", TGBtnMsg.isSelected());
			break;
		case R.id.LCache:
			// Clearing runs only after the user confirms in the warning dialog; cancel just
			// dismisses it.
			SweetAlertDialog dlg = new SweetAlertDialog(mContext, SweetAlertDialog.WARNING_TYPE);
			dlg.setTitleText("温馨提示").setContentText("您确定清除缓存吗?").setConfirmText("确定").setCancelText("取消").showCancelButton(true).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener()
			{
				@Override
				public void onClick(SweetAlertDialog sweetAlertDialog)
				{
					sweetAlertDialog.dismiss();
				}
			}).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener()
			{
				@Override
				public void onClick(SweetAlertDialog sweetAlertDialog)
				{
					sweetAlertDialog.dismiss();
					// 清除XU图片缓存
					bUtils.clearCache();
					baseFunc.ShowMsgST("图片缓存清除完成");
					try
					{
						// Removes every stored TraceModel row. If this throws, RefreshCache is
						// skipped and the label keeps the old size until the next onResume.
						db.deleteAll(TraceModel.class);
						baseFunc.ShowMsgST("本地化清除完成");
						RefreshCache();
					}
					catch (Exception e)
					{
						baseFunc.ShowMsgST("本地化清除异常");
					}
				}
			}).show();
			break;
		case R.id.LLogoff:
			// Nothing happens when no user is loaded.
			if (user != null)
			{
				try
				{
					// The steps run in order: StopXG, drop the token, ClearUserData, AppExit, then
					// open LoginActivity. An exception at any step is swallowed and the remaining
					// steps are skipped.
					fhapp.StopXG(mContext);
					user.token = null;
					fhapp.ClearUserData(mContext);
					fhapp.AppExit();
					baseFunc.GOTOActivity(LoginActivity.class);
				}
				catch (Exception e)
				{
				}
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onResume()
	{
		// Recomputed on each resume, so the label matches the cache after returning from other
		// screens.
		RefreshCache();
		super.onResume();
	}
	
	private void RefreshCache()
	{
		try
		{
			// If reading the size fails, the label keeps its previous text.
			tv_cache.setText("(" + DataCleanManager.getTotalCacheSize(mContext) + ")");
		}
		catch (Exception e)
		{
		}
	}
}
