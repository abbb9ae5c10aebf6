// Stand-in for the com.lidroid.xutils library (primary key annotation for stored models),
// written from this app's calls: a bare @Id on one field of a model class.
package com.lidroid.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the primary key field of a class stored by {@link com.lidroid.xutils.DbUtils}. An int,
 * long, Integer or Long key is generated on save when it is 0 or null.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Id {
}
