package cn.daldevik.latte.entity;

import cn.daldevik.latte.fragment.home.musicpaper.MusicPaper;

/**
 * 我上传的乐谱: a score I uploaded, read into the fields of MusicPaper. praiseCount is the like
 * count as text.
 */
public class UploadMusicPaper extends MusicPaper {
}
