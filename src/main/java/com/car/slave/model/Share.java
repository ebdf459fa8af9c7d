/*
 * Holds the title, text, link, source, channel list and type id of a share action.
 */
package com.car.slave.model;

/**
 * 描述　: 分享数据
 */
public class Share {
    public String title;
    public String content;
    public String url;
    public String from;
    public String channels; // 分享的渠道
    public String typeID;

    /**
     * The type_id argument is stored in typeID.
     */
    public Share(String title, String content, String url, String from, String channels, String type_id) {
        this.title = title;
        this.content = content;
        this.url = url;
        this.from = from;
        this.channels = channels;
        this.typeID = type_id;
    }

}
