/*
 * A plain record of a reported position. It is filled only through setters and stored by the
 * xUtils database layer under the id field.
 */
package com.brivivel.fenhong.microshop.Model;

import com.lidroid.xutils.db.annotation.Id;

/**
 * Locally cached position already reported as a POI. The key id is member_id + "@" + addr.
 */
public class UserLocation {
    @Id
    private String id;
    private String member_id;
    private String addr;
    private double longitude;
    private double latitude;

    public void setId(String id) {
        this.id = id;
    }

    public void setMember_id(String member_id) {
        this.member_id = member_id;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }
}
