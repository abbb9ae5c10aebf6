/*
 * Lists push messages kept in the local database, as either a chat-record list or a news list,
 * chosen by the "VAL" extra of the starting intent. Tapping a message marks it read and opens a
 * chat or a web page depending on its activity code. Messages can be deleted one at a time by
 * swiping or all at once from the header button, each after a confirmation dialog. The msgs field
 * holds the rows loaded by getData and is what clear-all deletes.
 */
package com.brivivel.fenhong.microshop.View;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.brivivel.fenhong.microshop.Base.BaseLib;
import com.brivivel.fenhong.microshop.BaseUI.BaseActivity;
import com.brivivel.fenhong.microshop.Model.ComWebEntity;
import com.brivivel.fenhong.microshop.Model.PushMessage;
import com.brivivel.fenhong.microshop.R;
import com.brivivel.fenhong.microshop.View.adapter.MsgAdapter;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brilelia.toolkits.widgets.PullableView.PullToRefreshLayout;
import com.brilelia.toolkits.widgets.PullableView.supportView.PullableSwipeMenuListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MsgCenter extends BaseActivity {
    @ViewInject(parentId = R.id.comtop, value = R.id.headTV)
    TextView headTV;
    @ViewInject(parentId = R.id.comtop, value = R.id.backBtn)
    ImageView backBtn;
    @ViewInject(parentId = R.id.comtop, value = R.id.comment)
    ImageView comment;
    MsgAdapter adapter;
    @ViewInject(R.id.content_view)
    PullableSwipeMenuListView content_view;
    @ViewInject(R.id.refresh_view)
    PullToRefreshLayout refresh_view;
    /**
     * Rows last loaded from the database. It is never null after getData, so the clear-all check
     * and deleteAll can use it directly.
     */
    List<PushMessage> msgs = new ArrayList<PushMessage>();
    private String mPageName = "消息中心界面";

    @OnClick(parentId = 2131099662, value = {2131099923, 2131099924, 2131099925})
    public void onTopViewClick(View view) {
        switch (view.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.comment:
                // The clear-all dialog only appears when at least one message is loaded.
                if(msgs!=null&&msgs.size()>0){
                    ClearMsg(true, 0);
                }
                break;
        }
    }

    @Override
    public void init() {
        super.init();
        setContentView(R.layout.msgcenter);
        fhapp.AddActivity(this);
        ViewUtils.inject(this);
        initView();
    }

    public void initView() {
    comment.setVisibility(View.VISIBLE);
        comment.setImageResource(R.drawable.selector_btn_clear);

        // A "VAL" of "0" picks the news list. Any other value, or no extras at all (getExtras
        // returns null, so the lookup throws), picks the chat list.
        try {
            Bundle bu = getIntent().getExtras();
            String sel = bu.getString("VAL");
            headTV.setSelected(!"0".equals(sel));
        } catch (Exception ex) {
            headTV.setSelected(true);
        }
        // The header's selected state doubles as the list type that getData reads later.
        if (headTV.isSelected()) {
            headTV.setText("聊天记录");
        } else {
            headTV.setText("分红新闻");
        }

        adapter = new MsgAdapter(mContext);
        content_view.setAdapter(adapter);

        // Pull gestures finish at once as successful and reload nothing; the list only changes
        // through getData and deletions.
        refresh_view.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout ptrl) {
                refresh_view.refreshFinish(PullToRefreshLayout.SUCCEED);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout ptrl) {
                refresh_view.loadmoreFinish(PullToRefreshLayout.SUCCEED);
            }
        });

        content_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The message is marked read before the type switch, so even a tap that then fails
                // in navigation is saved as read.
                setReaded(adapter.getItem(i));
                try {
                    final int action = adapter.getItem(i).activity;
                    // Code 10 opens ChatActivity with the message's url as the title and its
                    // msg_title as the id. Every other code opens ComWeb on the url.
                    if (action == 10) {
                        String mname = adapter.getItem(i).url;
                        String mmid = adapter.getItem(i).msg_title;
                        ComWebEntity entity = new ComWebEntity();
                        entity.title = mname;
                        entity.id = mmid;
                        BaseLib.GOTOActivity(mContext, ChatActivity.class, new Gson().toJson(entity));
                    } else {
                        ComWebEntity entity = new ComWebEntity();
                        entity.title = "消息详情";
                        // Strips "amp;" so an escaped ampersand works, for example "a=1&amp;b=2"
                        // becomes "a=1&b=2".
                        String url = adapter.getItem(i).url.replace("amp;", "");
                        entity.url = url;
                        // The share type follows the code: 2 gives "sale", 1 gives "cms", and any
                        // other code leaves it unset.
                        if (action == 2) {
                            entity.shareType = "sale";
                        }
                        if (action == 1) {
                            entity.shareType = "cms";
                        }
                        BaseLib.GOTOActivity(mContext, ComWeb.class, new Gson().toJson(entity));
                    }
                } catch (Exception ex) {
                }
            }
        });
        // Each row gets a single swipe item, a 90 dp wide delete icon, which is why index 0 below
        // means delete.
        content_view.setMenuCreator(new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // create delete item
                SwipeMenuItem delitem = new SwipeMenuItem(mContext);
                delitem.setIcon(R.drawable.ic_delete_msg);
                delitem.setWidth(BaseLib.dp2px(mContext, 90));
                // add to menu
                menu.addMenuItem(delitem);
            }
        });
        content_view.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        ClearMsg(false, position);
                        break;
                }
                // Returning false lets the swipe list close the menu after the click.
                return false;
            }
        });
        getData();
    }

    /**
     * News shows codes 1 and 2 and chats show codes 9 and 10, sorted by msg_time with the
     * descending flag set. A failed query leaves msgs as it was.
     */
    private void getData() {
        try {
            if (!headTV.isSelected()) {
                msgs = db.findAll(Selector.from(PushMessage.class)
                        .where("activity", "=", 2)
                        .or("activity", "=", 1)
                        .orderBy("msg_time", true));
            } else {
                msgs = db.findAll(Selector.from(PushMessage.class)
                        .where("activity", "=", 9)
                        .or("activity", "=", 10)
                        .orderBy("msg_time", true));
            }
        } catch (Exception e) {
        }
        // A null or empty result is replaced by a new empty list, so the adapter and the clear-all
        // check never see null.
        if (msgs != null && msgs.size() > 0) {
            adapter.setList(msgs);
            adapter.notifyDataSetChanged();
        } else {
            msgs = new ArrayList<>();
            adapter.setList(msgs);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * all is true for the header button and false for a swipe delete, where position is the
     * adapter row. Both paths confirm first, and the dialog text follows the choice.
     */
    private void ClearMsg(final Boolean all, final int position) {
        String s = "";
        if (all)
            s = "你确定清空消息列表吗?";
        else
            s = "你确定删除这条消息么?";

        SweetAlertDialog dlg = new SweetAlertDialog(mContext, SweetAlertDialog.WARNING_TYPE);
        dlg.setTitleText("温馨提示");
        dlg.setContentText(s);
        dlg.setConfirmText("确定");
        dlg.setCancelText("取消");
        dlg.showCancelButton(true);
        dlg.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismiss();
            }
        });
        dlg.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismiss();
                try {
                    if (all) {
                        // Clear-all deletes exactly the rows loaded into msgs, then shows an empty
                        // list.
                        db.deleteAll(msgs);
                        baseFunc.ShowMsgST("消息清除成功!");
                        msgs = new ArrayList<>();
                        adapter.setList(msgs);
                        adapter.notifyDataSetChanged();
                    } else {
                        // A single delete removes the row from the database first and then from
                        // the adapter. If the database call throws, the row stays and a failure
                        // toast is shown.
                        db.delete(adapter.getItem(position));
                        baseFunc.ShowMsgST("消息清除成功!");
                        adapter.RemoveItem(position);
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception ex) {
                    baseFunc.ShowMsgST("消息清除失败!");
                }
            }
        });
        dlg.show();
    }

    /**
     * Saves the read flag through saveOrUpdate, and any database error is ignored, so the tap
     * still goes on.
     */
    public void setReaded(PushMessage pm) {
        try {
            pm.hasReaded = true;
            db.saveOrUpdate(pm);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        // Starts page analytics on each resume, paired with the onPageEnd call in onPause under
        // the same name.
        MobclickAgent.onPageStart(mPageName);
        super.onResume();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd(mPageName);
        super.onPause();
    }
}
