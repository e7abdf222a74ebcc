/*
 * Holds one news item in plain mutable fields set through setters. The list adapter reads the
 * title as HTML and shows the intro and time as plain text. It uses the image address both as the
 * download source and as the tag of the row's ImageView.
 */
package org.vv.async;

/**
 * 一条资讯：标题(HTML)、简介、编号、图片地址和时间
 */
public class ImageAndText {

    private String htmlTitle;
    private String intro;
    private String id;
    private String imageUrl;
    private String time;

    public String getHtmlTitle() {
        return htmlTitle;
    }

    public void setHtmlTitle(String htmlTitle) {
        this.htmlTitle = htmlTitle;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

}
