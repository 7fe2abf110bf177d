/*
 * Message record that adds titleimg, spm, commentId and hint strings to the fields inherited from
 * CommentEntity.
 */
package com.tallario.video.bean;

public class MessageEntity extends CommentEntity {
    public String titleimg;
    public String spm;
    public String commentId;
    public String hint;
}
