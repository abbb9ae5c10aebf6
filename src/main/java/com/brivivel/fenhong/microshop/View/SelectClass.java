/*
 * Builds a standalone view for choosing a shop category, which a caller places in a CustomeDialog
 * and hands over with setDlg. The constructor inflates the layout, takes DbUtils from the
 * application, finds the children, wires the listeners and loads the categories for shopid from
 * the local database ordered by wclass_sort. The grid always starts with a synthetic "def"
 * category marked selected, followed by the stored ones. OK dismisses the dialog and passes the
 * adapter's selected item to the listener; add closes this dialog and opens an AddClass dialog
 * instead.
 */
package com.brivivel.fenhong.microshop.View;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.brivivel.fenhong.microshop.FHApp;
import com.brivivel.fenhong.microshop.Model.ShopClass;
import com.brivivel.fenhong.microshop.R;
import com.brivivel.fenhong.microshop.View.adapter.CustomeDialog;
import com.brivivel.fenhong.microshop.View.adapter.SelectClsAdapter;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;

import java.util.ArrayList;
import java.util.List;

public class SelectClass {
	//控件部分
	private View view ;
	private GridView grid;
	private TextView btn_ok,tv_add;
	private Button btn_close;
	//数据部分
	private Context mContext;
	private DbUtils db ;
	private SelectClsAdapter adapter;
	private CustomeDialog dlg = null;
	private List<ShopClass> classes = new ArrayList<ShopClass>();
	private String shopid ;//所属微店ID
	public SelectClass(Context context,String shopid){
		this.mContext = context;
		this.shopid = shopid;
		view = View.inflate(mContext, R.layout.selectclass, null);
		// The context must be an Activity whose application is FHApp, or these casts throw.
		FHApp fhapp = (FHApp) ((Activity)mContext).getApplication();
		db = fhapp.getdb();
		FindViewByID();
		initData();

	}
	private void FindViewByID(){
		grid = (GridView) view.findViewById(R.id.gridView);
		btn_ok = (TextView) view.findViewById(R.id.btn_ok);
		tv_add = (TextView) view.findViewById(R.id.tv_add);
		btn_close = (Button) view.findViewById(R.id.btn_close);
	}
	public void setDlg(CustomeDialog dialog){
		this.dlg = dialog;
	}
	public void setSelectClassListener(onSelectClassListener l){
		this.listener = l;
	}
	private onSelectClassListener listener  = null;
	/**
	 * The default entry always comes first and selected; a null list yields a grid with only that
	 * entry.
	 */
	public void RefreshClsView(List<ShopClass> clses){
		List<ShopClass> mclses = new ArrayList<ShopClass>();
		ShopClass defCls = new ShopClass();
		defCls.wclass_id = "def";
		defCls.wclass_name = "默认分类";
		defCls.wclass_sort = "0";
		defCls.shop_id = shopid;
		defCls.Selected = true;
		mclses.add(defCls);
		if(clses != null)
		{
			mclses.addAll(clses);
		}
		adapter.setList(mclses);
		adapter.notifyDataSetChanged();
	}
	private void initData(){
		btn_ok.setOnClickListener(l);
		btn_close.setOnClickListener(l);
		tv_add.setOnClickListener(l);
		adapter = new SelectClsAdapter(mContext);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
									long id) {
				adapter.setItemSelected(pos);
			}
		});

		try{
			// A failed query is swallowed, leaving classes as the empty list, so the grid shows
			// just the default entry.
			classes = db.findAll(Selector.from(ShopClass.class).where("shop_id","=",shopid).orderBy("wclass_sort"));
		}
		catch (Exception ex){
		}
		RefreshClsView(classes);
	}
	public View getView(){
		return this.view;
	}
	
	private View.OnClickListener l = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// The picker is closed before AddClass opens in a new dialog, so a class added there
			// is not shown here; nothing opens when shopid is null.
			case R.id.tv_add:
				if(dlg!= null){
					dlg.dismiss();
				}
				if(shopid != null){
					AddClass addCls = new AddClass(mContext,shopid);
					CustomeDialog cdlg = new CustomeDialog(mContext);
					addCls.setDlg(cdlg);
					cdlg.setCustomeView(addCls.getView());
					cdlg.show();
				}
				break;
			case R.id.btn_close:
				if(dlg!= null){
					dlg.dismiss();
				}
				break;
			case R.id.btn_ok: 
				if(dlg!= null){
					dlg.dismiss();
				}

				// The dialog is dismissed first; without a listener the choice is simply dropped.
				if(listener != null){
					listener.OnOkBtnClick(v,adapter.getSelectedItem());
				} 
				break;
			}
		}
	};
	public interface onSelectClassListener{
		void OnOkBtnClick(View v,ShopClass cls);
	}
}
