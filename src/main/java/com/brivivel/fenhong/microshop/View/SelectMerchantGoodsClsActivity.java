/*
 * First step of a merchant goods-category picker: lists the categories whose parent id is pid,
 * taken from the "VAL" extra or "0", fetched from the merchant web service. Tapping a row stores
 * it in mgc and opens SelectMerchantGoodsClsActivity1 with its gc_id under request code 5. When
 * that returns OK with data, this screen returns its own OK result carrying the level-one id and
 * name from mgc and the level-two and level-three ids and names from the returned extras, then
 * finishes. Pull-down reloads the whole list; load-more ends at once because there is no paging.
 */
package com.brivivel.fenhong.microshop.View;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivivel.fenhong.microshop.BaseUI.BaseActivity;
import com.brivivel.fenhong.microshop.Model.MerchantinGoodCls;
import com.brivivel.fenhong.microshop.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brilelia.toolkits.webservice.merchant.BaseBO_M;
import com.brilelia.toolkits.webservice.merchant.WebServiceUtil_M;
import com.brilelia.toolkits.widgets.PullableView.PullToRefreshLayout;
import com.brilelia.toolkits.widgets.PullableView.supportView.PullableSwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SelectMerchantGoodsClsActivity extends BaseActivity {
        
        @ViewInject(parentId = R.id.comtop, value = R.id.comment)
        ImageView comment;
        @ViewInject(parentId = R.id.comtop, value = R.id.headTV)
        TextView headTV;
        @ViewInject(R.id.refresh_view)
        PullToRefreshLayout refresh_view;
        @ViewInject(R.id.content_view)
        PullableSwipeMenuListView content_view;
        
        /**
         * Created in init before getData runs, because getData calls it.
         */
        private BaseBO_M baseBO_M;
        MerchantinGoodsClsAdapter adapter;
        /**
         * Parent category id sent to the service; stays "0" when the extras are missing.
         */
        private String pid="0";
        List<MerchantinGoodCls>list = new ArrayList<MerchantinGoodCls>();
        /**
         * Row chosen last; onActivityResult reads its id and name as the level-one values.
         */
        MerchantinGoodCls mgc;

        @OnClick(parentId = R.id.comtop, value =R.id. backBtn)
        public void onTopClick(View v) {
                switch (v.getId()) {
                case R.id.backBtn:
                        finish();
                        break;

                default:
                        break;
                }
        }

        @Override
        public void init() {
                super.init();
                setContentView(R.layout.activity_deposit_record);
                fhapp.AddActivity(this);
                ViewUtils.inject(this);
                baseBO_M = new BaseBO_M(mContext);
                 // A missing extras bundle throws and is swallowed, keeping the default pid.
                 try {
                	pid = getIntent().getExtras().getString("VAL");
                } catch (Exception e) {
                }
                 
                initView();
                // Loads once at start without waiting for a pull; the refresh callbacks close the
                // animation whether or not one is running.
                getData();
        }
        @Override
        protected void onActivityResult(int requestCode, int resultCode,
        		Intent data) {
        	// Only an OK result that carries data and belongs to request 5 is forwarded; anything
        	// else leaves this screen open.
        	if(resultCode == RESULT_OK && data!=null){
        		if(requestCode == 5){
        			// This intent is used only as the result data, so its target class does not
        			// matter.
        			Intent i = new Intent(mContext,SelectMerchantGoodsClsActivity.class);
        			i.putExtra("gc_id1", mgc.gc_id);
    				i.putExtra("gc_name1", mgc.gc_name);
    				i.putExtra("gc_id2", data.getExtras().getString("gc_id2"));
    				i.putExtra("gc_name2", data.getExtras().getString("gc_name2"));
    				i.putExtra("gc_id3", data.getExtras().getString("gc_id3"));
    				i.putExtra("gc_name3", data.getExtras().getString("gc_name3"));
    				setResult(RESULT_OK,i);
    				finish();
        		}
        	}
        	super.onActivityResult(requestCode, resultCode, data);
        }

        private void initView() {
                headTV.setText("选择经营类目(一)");
                comment.setVisibility(View.INVISIBLE);
                adapter = new MerchantinGoodsClsAdapter(mContext);
                content_view.setAdapter(adapter);
                content_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
						mgc = adapter.getItem(position);
						baseFunc.GOTOActivityForResult(SelectMerchantGoodsClsActivity1.class,mgc.gc_id,5);
					}
				});
                refresh_view.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
						getData();
					}
					@Override
					public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
						// No paging: load-more reports success at once without a request.
						pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
					}
				});
        }

        private void getData() {
                baseBO_M.get_goods_class(pid).setCallBack(
                                new WebServiceUtil_M.WebServiceCallBack() {
                                        
                                        @Override
                                        public void onSuccess(String result) {
                                               try {
													JSONObject json = new JSONObject(result);
													String res = json.getString("result");
													String err = json.getString("error");
													// On success the adapter list is replaced whole. Any
													// non-"0" error code ends a refresh as failed, shows a
													// message and leaves the list unchanged.
													if(TextUtils.equals("0", err)){
														list = new Gson().fromJson(res, new TypeToken<List<MerchantinGoodCls>>(){}.getType());
														adapter.setList(list);
														adapter.notifyDataSetChanged();
														refresh_view.refreshFinish(PullToRefreshLayout.SUCCEED);
													}else{
														refresh_view.refreshFinish(PullToRefreshLayout.FAIL);
														baseFunc.ShowMsgST("数据获取失败,请返回重试!");
													}
												} catch (Exception e) {
													// Invalid JSON or a missing "result" or "error" key
													// lands here, ends the refresh as failed and keeps
													// the current list.
													refresh_view.refreshFinish(PullToRefreshLayout.FAIL);
													baseFunc.ShowMsgST("数据格式出错!");
												} 
                                        }
                                        
                                        @Override
                                        public void onError(String msg) {
                                        	// Transport failure: the refresh ends as failed and
                                        	// the user is asked to check the network.
                                        	refresh_view.refreshFinish(PullToRefreshLayout.FAIL);
                                        	baseFunc.ShowMsgST("信息获取失败,请检查网络!");
                                        }
                                }).invokeByGET();
        }
}
