package cn.daldevik.latte.entity;

import cn.daldevik.latte.fragment.home.musicpaper.MusicPaper;

/**
 * 乐谱: one score of a list, read into the fields of MusicPaper. praiseCount is the like count as
 * text.
 */
public class Musicscore extends MusicPaper {
}
