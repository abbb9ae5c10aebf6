/*
 * User profile fields read from QQ login data; the field names match the JSON keys listed below.
 */
package com.brivivel.fenhong.microshop.Model;

public class QQAuth {
    //    "nickname":"昵称","figureurl_qq_2":"头像圖片URL","province":"省名","city":"城市名","gender":"性别"
    public String nickname;
    public String province;
    public String city;
    public String gender;
    public String figureurl_qq_2;
}
