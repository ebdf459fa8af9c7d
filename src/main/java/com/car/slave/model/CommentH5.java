/*
 * Holds the reply id, comment id and nickname sent to the H5 page when a comment is tapped.
 */
package com.car.slave.model;

/**
 * 描述　:点击评论的时候传递的数据给H5
 */
public class CommentH5 {

    public String replyId;

    public String id;

    public String nickname;

    /**
     * Only the reply id is set; id and nickname stay null.
     */
    public CommentH5(String reply_id) {
        this.replyId = reply_id;
    }

    public CommentH5(String reply_id, String id, String nickname) {
        this.replyId = reply_id;
        this.id = id;
        this.nickname = nickname;
    }
}
