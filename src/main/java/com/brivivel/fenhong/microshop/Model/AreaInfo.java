/*
 * One node of an area hierarchy: level gives its depth and pid points to the parent's area_id.
 */
package com.brivivel.fenhong.microshop.Model;

import com.lidroid.xutils.db.annotation.Id;

public class AreaInfo {
    @Id
    public String area_id;
    public int level = 0;//0，省份，1，市级，2，区县
    public String pid;
    public String area_name;
}
