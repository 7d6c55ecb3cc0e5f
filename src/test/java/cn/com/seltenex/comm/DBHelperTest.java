/*
 * Exercises DBHelper on the Robolectric application's database: saves are followed by Sdk.drain
 * before rows are read back. The first test then updates, deletes one row and deletes a list, all
 * by id. The second test reads between saves.
 */
package cn.com.seltenex.comm;

import static org.junit.Assert.assertEquals;

import cn.com.seltenex.Sdk;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

    @Test
    public void rowsAreUpdatedAndDeletedByTheirId() throws Exception {
        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication(), null);
        for (String info : Arrays.asList("a", "b", "c", "d")) db.save(new EventRecord("3", "e", info));
        Sdk.drain();
        List<EventRecord> all = db.getAll();
        // The replacement record reuses the second row's id but changes every other field, so the
        // update must find the row by its id alone.
        db.update(new EventRecord(all.get(1).getId(), "2", "v", "B", "op"));
        db.delete(all.get(0));
        db.delete(Arrays.asList(all.get(2), all.get(3)));

        List<EventRecord> left = db.getAll();
        assertEquals(1, left.size());
        assertEquals(all.get(1).getId(), left.get(0).getId());
        assertEquals(Arrays.asList("2", "v", "B", "op"),
                Arrays.asList(left.get(0).getType(), left.get(0).getEvent(), left.get(0).getInfo(), left.get(0).getOp()));
    }

    @Test
    public void rowsAreReadOnAnotherThreadWhileEventsAreSaved() throws Exception {
        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication(), null);
        for (int i = 0; i < 200; i++) {
            db.save(new EventRecord("3", "e", "x"));
            db.getAll();
        }
        Sdk.drain();
        // Each of the 200 saves must be stored exactly once, whatever reads ran between them.
        assertEquals(200, db.getAll().size());
    }
}
