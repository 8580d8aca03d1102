/*
 * Saves two metronome presets through the singleton MetronomeRecordDB, reads them back in
 * insertion order, deletes one by the id the query gave it and finally empties the table.
 */
package cn.daldevik.latte.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import cn.daldevik.latte.entity.MetronomeRecord;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MetronomeRecordDBTest {

    @Test
    public void savedPresetsComeBackInOrderAndOneCanBeDeletedById() {
        MetronomeRecordDB db = MetronomeRecordDB.getInstance(RuntimeEnvironment.getApplication());
        // The table is emptied first so the two inserted presets are its only rows.
        db.deleteData();
        db.insertAll(Arrays.asList(new MetronomeRecord("4/4", "120", "0"), new MetronomeRecord("3/4", "90", "1")));

        ArrayList<MetronomeRecord> saved = db.queryWb();
        assertEquals(2, saved.size());
        // getPs holds the first constructor value and getSudu the second.
        assertEquals("4/4", saved.get(0).getPs());
        assertEquals("120", saved.get(0).getSudu());
        assertEquals("3/4", saved.get(1).getPs());

        // The id comes from the read-back row, and deletion by that id reports true, leaving only
        // the 90 preset.
        assertTrue(db.deleteForId(saved.get(0).getId()));
        saved = db.queryWb();
        assertEquals(1, saved.size());
        assertEquals("90", saved.get(0).getSudu());

        db.deleteData();
        assertTrue(db.queryWb().isEmpty());
    }
}
