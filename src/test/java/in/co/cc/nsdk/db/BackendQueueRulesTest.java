/*
 * Tests the SQLite queue of CommonRequest rows that the backend sync drains through
 * MySQLiteHelper. getTopRequest hands out the highest priority first and, within a priority, the
 * oldest insert. A row it hands out is held back until whiteListAllRequests opens a new run.
 * incrementRetryIndex counts a failed try, and the row is gone after its fifth.
 */
package in.co.cc.nsdk.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.android.volley.Request;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import in.co.cc.nsdk.TestSdk;
import in.co.cc.nsdk.network.CommonRequest;

/** The queue the sync reads: order, one try a run, retry limit. */
@RunWith(RobolectricTestRunner.class)
public class BackendQueueRulesTest {

    private Context context;
    private MySQLiteHelper db;

    @Before
    public void setUp() {
        TestSdk.reset();
        context = RuntimeEnvironment.getApplication();
        db = MySQLiteHelper.getInstance(context);
    }

    @After
    public void tearDown() {
        db.close();
    }

    /**
     * Queues a POST whose api index and URL path are the given name, and returns the id the
     * request generated for itself.
     */
    private String insert(String name, int priority) {
        CommonRequest cr = new CommonRequest(context, name, Request.Method.POST, "http://host/" + name, null, true,
                true, priority);
        db.insertCommonRequest(cr);
        return cr.getId();
    }

    private String top() {
        CommonRequest cr = db.getTopRequest();
        // Null once nothing is left to hand out in this run; otherwise the api index, which is the
        // name passed to insert.
        return cr == null ? null : cr.getApiIndex();
    }

    @Test
    public void higherPriorityFirstThenOldestFirst() {
        insert("a", 1);
        insert("b", 5);
        insert("c", 5);
        insert("d", 5);
        insert("e", 9);
        // Traced: "e" at 9 first, then "b", "c", "d" at 5 in insert order, then "a" at 1, then
        // nothing.
        assertEquals("e", top());
        assertEquals("b", top());
        assertEquals("c", top());
        assertEquals("d", top());
        assertEquals("a", top());
        assertNull(top());
    }

    @Test
    public void aFailedRowWaitsForTheNextRunAndIsDroppedAtTheRetryLimit() {
        String id = insert("a", 5);
        for (int run = 1; run < 5; run++) {
            // Each loop pass is one sync run: whitelisting makes the failed row eligible again.
            db.whiteListAllRequests();
            CommonRequest cr = db.getTopRequest();
            assertEquals(id, cr.getId());
            // The retry index equals the failed tries so far, 0 on the first run.
            assertEquals(run - 1, cr.getRetryIndex());
            db.incrementRetryIndex(id);
            // A row that just failed is not handed out again within the same run.
            assertNull(db.getTopRequest());
        }
        db.whiteListAllRequests();
        // This is the fifth failure (index 4 to 5); after it even a fresh run yields nothing, so
        // the row has been dropped.
        db.incrementRetryIndex(db.getTopRequest().getId());
        db.whiteListAllRequests();
        assertNull(db.getTopRequest());
    }
}
