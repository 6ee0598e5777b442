/*
 * Tests DBOrder's order table on the Robolectric app's SQLite database. One test checks that a
 * repeated order id keeps its first row and that an unknown id gives null. The other checks status
 * changes, per-order retry counts, and which order getStartOrders picks. Before each test, resetDb
 * closes and clears the static handles and DBOrder's singleton, so the next getInstance opens the
 * new test's database instead of one left over from the previous test.
 */
package com.yp.h5game.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class DBOrderTest {

    /** The shared handle and DBOrder's instance outlive a test; each test opens its own app's database. */
    public static void resetDb() throws Exception {
        // Close the old connection before dropping the reference, so a handle to the previous
        // test's database is not left open.
        if (DBOperation.m_SQLite != null) {
            DBOperation.m_SQLite.close();
        }
        DBOperation.m_SQLite = null;
        DBOperation.m_DBManage = null;
        // The singleton field is private, so reflection with setAccessible is needed; once it is
        // null, the next getInstance builds a new DBOrder.
        Field instance = DBOrder.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Backdates an order's creation time, which the app takes from the clock. */
    public static void backdate(String orderId, int seconds) {
        DBOperation.m_SQLite.execSQL("update tab_order set createtime = createtime - ? where order_id = ?",
                new Object[]{seconds, orderId});
    }

    /**
     * Only the order id and product name are set; every other field keeps the record's defaults.
     */
    private static void insert(String orderId, String productName) {
        DBOrder.OrderRecord record = new DBOrder.OrderRecord();
        record.setOrderid(orderId);
        record.setProductName(productName);
        DBOrder.getInstance().insertOrder(record);
    }

    private static void retry(String orderId, int times) {
        for (int i = 0; i < times; i++) {
            DBOrder.getInstance().updateOrderRetry(orderId);
        }
    }

    @Before
    public void setUp() throws Exception {
        resetDb();
    }

    @Test
    public void repeatedOrderIdKeepsFirstRow() {
        insert("o1", "first");
        // The second insert reuses the id, and the assertion below requires it to leave the first
        // row's product name unchanged.
        insert("o1", "second");
        assertEquals("first", DBOrder.getInstance().selectOrder("o1").getProductName());
        assertNull(DBOrder.getInstance().selectOrder("unknown"));
    }

    @Test
    public void startOrderIsPendingWithFewestRetries() {
        DBOrder db = DBOrder.getInstance();
        // Each order starts pending with its id as its product name, so a wrong pick from
        // getStartOrders shows up plainly in the failure message.
        for (String id : new String[]{"failed", "paid", "tenRetries", "twoRetries", "oneRetry"}) {
            insert(id, id);
        }
        db.setOrderFail("failed");
        db.setOrderSuccess("paid");
        retry("tenRetries", 10);
        retry("twoRetries", 2);
        retry("oneRetry", 1);
        // failed and paid have no retries, but are no longer pending
        assertEquals("oneRetry", db.getStartOrders().getOrderid());

        assertEquals(DBOrder.ORDER_FAIL, db.selectOrder("failed").getStatus());
        assertEquals(DBOrder.ORDER_SUCCESS, db.selectOrder("paid").getStatus());
        assertEquals(DBOrder.ORDER_START, db.selectOrder("oneRetry").getStatus());
        assertEquals(1, db.selectOrder("oneRetry").getRetry());

        // After this only tenRetries stays pending, yet getStartOrders must still give null, so an
        // order with 10 retries is expected to be left out.
        db.setOrderSuccess("oneRetry");
        db.setOrderFail("twoRetries");
        assertNull(db.getStartOrders());
    }
}
