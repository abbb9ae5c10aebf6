/*
 * Shows the same timeline share screen, but loads the share content itself on a background thread
 * from a fixed endpoint, keyed by entity.id. The worker thread stores the title, URL, note and
 * image array in fields, then sends message 0 on success or 1 on any failure. The handler reacts
 * on the UI thread: on 0 it fills the editor with the note and URL and loads the image grid, on 1
 * it shows an error and closes the screen. The share button uses wxtitle as the title, along with
 * the edited text and the cached image files from the adapter.
 */
package com.brivivel.fenhong.microshop.View;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.demo.ShareWithMulImgs;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.brivivel.fenhong.microshop.BaseUI.BaseActivity;
import com.brivivel.fenhong.microshop.Model.ShareEntity;
import com.brivivel.fenhong.microshop.Model.Tags;
import com.brivivel.fenhong.microshop.R;
import com.brivivel.fenhong.microshop.View.adapter.ShareImgsAdapter;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brilelia.toolkits.NetworkUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShareMulImgsActivity_FH extends BaseActivity {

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
			if (edcontent.length() == 0) {
				baseFunc.ShowMsgST("内容不能为空!");
				YoYo.with(Techniques.Shake).duration(700).playOn(edcontent);
				return;
			}
			try {
				File[] filesArr = adapter.getimgcache();
				if (filesArr.length == 0) {
					baseFunc.ShowMsgST("至少勾选一张图片!");
					return;
				}
				// wxtitle is still null if the fetch has not yet succeeded.
				ShareWithMulImgs.shareMultiplePictureToTimeLine(mContext,
						wxtitle, edcontent.getText().toString(), filesArr);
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
	private ShareImgsAdapter adapter;

	private ShareEntity entity;
	/**
	 * The worker thread writes these fields before it sends message 0, and the handler reads them
	 * only after that message arrives.
	 */
	private String wxtitle, wxurl, wxnote1;
	private JSONArray wxpic;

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
		// Only the id is required here, because the URL comes back from the server.
		if (entity != null && entity.id != null) {
			// NetworkUtil.httpGet is a synchronous call, so it runs off the main thread, and all
			// view updates go through the handler.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String url = "http://www.shop.example/dproot/task/wxlist/api.php?act=share_item&id="
								+ entity.id;
						// A network failure, malformed JSON or a missing key all end in message 1
						// through the catch block.
						String result = NetworkUtil.httpGet(url);
						JSONObject json = new JSONObject(result);
						String res = json.getString("result"), err = json
								.getString("error");
						// An "error" of "0" means success; "result" is a nested JSON string that
						// is parsed again.
						if (TextUtils.equals("0", err)) {
							JSONObject ret = new JSONObject(res);
							wxtitle = ret.getString("wxtitle");
							wxurl = ret.getString("wxurl");
							wxnote1 = ret.getString("wxnote1");
							wxpic = ret.getJSONArray("wxpic");
							handler.sendEmptyMessage(0);
						} else {
							handler.sendEmptyMessage(1);
						}
					} catch (Exception e) {
						handler.sendEmptyMessage(1);
					}
				}
			}).start();
		} else {
			baseFunc.ShowMsgLT("数据错误,无法分享!");
			finish();
		}
	}

	private void RefreshView(String name, JSONArray pic) {
		edcontent.setText(name);
		if (pic != null && pic.length() > 0) {
			List<Tags> list = new ArrayList<Tags>();
			for (int i = 0; i < pic.length(); i++) {
				try {
					Tags pics = new Tags();
					pics.flag = true;
					pics.tag_id = pic.getString(i);
					list.add(pics);
				} catch (Exception e) {
				}
			}
			if (list != null && list.size() > 0) {
				adapter.setList(list);
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * A Handler built without a Looper binds to the thread that constructs the activity, which is
	 * the main thread, so handleMessage can touch views. Message 0 means success and 1 means
	 * failure.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// The editor text is the note, a newline, and then the share URL.
				RefreshView(wxnote1 + "\n" + wxurl, wxpic);
				break;
			case 1:
				baseFunc.ShowMsgLT("数据错误,无法分享!");
				finish();
				break;
			}
		}
	};
}
