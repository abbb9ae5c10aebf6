package com.brilelia.toolkits.widgets.PullableView;

/**
 * 基础上拉下拉控件实现接口
 */

public interface Pullable {
    /**
     * 判断是否可以下拉
     */
    boolean canPullDown();

    /**
     * 判断是否可以上拉
     */
    boolean canPullUp();
}
