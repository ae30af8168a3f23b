/*
 * Plain holder for one article, filled by MyParse from the backend JSON and rendered by
 * NewsListAdapter; every field, the read count included, is kept as text.
 */
package com.valmelia.news.info;

import java.util.ArrayList;

public class NewsInfo {

    private String title;
    private String id;
    /** 阅读数 */
    private String traffic;
    /** yyyy-MM-dd HH:mm:ss */
    private String time;
    private String recordJumpUrl;
    private String author;
    /**
     * Image paths in order; only the first is displayed, and for own-backend channels they are
     * relative to the backend address.
     */
    private ArrayList<String> images;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTraffic() {
        return traffic;
    }

    /**
     * NewsListAdapter.setUpList writes the incremented count back through this setter.
     */
    public void setTraffic(String traffic) {
        this.traffic = traffic;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getRecordJumpUrl() {
        return recordJumpUrl;
    }

    public void setRecordJumpUrl(String recordJumpUrl) {
        this.recordJumpUrl = recordJumpUrl;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public ArrayList<String> getImages() {
        return images;
    }

    public void setImages(ArrayList<String> images) {
        this.images = images;
    }
}
