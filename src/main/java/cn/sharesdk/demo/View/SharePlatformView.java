/*
 * Builds a sharing panel: it inflates a grid of share targets plus a close button, and on a grid
 * click it tags the entity's URLs with a type code, tries to shorten the link with ShortUrlUtils,
 * then runs the platform-specific share chosen by grid position. ShareSDK results and direct
 * outcomes are posted as messages to a Handler, which dismisses the loading dialog and reports to
 * the registered ICallBack with the last clicked position. SetICallBack must be called before any
 * result arrives, because the handler invokes the callback without a null check. The caller places
 * getView() in its own layout.
 */
package cn.sharesdk.demo.View;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.renren.Renren;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.brivivel.fenhong.microshop.Base.BaseLib;
import com.brivivel.fenhong.microshop.Base.BaseVar;
import com.brivivel.fenhong.microshop.Base.ShortUrlUtils;
import com.brivivel.fenhong.microshop.Model.ShareEntity;
import com.brivivel.fenhong.microshop.R;
import com.brivivel.fenhong.microshop.View.ShareMulImgsActivity;
import com.google.gson.Gson;
import com.brilelia.libs.BaseFunc;
import com.brilelia.toolkits.AndroidShare;
import com.brilelia.toolkits.widgets.LoadingDialog;

import java.util.HashMap;
import java.util.List;

public class SharePlatformView {
	/**
	 * Message codes passed to the handler, which maps each one to the matching ICallBack method.
	 */
	public static final int MSG_ERROR = 1;
	public static final int MSG_COMPLETE = 2;
	public static final int MSG_CANCEL = 3;
	private Context mContext;
	private ShareEntity mEntity = null;
	ICallBack iBack = null;
	private LoadingDialog lDialog = null;
	private BaseFunc baseFunc;
	/**
	 * Last clicked grid position, read later by the handler; a second click before the first
	 * result arrives overwrites it, so the result is reported against the newer position.
	 */
	private int index = 0;
	private View shareView;

