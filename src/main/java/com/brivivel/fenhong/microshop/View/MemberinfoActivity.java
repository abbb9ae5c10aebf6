/*
 * Shows and edits the signed-in member's profile: avatar, name, gender, birthday, WeChat, QQ and
 * location. init inflates the layout, injects the annotated views and calls initView. initView
 * fills the fields from the cached user, then requests the server copy, whose reply refreshes the
 * screen and replaces the one locally stored User. The gender, birthday, area and avatar pickers
 * each write into updateUser as well as into their field, and area ids are kept in provinceid,
 * cityid and areaid. The finish button checks the name, copies the QQ and WeChat text, posts
 * updateUser with those area ids and stores it on success.
 */
package com.brivivel.fenhong.microshop.View;

import android.content.Intent;
import android.net.Uri;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ypyun.UpYunUtil;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.brivivel.fenhong.microshop.Base.BaseLib;
import com.brivivel.fenhong.microshop.BaseUI.BaseFragmentActivity;
import com.brivivel.fenhong.microshop.Model.User;
import com.brivivel.fenhong.microshop.R;
import com.brivivel.fenhong.microshop.View.adapter.CustomeDialog;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brilelia.toolkits.webservice.WebServiceUtil;
import com.brilelia.toolkits.widgets.ActionSheet;
import com.brilelia.toolkits.widgets.CircleImageView;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class MemberinfoActivity extends BaseFragmentActivity
{


	@ViewInject(R.id.profile_image)
	CircleImageView profile_image;// 头像
	@ViewInject(parentId = R.id.comtop, value = R.id.comment)
	ImageView comment;
	@ViewInject(parentId = R.id.comtop, value = R.id.headTV)
	TextView headTV;

	@ViewInject(parentId = R.id.comtop, value = R.id.backBtn)
	ImageView backBtn;

	/**
	 * The finish button in the top bar submits the form; the area ids it passes stay null unless
	 * an area was picked while this screen is open.
	 */
	@OnClick(parentId = R.id.comtop, value = { R.id.backBtn, R.id.comment })
	public void onbackBtn(View v)
	{
		switch (v.getId())
		{
		case R.id.backBtn:
			finish();
			break;
		case R.id.comment:
			setMemberInfo(provinceid, cityid, areaid);
			break;
		default:
			break;
		}
	}

	@ViewInject(R.id.edmuname)
	EditText edmuname;// 昵称
	@ViewInject(R.id.edgender)
	EditText edgender;// 性别
	@ViewInject(R.id.edbirthday)
	EditText edbirthday;// 生日
	@ViewInject(R.id.edweixin)
	EditText edweixin;// 微信
	@ViewInject(R.id.edqq)
	EditText edqq;// QQ
	@ViewInject(R.id.edlocation)
	EditText edlocation;// 地址
	/**
	 * Area ids set only by setArea and sent with each save.
	 */
	private String provinceid, cityid, areaid;
	private User updateUser = new User();

	@Override
	public void init()
	{
		super.init();
		setContentView(R.layout.activity_memberinfo);
		fhapp.AddActivity(this);
		// Injection has to follow setContentView so the annotated fields and click handlers bind
		// to the inflated views; comment and headTV are used right after it.
		ViewUtils.inject(this);
		comment.setVisibility(View.VISIBLE);
		comment.setImageResource(R.drawable.selector_btn_finish);
		headTV.setText("个人资料");
		initView();
	}

	@OnClick({ R.id.LHeadIcon, R.id.LGender, R.id.edgender, R.id.LDatePicker, R.id.edbirthday, R.id.LArea, R.id.edlocation })
	public void onViewClick(View v)
	{
		switch (v.getId())
		{
		case R.id.LHeadIcon:
			// 选择头像
			baseFunc.SelectFile("image/*");
			break;
		case R.id.LGender:
		case R.id.edgender:
			// actionSheet
			showActionSheet();
			break;
		case R.id.LDatePicker:
		case R.id.edbirthday:
			// 生日
			showDateScroller();
			break;

		case R.id.LArea:
		case R.id.edlocation:
			// 所在地
			selectArea();
			break;
		default:
			break;
		}
	}

	private void selectArea()
	{
		// Request code 1 is the one the area case in onActivityResult handles.
		baseFunc.GOTOActivityForResult(AreaActivity1.class, "1", 1);
	}

	private String mPageName = "个人信息编辑界面";

	protected void onResume()
	{
		// Page start and end are paired under the same name so analytics can track this screen.
		MobclickAgent.onPageStart(mPageName);
		super.onResume();
	}

	protected void onPause()
	{
		MobclickAgent.onPageEnd(mPageName);
		super.onPause();
	}

	private void initView()
	{
		// updateUser and user refer to the same object until the server copy arrives, so gender,
		// birthday, area and avatar edits made before then change user directly.
		updateUser = user;
		RefershViewByData(user);
		getMemberinfo();
	}

	private void RefershViewByData(User u)
	{
		String avatar = u.member_avatar;
		RefrehHeadicon(avatar);
		// The name is shown locked only when it is non-empty and differs from the mobile number. A
		// name equal to the mobile number counts as unset, so the field is cleared, left editable
		// and bounced to prompt for one.
		if (u.member_name != null && u.member_name.length() != 0 && !TextUtils.equals(u.member_mobile, u.member_name))
		{
			edmuname.setText(u.member_name);
			edmuname.setEnabled(false);
		}else{
			edmuname.setText("");
			edmuname.setEnabled(true);
			edmuname.setHint("给自己添加个用户名吧");
			YoYo.with(Techniques.Bounce).duration(700).delay(300).playOn(edmuname);
		}
		// 性别
		edgender.setInputType(InputType.TYPE_NULL);
		// With the keyboard input type cleared above, the field only reacts to taps, which open
		// the action sheet. A null sex counts as 0; 1 and 2 show male and female, and any other
		// number falls back to the undisclosed label.
		int gender = Integer.valueOf(u.member_sex == null ? "0" : u.member_sex);
		switch (gender)
		{
		case 0:
			edgender.setText("保密");
			break;
		case 1:
			edgender.setText("男");
			break;
		case 2:
			edgender.setText("女");
			break;
		default:
			edgender.setText("保密");
			break;
		}
		// 生日
		edbirthday.setInputType(InputType.TYPE_NULL);
		edbirthday.setText(u.member_birthday);
		if (u.member_birthday == null || TextUtils.equals(u.member_birthday, ""))
		{
			edbirthday.setHint("生日");
		}
		// 微信,QQ
		edweixin.setText(u.member_wx);
		if (u.member_wx == null || TextUtils.equals(u.member_wx, ""))
		{
			edweixin.setHint("微信");
		}
		edqq.setText(u.member_qq);
		if (u.member_qq == null || TextUtils.equals(u.member_qq, ""))
		{
			edqq.setHint("QQ");
		}
		// 所在地
		edlocation.setInputType(InputType.TYPE_NULL);
		// Location text is either the server's area info or the space-joined names set by setArea.
		edlocation.setText(u.member_areainfo);
		if (u.member_areainfo == null || TextUtils.equals(u.member_areainfo, ""))
		{
			edlocation.setHint("点击添加所在地");
		}
	}

	private void RefrehHeadicon(String avatar)
	{
		// Only a string matching the platform's web URL pattern is loaded; null or any other value
		// shows the default portrait.
		if (avatar != null && Patterns.WEB_URL.matcher(avatar).matches())
		{
			bUtils.display(profile_image, avatar);
		}else {
			bUtils.display(profile_image, "http://www.shop.example/data/upload/shop/common/default_user_portrait.gif");
		}
	}

	private void getMemberinfo()
	{
		// Posts the member id and token. The reply is JSON whose error field is "0" on success and
		// whose result field holds the User as JSON.
		baseBO.getMemberInfo(user.member_id, user.token).setCallBack(new WebServiceUtil.WebServiceCallBack()
		{
			@Override
			public void onSuccess(String result)
			{
				try
				{
					JSONObject json = new JSONObject(result);
					String res = json.getString("result");
					String err = json.getString("error");
					if (TextUtils.equals("0", err))
					{
						User u = new Gson().fromJson(res, User.class);
						// token_wap is carried over from the current user so the record saved
						// below keeps it.
						u.token_wap = user.token_wap;
						RefershViewByData(u);
						// Edits from now on go to the server copy, which the screen shows.
						updateUser = u;
						// Deleting before saving keeps a single User row in the local store.
						db.deleteAll(User.class);
						db.save(u);
						Log.d("getMemberInfo", "个人信息获取成功");
					}
				} catch (Exception e)
				{
					// A missing key or malformed JSON ends up here and is only logged, so the
					// cached data stays on screen.
					Log.d("getMemberInfo", e.getMessage());
				}
			}

			@Override
			public void onError(String msg)
			{
				Log.d("getMemberInfo", msg);
			}
		}).invokeByPOST();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A cancelled result or a null Intent skips every case and goes straight to super.
		if (resultCode == RESULT_OK && data != null)
		{
			switch (requestCode)
			{
			// Code 1 is the area picker started by selectArea, which returns ids and names for
			// province, city and area.
			case 1:
				// 所在地返回
				setArea(data.getExtras().getString("provinceid"), data.getExtras().getString("provincename"),
						data.getExtras().getString("cityid"), data.getExtras().getString("cityname"), data.getExtras().getString("areaid"),
						data.getExtras().getString("areaname"));
				break;
			// 1009 carries a picked image's Uri, which is resolved to a file path and uploaded;
			// any exception here leaves the avatar as it was.
			case 1009:
				try
				{
					// 图库返回
					Uri uri = data.getData();
					String photoPath = BaseLib.getPhotoPath(mContext, uri);
					upload(photoPath);
				} catch (Exception e)
				{
				}
				break;
			// 1008 returns a finished avatar URL in the VAL extra, which is applied without an
			// upload.
			case 1008:
				// 头像地址返回
				String result = data.getExtras().getString("VAL");
				updateUser.member_avatar = result;
				RefrehHeadicon(result);
				break;
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	public void showActionSheet()
	{
		// The theme is set before the builder is created so the sheet takes the action sheet
		// style.
		setTheme(R.style.ActionSheetStyleIOS7);
		final ActionSheet.Builder builder = new ActionSheet.Builder(this, getSupportFragmentManager());
		builder.setCancelButtonTitle("取消").setOtherButtonTitles("保密", "男", "女").setListener(new ActionSheet.ActionSheetListener()
		{
			@Override
			public void onOtherButtonClick(ActionSheet actionSheet, int index)
			{
				// Button indexes 0, 1 and 2 store sex codes "0", "1" and "2", the same codes
				// RefershViewByData decodes.
				switch (index)
				{
				case 0:
					edgender.setText("保密");
					updateUser.member_sex = "0";
					break;
				case 1:
					edgender.setText("男");
					updateUser.member_sex = "1";
					break;
				case 2:
					edgender.setText("女");
					updateUser.member_sex = "2";
					break;
				}
			}

			@Override
			public void onDismiss(ActionSheet actionSheet, boolean isCancel)
			{
			}
		}).setCancelableOnTouchOutside(true);
		builder.show();
	}

	/***************** 日期选择控件 *************************************************************************************************/
	private void showDateScroller()
	{
		final DatePicker dp = new DatePicker(mContext);
		final CustomeDialog cd = new CustomeDialog(mContext);
		dp.setClickListener(new DatePicker.ClickListener()
		{
			@Override
			public void onSubmit(String year, String month, String day)
			{
				cd.dismiss();
				// Year, month and day are joined with hyphens in that order, so the strings 1990,
				// 05 and 12 give 1990-05-12 in both the field and updateUser.
				edbirthday.setText(new StringBuilder().append(year).append("-").append(month).append("-").append(day).toString());
				updateUser.member_birthday = new StringBuilder().append(year).append("-").append(month).append("-").append(day).toString();
			}

			@Override
			public void onCancel()
			{
				cd.dismiss();
			}
		});
		cd.setCustomeView(dp.getView());
		cd.show();
	}

	private void setMemberInfo(String provinceid, String cityid, String areaid)
	{
		String uname = edmuname.getText().toString();

		// The typed name is copied only while the field is editable. A locked field still holds
		// the existing name, so the checks below run on that too.
		if(edmuname.isEnabled())
		{
			updateUser.member_name =uname;
		}

		// Checks stop the save before any request: an empty name, or one that isNumeric accepts,
		// is bounced with a message.
		if (uname == null || uname.length() == 0)
		{
			YoYo.with(Techniques.Bounce).duration(700).delay(300).playOn(edmuname);
			baseFunc.ShowMsgLT("用户名不能为空!");
			return;
		}
		if (baseFunc.isNumeric(uname))
		{
			YoYo.with(Techniques.Bounce).duration(700).delay(300).playOn(edmuname);
			baseFunc.ShowMsgLT("用户名不能为纯数字!");
			return;
		}

		updateUser.member_qq = edqq.getText().toString();
		updateUser.member_wx = edweixin.getText().toString();

		// The last argument tells the request whether the name field was editable for this save.
		baseBO.setMemberInfo(updateUser, provinceid, cityid, areaid,edmuname.isEnabled()).setCallBack(new WebServiceUtil.WebServiceCallBack()
		{
			@Override
			public void onSuccess(String result)
			{
				try
				{
					String err = new JSONObject(result).getString("error");
					if (TextUtils.equals(err, "0"))
					{
						baseFunc.ShowMsgLT("更新成功!");
						// After success the name locks, so later saves here pass false and no
						// longer copy the field into member_name; the saved object then replaces
						// the single stored User.
						edmuname.setEnabled(false);
						db.deleteAll(User.class);
						db.save(updateUser);
					} else if(TextUtils.equals("name_exists",err))
					{
						baseFunc.ShowMsgLT("用户名已经被注册!");
					}else {
						baseFunc.ShowMsgLT("信息更新失败!");
					}
				} catch (Exception e)
				{
					baseFunc.ShowMsgLT("信息更新失败!");
				}
			}

			@Override
			public void onError(String msg)
			{
				baseFunc.ShowMsgLT("信息更新失败!");
			}
		}).invokeByPOST();
	}

	private void setArea(String provinceid, String provincename, String cityid, String cityname, String areaid, String areaname)
	{
		this.provinceid = provinceid;
		this.cityid = cityid;
		this.areaid = areaid;
		// Names are joined with single spaces, so provincename P, cityname C and areaname A give
		// "P C A".
		String areainfo = provincename + " " + cityname + " " + areaname;
		updateUser.member_areainfo = areainfo;
		edlocation.setText(areainfo);
	}

	private void upload(String path)
	{
		if (path != null)
		{
			// Uploads under the member id; on success the returned string is used as the avatar
			// URL.
			new UpYunUtil(mContext, user.member_id).setUploadFile(path).setOnUploaded(new UpYunUtil.OnUploaded()
			{
				@Override
				public void onSuccess(String result)
				{
					// Clearing the image cache for that URL first stops a copy already cached at
					// the same address from being shown.
					bUtils.clearCache(result);
					updateUser.member_avatar = result;
					RefrehHeadicon(result);
				}

				@Override
				public void onError(String result)
				{
					baseFunc.ShowMsgST("上传失败,请在分红商城设置头像!");
				}
			}).upload();
		}
	}

}
