package cn.daldevik.latte.entity;

/**
 * 比赛视频评论: a comment on a contest video (cvc). It has the fields of a user-video comment,
 * so the same comment list shows both.
 */
public class CtVideoCommentEntity extends MtVideoCommentEntity {
}
