/*
 * Lets the user pick product images and edit a caption, then share them to the timeline through
 * ShareWithMulImgs. init sets up the layout and injected views, then initView parses a ShareEntity
 * from the "VAL" extra and calls getData. getData starts two independent async requests: one
 * shortens entity.siteUrl and one loads the goods details for entity.id. Each request's completion
 * calls RefreshView, which writes the name and short URL into the editor and fills the image grid.
 * The share button in the top bar reads the edited text and the cached image files from the
 * adapter. onResume and onPause report page timing to analytics.
 */
package com.brivivel.fenhong.microshop.View;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.demo.ShareWithMulImgs;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.brivivel.fenhong.microshop.Base.ShortUrlUtils;
import com.brivivel.fenhong.microshop.BaseUI.BaseActivity;
import com.brivivel.fenhong.microshop.Model.ShareEntity;
import com.brivivel.fenhong.microshop.Model.Tags;
import com.brivivel.fenhong.microshop.R;
import com.brivivel.fenhong.microshop.View.adapter.ShareImgsAdapter;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brilelia.toolkits.webservice.WebServiceUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShareMulImgsActivity extends BaseActivity {

	@ViewInject(parentId = R.id.comtop, value = R.id.backBtn)
	ImageView backBtn;
	@ViewInject(parentId = R.id.comtop, value = R.id.headTV)
	TextView headTV;
	@ViewInject(parentId = R.id.comtop, value = R.id.comment)
	ImageView comment;

	@OnClick(parentId = R.id.comtop, value = { R.id.backBtn, R.id.comment })
	public void onTopClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			finish();
			break;
		case R.id.comment:// 分享
			// Sharing is blocked when the text is empty, and the shake animation draws the user to
			// the field.
			if (edcontent.length() == 0) {
				baseFunc.ShowMsgST("内容不能为空!");
				YoYo.with(Techniques.Shake).duration(700).playOn(edcontent);
				return;
			}
			// Any exception while collecting the files or sharing is reported as images that are
			// still caching.
			try {
				File[] filesArr = adapter.getimgcache();
				if (filesArr.length == 0) {
					baseFunc.ShowMsgST("至少勾选一张图片!");
					return;
				}
				// goods_jingle is the share title and stays "" until the goods request succeeds.
				ShareWithMulImgs.shareMultiplePictureToTimeLine(mContext,
						goods_jingle, edcontent.getText().toString(), filesArr);
			} catch (Exception e) {
				baseFunc.ShowMsgST("请等图片缓冲完成再点击分享!");
			}
			break;
		default:
			break;
		}
	}

	@ViewInject(R.id.edcontent)
	EditText edcontent;

	@ViewInject(R.id.gridView)
	GridView gridView;
	private ShareImgsAdapter adapter;		// 分享图片列表适配器

	/**
	 * Null when the extra is missing or is not valid JSON; getData then shows an error and closes
	 * the screen.
	 */
	private ShareEntity entity;
	/**
	 * These start as empty strings so that RefreshView and sharing work before the goods request
	 * returns; goods_images stays null until then, and RefreshView treats null as having no
	 * images.
	 */
	private String goods_jingle = "", goods_name = "";
	private JSONArray goods_images;
	/**
	 * Holds the shortened link, or the full siteUrl when shortening fails.
	 */
	private String shortUrl = "";

	public void init() {
		super.init();
		setContentView(R.layout.activity_share_mulimgs);
		fhapp.AddActivity(this);
		ViewUtils.inject(this);

		comment.setVisibility(View.VISIBLE);
		comment.setImageResource(R.drawable.selector_btn_share);
		headTV.setText("分享至朋友圈");
		initView();
	}

	private void initView() {

		try {
			// If getExtras() is null, the exception is caught and leaves entity null.
			String val = getIntent().getExtras().getString("VAL");
			entity = new Gson().fromJson(val, ShareEntity.class);
		} catch (Exception e) {
			entity = null;
		}
		adapter = new ShareImgsAdapter(mContext);
		gridView.setAdapter(adapter);
		getData();
	}

	private void getData() {
		if (entity != null && entity.id != null && entity.siteUrl != null) {
			// This local variable hides the shortUrl field, so the callbacks assign the field
			// through ShareMulImgsActivity.this.
			ShortUrlUtils shortUrl = new ShortUrlUtils(entity.siteUrl);
			shortUrl.setCallBack(new ShortUrlUtils.ShortUrlCallBack() {
				@Override
				public void onSuccess(String shorurl) {
					ShareMulImgsActivity.this.shortUrl = shorurl;
					// The two requests may finish in either order, and each callback redraws from
					// the current fields. If the short URL arrives first, the text becomes "\n"
					// plus the link; when the goods request later succeeds, the text becomes the
					// name, a newline and the link.
					RefreshView(goods_name, goods_images);
				}

				@Override
				public void onError(String error) {
					Log.d("ShortUrlUtils", "短链生成失败!");
					ShareMulImgsActivity.this.shortUrl = entity.siteUrl;
					RefreshView(goods_name, goods_images);
				}
			}).getShortUrl();

			baseBO.get_sharegoods(entity.id).setShowDlg(false)
					.setCallBack(new WebServiceUtil.WebServiceCallBack() {
						@Override
						public void onSuccess(String result) {
							try {
								JSONObject json = new JSONObject(result);
								String res = json.getString("result"), err = json
										.getString("error");
								// An "error" value of "0" means success; "result" holds a nested
								// JSON string that must be parsed a second time.
								if (TextUtils.equals("0", err)) {
									JSONObject ret = new JSONObject(res);
									goods_jingle = ret.getString("goods_jingle");
									goods_name = ret.getString("goods_name");
									goods_images = ret
											.getJSONArray("goods_images");
									RefreshView(goods_name, goods_images);
								} else {
									baseFunc.ShowMsgLT("信息获取失败,请重试!");
								}
							} catch (Exception e) {
								baseFunc.ShowMsgLT("信息获取失败,请重试!");
							}
						}

						@Override
						public void onError(String msg) {
							baseFunc.ShowMsgLT("信息获取失败,请重试!");
						}
					}).invokeByGET();
		} else {
			baseFunc.ShowMsgLT("数据错误,无法分享!");
			finish();
		}
	}

	private void RefreshView(String name, JSONArray pic) {
		// Replaces the whole editor text on each call, so a later callback overwrites anything the
		// user has already typed.
		edcontent.setText(name + "\n" + shortUrl);
		if (pic != null && pic.length() > 0) {
			List<Tags> list = new ArrayList<Tags>();
			for (int i = 0; i < pic.length(); i++) {
				try {
					Tags pics = new Tags();
					// Each entry starts with flag true, and tag_id holds the image string at that
					// index.
					pics.flag = true;
					pics.tag_id = pic.getString(i);
					list.add(pics);
				} catch (Exception e) {
				}
			}
			// The adapter keeps its previous contents when no entry could be read.
			if (list != null && list.size() > 0) {
				adapter.setList(list);
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * The same name is passed to both onPageStart and onPageEnd so that analytics can pair them.
	 */
	private String mPageName = "多图分享界面";
	protected void onResume() {
		MobclickAgent.onPageStart(mPageName);
		super.onResume();
	}
	protected void onPause() {
		MobclickAgent.onPageEnd(mPageName);
		super.onPause();
	}
}
