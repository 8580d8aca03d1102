/*
 * Serializable holder for one score as the detail screen fills it from the load response:
 * identifying and descriptive strings, its chapters and a like count kept as text. Fields are only
 * set and read through plain accessors with no checks or defaults, so anything never set stays
 * null.
 */
package cn.daldevik.latte.fragment.home.musicpaper;

import cn.daldevik.latte.entity.MusicPaperChapters;

import java.io.Serializable;
import java.util.List;

/**
 * @Description: 乐谱
 */
public class MusicPaper implements Serializable {

    private String id;// 乐谱编号

    private String composer;// 作曲家

    private String opernName;// 剧名

    private String opernCategory;// 剧种

    /**
     * Chapters of the score, each carrying its own list of page files; the detail screen builds
     * them while parsing the response.
     */
    private List<MusicPaperChapters> yp;

    /**
     * Kept as the string received; the detail screen turns it into an int only when it is not
     * blank.
     */
    private String praiseCount;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getComposer() {
        return composer;
    }

    public void setComposer(String composer) {
        this.composer = composer;
    }

    public String getOpernName() {
        return opernName;
    }

    public void setOpernName(String opernName) {
        this.opernName = opernName;
    }

    public List<MusicPaperChapters> getYp() {
        return yp;
    }

    public void setYp(List<MusicPaperChapters> yp) {
        this.yp = yp;
    }

    public String getOpernCategory() {
        return opernCategory;
    }

    public void setOpernCategory(String opernCategory) {
        this.opernCategory = opernCategory;
    }

    public String getPraiseCount() {
        return praiseCount;
    }

    public void setPraiseCount(String praiseCount) {
        this.praiseCount = praiseCount;
    }


}
