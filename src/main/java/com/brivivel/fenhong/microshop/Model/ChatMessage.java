/*
 * One chat message keyed by chatid, linking sender and receiver ids and names. msgtype and
 * sendstatus are integer codes that both start at 0.
 */
package com.brivivel.fenhong.microshop.Model;

import com.lidroid.xutils.db.annotation.Id;

public class ChatMessage {
    @Id
    public String chatid;
    public String from_mid;
    public String to_id;

    public String from_name;
    public String to_name;
    public String avatar;
    public int msgtype = 0;//0:text;1:img;2:photo;3:map;
    public int sendstatus = 0;//0:正在发送，1:已送达，2:失败
    public String content;
    public String binContent;
    public long timestamp;
}
