/*
 * Bean for one published app release, keyed by version_id for xUtils database storage, with one
 * getter and one setter per field and no logic beyond plain assignment. version_code is an int, so
 * releases can be ordered numerically, while version_name is free text. The link fields app_url
 * and images_url are stored as given, with no checks.
 */
package com.brivivel.fenhong.microshop.Model;

import com.lidroid.xutils.db.annotation.Id;

public class AppVersion {
    @Id
    private int version_id;

    /**
     * Starts with fixed text, so an instance that never receives app_name still has a non-null
     * name; calling setApp_name(null) clears it.
     */
    private String app_name = "分红微店";
    private int version_code;
    private String version_name;
    private String app_url;
    private String images_url;
    private String app_intro;
    private String update_log;
    /**
     * Held as a long timestamp; nothing here converts or checks its unit.
     */
    private long add_time;
    /**
     * Plain ints such as this one read 0 when the data leaves them unset.
     */
    private int down_count;
    private int app_platform;

    public int getVersion_id() {
        return version_id;
    }

    public void setVersion_id(int version_id) {
        this.version_id = version_id;
    }

    public String getApp_name() {
        return app_name;
    }

    public void setApp_name(String app_name) {
        this.app_name = app_name;
    }

    public int getVersion_code() {
        return version_code;
    }

    public void setVersion_code(int version_code) {
        this.version_code = version_code;
    }

    public String getVersion_name() {
        return version_name;
    }

    public void setVersion_name(String version_name) {
        this.version_name = version_name;
    }

    public String getApp_url() {
        return app_url;
    }

    public void setApp_url(String app_url) {
        this.app_url = app_url;
    }

    public String getImages_url() {
        return images_url;
    }

    public void setImages_url(String images_url) {
        this.images_url = images_url;
    }

    public String getApp_intro() {
        return app_intro;
    }

    public void setApp_intro(String app_intro) {
        this.app_intro = app_intro;
    }

    public String getUpdate_log() {
        return update_log;
    }

    public void setUpdate_log(String update_log) {
        this.update_log = update_log;
    }

    public long getAdd_time() {
        return add_time;
    }

    public void setAdd_time(long add_time) {
        this.add_time = add_time;
    }

    public int getDown_count() {
        return down_count;
    }

    public void setDown_count(int down_count) {
        this.down_count = down_count;
    }

    public int getApp_platform() {
        return app_platform;
    }

    public void setApp_platform(int app_platform) {
        this.app_platform = app_platform;
    }
}