	public SharePlatformView(Context context, ShareEntity entity,
			Boolean showtoast) {
		mContext = context;
		mEntity = entity;
		lDialog = new LoadingDialog(mContext);
		lDialog.setMessage("正在分享");
		baseFunc = new BaseFunc(mContext);
		shareView = View.inflate(mContext, R.layout.sharekits, null);
		YoYo.with(Techniques.FadeInUp).duration(700).playOn(shareView);
		GridView gridView = (GridView) shareView
				.findViewById(R.id.gridView);
		Button btn_close = (Button) shareView
				.findViewById(R.id.btn_close);
		btn_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (iBack!=null) {
					iBack.OnCloseBtnClick();
				}
			}
		});
		// Each map from getShareGrids supplies "img" and "txt" for one cell; the list order must
		// match the cases in onShare and getShareType, since the position alone selects the
		// platform.
		SimpleAdapter adapter = new SimpleAdapter(mContext,
				BaseVar.getShareGrids(mContext), R.layout.main_grid_item,
				new String[] { "img", "txt" }, new int[] { R.id.logoImageView,
						R.id.nameTextView });
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// With a null entity a click does nothing: no dialog, no callback.
				if (mEntity != null) {
					lDialog.show();
					// The panel-close notification is sent before onPlatClick, so the host hides
					// the panel before learning which platform was picked.
					if (iBack!=null) {
						iBack.OnCloseBtnClick();
					}
					if (iBack!=null) {
						iBack.onPlatClick(position);
					}
					index = position;
					// The code comes from getShareType, e.g. position 1 appends "&type=5" to both
					// siteUrl and titleUrl; this mutates the shared entity on every click.
					mEntity.siteUrl+="&type="+getShareType(index);
					mEntity.titleUrl+="&type="+getShareType(index);
					// Only siteUrl is shortened; on success both fields take the short link, and
					// on error the share proceeds with the long URLs, so onShare runs exactly once
					// either way.
					new ShortUrlUtils(mEntity.siteUrl).setCallBack(new ShortUrlUtils.ShortUrlCallBack() {
						
						@Override
						public void onSuccess(String result) {
							mEntity.siteUrl = result;
							mEntity.titleUrl = result;
							onShare(position);
						}
						
						@Override
						public void onError(String msg) {
							onShare(position);
						}
					}).getShortUrl();
				}
			}
		});
	}

	public void SetICallBack(ICallBack iCallBack) {
		iBack = iCallBack;
	}

	/**
	 * Turns ShareSDK outcomes into handler messages, so the dialog and the callback are handled on
	 * the handler's thread.
	 */
	private PlatformActionListener listener = new PlatformActionListener() {

		@Override
		public void onError(Platform arg0, int arg1, Throwable arg2) {
			handler.sendEmptyMessage(MSG_ERROR);
		}

		@Override
		public void onComplete(Platform arg0, int arg1,
				HashMap<String, Object> arg2) {
			handler.sendEmptyMessage(MSG_COMPLETE);
		}

		@Override
		public void onCancel(Platform arg0, int arg1) {
			handler.sendEmptyMessage(MSG_CANCEL);
		}
	};
	/**
	 * The no-argument Handler binds to the Looper of the thread running this field initializer, so
	 * the object must be constructed on a thread with a Looper, normally the UI thread.
	 */
	private Handler handler = new Handler() {

		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			// Dismissed for every message, including unknown codes, before the callback runs.
			lDialog.dismiss();
			switch (msg.what) {
			case MSG_ERROR:
				iBack.OnShareError(index);
				break;
			case MSG_COMPLETE:
				iBack.OnShareComplete(index);
				break;
			case MSG_CANCEL:
				iBack.OnShareCancel(index);
				break;
			default:
				break;
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * Positions 0 to 8 each select one target; any other position matches no case, so nothing
	 * happens and the loading dialog stays shown.
	 */
	private void onShare(int position){
		switch (position) {
		case 0:
			// QQ空间
			QZone.ShareParams sp_qzone = new QZone.ShareParams();
			sp_qzone.setTitle(mEntity.title);
			sp_qzone.titleUrl = mEntity.titleUrl; // 标题的超链接
			sp_qzone.setText(mEntity.text);
			sp_qzone.setImageUrl(mEntity.imageUrl);
			sp_qzone.setSite(mEntity.site);
			sp_qzone.siteUrl = mEntity.siteUrl;
			sp_qzone.setUrl(mEntity.siteUrl);
			try {
				Platform qzone = ShareSDK.getPlatform(mContext, QZone.NAME);
				qzone.SSOSetting(true);
				qzone.setPlatformActionListener(listener);
				qzone.share(sp_qzone);
			} catch (Exception e) {
				handler.sendEmptyMessage(MSG_ERROR);
			}
			break;
		case 1:
			// 微信好友
			Platform.ShareParams spweixin = new Platform.ShareParams();
			spweixin.setTitle(mEntity.title);
			spweixin.setText(mEntity.text);
			spweixin.setShareType(Platform.SHARE_WEBPAGE);
			spweixin.setUrl(mEntity.siteUrl);
			spweixin.setImageUrl(mEntity.imageUrl);
			try {
				Platform platwexin = ShareSDK.getPlatform(mContext,
						Wechat.NAME);
				platwexin.setPlatformActionListener(listener);
				platwexin.share(spweixin);
			} catch (Exception e) {
				handler.sendEmptyMessage(MSG_ERROR);
			}
			break;
		case 2:
			// 微信朋友圈
			Platform.ShareParams spwxcom = new Platform.ShareParams();
			// Moments receives the text as its title and the entity title as its site.
			spwxcom.setTitle(mEntity.text);
			spwxcom.setText(mEntity.text);
			spwxcom.setShareType(Platform.SHARE_WEBPAGE);
			spwxcom.setUrl(mEntity.siteUrl);
			spwxcom.setSite(mEntity.title);
			spwxcom.setImageUrl(mEntity.imageUrl);
			try {
				Platform platwexin = ShareSDK.getPlatform(mContext,
						WechatMoments.NAME);
				platwexin.setPlatformActionListener(listener);
				platwexin.share(spwxcom);
			} catch (Exception e) {
				handler.sendEmptyMessage(MSG_ERROR);
			}
			break;
		case 3:
			// 微信多图分享
			if (!isAvilible(mContext, "com.tencent.mm")) {
				lDialog.dismiss();
				baseFunc.ShowMsgLT("请先安装微信!");
				break;
			}
			// Only entities with shareType 0 are passed on, serialized to JSON for
			// ShareMulImgsActivity; completion is reported as soon as the activity is launched,
			// not when sharing finishes.
			if (mEntity.shareType == 0) {
				baseFunc.GOTOActivity(ShareMulImgsActivity.class,
						new Gson().toJson(mEntity));
				handler.sendEmptyMessage(MSG_COMPLETE);
			} else {
				baseFunc.ShowMsgLT("暂时只支持商品分享!");
				lDialog.dismiss();
			}
			break;
		case 4:
			// 新浪微博
			try {
				SinaWeibo.ShareParams sp_sina = new SinaWeibo.ShareParams();
				sp_sina.setTitle(mEntity.title);
				sp_sina.setTitleUrl(mEntity.titleUrl);
				// The post text is the entity text immediately followed by siteUrl, with no
				// separator.
				sp_sina.setText(mEntity.text + mEntity.siteUrl);
				sp_sina.setImageUrl(mEntity.imageUrl);
				sp_sina.setSite(mEntity.site);
				sp_sina.setUrl(mEntity.siteUrl);
				sp_sina.setSiteUrl(mEntity.siteUrl);

				Platform pf_sina = ShareSDK.getPlatform(mContext,
						SinaWeibo.NAME);
				pf_sina.SSOSetting(true);
				pf_sina.setPlatformActionListener(listener);
				pf_sina.share(sp_sina);
			} catch (Exception e) {
				handler.sendEmptyMessage(MSG_ERROR);
			}
			break;
		case 5:
			// 腾讯微博
			try {
				TencentWeibo.ShareParams sp_tc = new TencentWeibo.ShareParams();
				sp_tc.setTitle(mEntity.title);
				sp_tc.setTitleUrl(mEntity.titleUrl);
				sp_tc.setText(mEntity.text + mEntity.siteUrl);
				sp_tc.setImageUrl(mEntity.imageUrl);
				sp_tc.setSite(mEntity.site);
				sp_tc.setUrl(mEntity.siteUrl);
				sp_tc.setSiteUrl(mEntity.siteUrl);

				Platform pf_tc = ShareSDK.getPlatform(mContext,
						TencentWeibo.NAME);
				pf_tc.SSOSetting(true);
				pf_tc.setPlatformActionListener(listener);
				pf_tc.share(sp_tc);
			} catch (Exception e) {
				handler.sendEmptyMessage(MSG_ERROR);
			}
			break;
		case 6:
			// 人人
			try {
				Renren.ShareParams sp_renren = new Renren.ShareParams();
				sp_renren.setTitle(mEntity.title);
				sp_renren.titleUrl = mEntity.titleUrl;
				sp_renren.setText(mEntity.text+mEntity.siteUrl);
				sp_renren.setImageUrl(mEntity.imageUrl);
				sp_renren.setUrl(mEntity.siteUrl);
				sp_renren.setSite(mEntity.site);
				sp_renren.setSiteUrl(mEntity.siteUrl);
				Platform pf_renren = ShareSDK.getPlatform(mContext,
						Renren.NAME);
				pf_renren.SSOSetting(true);
				pf_renren.setPlatformActionListener(listener);
				pf_renren.share(sp_renren);
			} catch (Exception e) {
				handler.sendEmptyMessage(MSG_ERROR);
			}
			break;
		case 7:
			// 复制链接
			try {
				// Copies titleUrl, which by now holds the short link if shortening succeeded; this
				// branch reports through toasts only, never through ICallBack.
				BaseLib.Clip(mContext, mEntity.titleUrl);
				baseFunc.ShowMsgST("复制成功!");
				lDialog.dismiss();
			} catch (Exception e) {
				baseFunc.ShowMsgST("复制出错!");
				lDialog.dismiss();
			}
			break;
		case 8:
			// 系统分享
			AndroidShare asys = new AndroidShare(mContext, mEntity.imageUrl);
			// The outcome rests only on shareBySystem's boolean, taken as complete or error.
			if(asys.shareBySystem(mEntity.text,mEntity.siteUrl)){
				handler.sendEmptyMessage(MSG_COMPLETE);
			}else{
				handler.sendEmptyMessage(MSG_ERROR);
			}
			break;
		}
	}
	
	public View getView(){
		return shareView;
	}
	
	/**
	 * Maps a grid position to the type code appended to the URLs; positions 2 and 3 both give "4",
	 * position 7 gives "-1", and a position outside 0 to 8 comes back unchanged, e.g. 9 gives "9".
	 */
	public static String getShareType(int i) {
		switch (i) {
		case 0:
			i = 6;
			break;
		case 1:
			i = 5;
			break;
		case 2:
			i = 4;
			break;
		case 3:
			i = 4;
			break;
		case 4:
			i = 3;
			break;
		case 5:
			i = 2;
			break;
		case 6:
			i = 7;
			break;
		case 7:
			i = -1;
			break;
		case 8:
			i=9;
			break;
		}
		return String.valueOf(i);
	}

	/**
	 * In every method, position is the grid position that was clicked.
	 */
	public static interface ICallBack {
		public void onPlatClick(int position);

		public void OnShareComplete(int position);

		public void OnShareCancel(int position);

		public void OnShareError(int position);
		
		/**
		 * Fired by the close button and also at the start of every grid click that has an entity.
		 */
		public void OnCloseBtnClick();
	}
	
    /**
     * Scans every installed package with a case-insensitive name match; returns false on an empty
     * list or when no name matches.
     */
    public  boolean isAvilible(Context context, String packageName){
    	final PackageManager packageManager = context.getPackageManager();//获取packagemanager
    	List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);//获取所有已安装程序的包信息
    	for(int i=0;i<pinfo.size();i++){
	    	if(pinfo.get(i).packageName.equalsIgnoreCase(packageName))
	    	return true;
	    }
    	return false;
    }

}
