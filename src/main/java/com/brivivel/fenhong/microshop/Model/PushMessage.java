/*
 * Received push message keyed by msg_id; hasReaded is a boxed Boolean with no default, so it
 * starts as null.
 */
package com.brivivel.fenhong.microshop.Model;

import com.lidroid.xutils.db.annotation.Id;

public class PushMessage {
    @Id
    public String msg_id;
    public String msg_title;
    public String msg_content;
    public String img;
    public String url;
    public long msg_time;
    public int activity;
    public Boolean hasReaded;
}
