/*
 * Pages through every file of a list of chapters, one fragment per file. The constructor flattens
 * the chapters' files in chapter order into img, so a position is a global index. For example,
 * chapters with 2 and 3 files give 5 pages, and position 3 is the second file of the second
 * chapter. getItem builds a new MusicPaperFragment from that index and file.
 */
package cn.daldevik.latte.fragment.home.musicpaper;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import cn.daldevik.latte.entity.MusicPaperChapters;
import cn.daldevik.latte.entity.MusicPaperFiles;

import java.util.ArrayList;
import java.util.List;

public class MusicPaper_adapter extends FragmentStatePagerAdapter {

    private List<MusicPaperFiles> img;

    public MusicPaper_adapter(FragmentManager fm, MusicPaperChapters yuep, List<MusicPaperChapters> lists) {
        super(fm);
        img = new ArrayList<MusicPaperFiles>();

        for (int i = 0; i < lists.size(); i++) {
            for (int j = 0; j < lists.get(i).getFiles().size(); j++) {
                img.add(lists.get(i).getFiles().get(j));
            }
        }
    }

    @Override public Fragment getItem(int position) {
        return new MusicPaperFragment(position, img.get(position));
    }

    @Override public int getCount() {
        return img.size();
    }

    @Override public int getItemPosition(Object object) {

        return super.getItemPosition(object);
    }
}
