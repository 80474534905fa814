/*
 * Value holder for one piece of the agreement text. A piece made with the one-argument constructor
 * has a null URL. setColorString returns this, so it can be chained after new, e.g. new
 * SpannableBean(text, url).setColorString("#0000FF").
 */
package com.netease.npsdk.sh.login.bean;

/**
 * One piece of the agreement text: its text, the page it links to (null for plain text) and its
 * colour as a "#RRGGBB" string for Color.parseColor ("#333333" unless set).
 */
public class SpannableBean {

    private static final String DEFAULT_COLOR = "#333333";

    private String text;
    private String url;
    private String colorString = DEFAULT_COLOR;

    public SpannableBean(String text) {
        this.text = text;
    }

    public SpannableBean(String text, String url) {
        this.text = text;
        this.url = url;
    }

    public SpannableBean setColorString(String colorString) {
        this.colorString = colorString;
        return this;
    }

    public String getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }

    public String getColorString() {
        return colorString;
    }
}
