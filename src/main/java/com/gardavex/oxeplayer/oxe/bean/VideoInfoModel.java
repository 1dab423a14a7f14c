/*
 * Holds one episode's metadata as read from page JSON: title, thumbnail, play URL, live flag, and
 * the vid and uid values that screenshot events report.
 */
package com.gardavex.oxeplayer.oxe.bean;

/**
 * 一集视频
 */
public class VideoInfoModel {
    private String title;
    private String thumb;
    private String url;
    private boolean isLive;
    private int screenScale;
    private String vendor;
    private String vid;
    private String uid;

    /**
     * Fields are private and have no setters, so an instance never changes after this constructor
     * runs.
     */
    public VideoInfoModel(String title, String thumb, String url, boolean isLive, int screenScale, String vendor, String vid, String uid) {
        this.title = title;
        this.thumb = thumb;
        this.url = url;
        this.isLive = isLive;
        this.screenScale = screenScale;
        this.vendor = vendor;
        this.vid = vid;
        this.uid = uid;
    }

    public String getTitle() {
        return title;
    }

    public String getThumb() {
        return thumb;
    }

    public String getUrl() {
        return url;
    }

    public boolean isLive() {
        return isLive;
    }

    public String getVid() {
        return vid;
    }

    public String getUid() {
        return uid;
    }
}
