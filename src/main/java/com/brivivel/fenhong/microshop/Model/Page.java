/*
 * A plain holder of the paging and filter state for a list screen, with no logic of its own; every
 * getter returns exactly what the matching setter stored.
 */
package com.brivivel.fenhong.microshop.Model;

/**
 * Local paging and filter state of a list screen; never stored or sent as JSON.
 * page is the number of items already loaded, used as the "start" offset of the next request.
 * isRefresh starts true, so the first load replaces the list. The String filters default to
 * null, which means the parameter is left out of the request.
 */
public class Page {
    private int page = 0;
    private Boolean isRefresh = true;
    private String gcid;
    private String key;
    private String order;
    private String sort;
    private String deepth;

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public Boolean getIsRefresh() {
        return isRefresh;
    }

    /**
     * The field is a Boolean rather than a boolean, so a caller can store null; getIsRefresh then
     * returns null, and unboxing that in a condition throws.
     */
    public void setIsRefresh(Boolean isRefresh) {
        this.isRefresh = isRefresh;
    }

    public String getGcid() {
        return gcid;
    }

    public void setGcid(String gcid) {
        this.gcid = gcid;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    /**
     * Nothing sets the depth filter, so this stays null.
     */
    public String getDeepth() {
        return deepth;
    }
}
