// Stand-in for the com.lidroid.xutils library (view injection annotation), written from this
// app's calls: @ViewInject(id) and @ViewInject(parentId = p, value = id) on View fields.
package com.lidroid.xutils.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field to be filled by {@link com.lidroid.xutils.ViewUtils#inject(android.app.Activity)}.
 * When parentId is not 0 the view is looked up inside that parent; a missing view leaves the field
 * null.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {
    int value();

    int parentId() default 0;
}
