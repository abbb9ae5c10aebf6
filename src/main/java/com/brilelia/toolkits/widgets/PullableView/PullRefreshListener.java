package com.brilelia.toolkits.widgets.PullableView;

import android.os.Handler;
import android.os.Message;

/**
 * Finishes each refresh and load-more after a fixed 1000 ms, passing SUCCEED, without loading
 * anything.
 */
public class PullRefreshListener implements PullToRefreshLayout.OnRefreshListener {


    //下拉刷新
    public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
        // 下拉刷新操作
        new Handler() {
            // The handler binds to the calling thread's Looper, so this must be called on a thread
            // that has one.
            @Override
            public void handleMessage(Message msg) {
                // 千万别忘了告诉控件刷新完毕了哦！
                pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
            }
        }.sendEmptyMessageDelayed(0, 1000);
    }

    //加载更多
    public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
        // 加载操作
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // 千万别忘了告诉控件加载完毕了哦！
                pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
            }
        }.sendEmptyMessageDelayed(0, 1000);
    }

}
