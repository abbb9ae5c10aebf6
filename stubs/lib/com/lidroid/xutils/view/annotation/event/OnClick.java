// Stand-in for the com.lidroid.xutils library (click binding annotation), written from this
// app's calls: @OnClick(id), @OnClick({ids}) and @OnClick(parentId = ..., value = ...).
package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Binds a method taking one View as the click listener of the views value[i]. Each value[i] is
 * looked up inside parentId[i] (0, i.e. the whole window, when parentId has fewer entries). Views
 * that are not found are skipped.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnClick {
    int[] value();

    int[] parentId() default 0;
}
