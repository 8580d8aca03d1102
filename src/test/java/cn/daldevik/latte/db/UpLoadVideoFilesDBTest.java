/*
 * Stores two pieces for one video in UpLoadVideoFilesDB, marks one as sent and checks that the
 * query by video id then returns only the other piece while the table still holds both.
 */
package cn.daldevik.latte.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.daldevik.latte.entity.UploadVideoFiles;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpLoadVideoFilesDBTest {
    private final UpLoadVideoFilesDB db = UpLoadVideoFilesDB.getInstance(RuntimeEnvironment.getApplication());

    @Before
    @After
    public void noPieces() {
        db.deleteData();
    }

    @Test
    public void updatingOnePieceLeavesTheVideosOtherPiecesAsTheyWere() {
        // The two pieces of video 77 are named "0" and "1", and both start in state "0".
        db.insertone(new UploadVideoFiles("77", "0", "0"));
        db.insertone(new UploadVideoFiles("77", "1", "0"));
        UploadVideoFiles sent = db.queryWbForId("77").get(0);
        sent.setUploadState("1");

        // updateOne writes the changed state for the piece it was given, identified along with its
        // video id.
        assertTrue(db.updateOne(sent, "77"));
        List<UploadVideoFiles> waiting = db.queryWbForId("77");
        // Only piece "1" is still returned for video 77.
        assertEquals(1, waiting.size());
        assertEquals("1", waiting.get(0).getFileName());
        // The full table still has both rows, so the update changed a row and removed none.
        assertEquals(2, db.queryWb().size());
    }
}
