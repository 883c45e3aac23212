/*
 * Exercises DatabaseOperations against Robolectric's SQLite. Messages go in through
 * insertChatMessage after checkThreadExist resolves the thread, and they are read back through
 * getBuyerChat, getBuyerThreadList and isMessagePresent. The tests pin these rules: a thread is
 * keyed by buyer, owner and car together, and a conversation returns in time order with its sender
 * flags. The thread list keeps one newest-message row per buyer of a car, and no read leaves a
 * cursor unclosed. setUp opens the store anew for each test.
 */
package com.gallazo.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCloseGuard;

import java.util.List;

/** The local chat store: one thread per buyer, owner and car; conversations and thread lists read back, leaving no cursor open. */
@RunWith(RobolectricTestRunner.class)
public class ChatStoreTest {

    /**
     * All messages share one owner; the car IDs CAR and CAR + 1 separate threads by car.
     */
    static final int CAR = 50, OWNER = 7;
    DatabaseOperations db;

    @Before
    public void setUp() {
        db = new DatabaseOperations(RuntimeEnvironment.getApplication());
    }

    /** Stores a message the way the callers do: the thread looked up first (-1 when new). */
    ChatDataModel send(int car, int buyer, int messageID, int isFrom, String text, long time) {
        ChatDataModel m = new ChatDataModel();
        m.setUsedCarID(car);
        m.setCarName("Altona Swiftline");
        m.setBuyerID(buyer);
        m.setBuyerName("Buyer " + buyer);
        m.setBuyerType(1);
        m.setOwnerID(OWNER);
        m.setOwnerName("Owner");
        m.setOwnerType(1);
        m.setMessageID(messageID);
        m.setIsFrom(isFrom);
        m.setMessage(text);
        m.setDateTime(time);
        // -1 from the lookup asks insertChatMessage to create a thread; the tests then read the
        // new ID back from m, so the insert must write it into the model.
        m.setThreadID(db.checkThreadExist(buyer, OWNER, car));
        assertTrue(db.insertChatMessage(m));
        return m;
    }

    @Test
    public void threadIsMadeOnceAndConversationReadsBackInOrder() {
        // In an empty store there is no thread yet.
        assertEquals(-1, db.checkThreadExist(1, OWNER, CAR));
        int thread = send(CAR, 1, 11, 1, "Is it still for sale?", 1000).getThreadID();
        assertNotEquals(-1, thread);
        assertEquals(thread, db.checkThreadExist(1, OWNER, CAR));
        // The same buyer, owner and car reuse the thread.
        assertEquals(thread, send(CAR, 1, 12, 2, "Yes", 2000).getThreadID());
        send(CAR, 1, 13, 1, "Can I see it Sunday?", 3000);
        // A different buyer, or below a different car, gets a new thread.
        assertNotEquals(thread, send(CAR, 2, 21, 1, "Best price?", 1500).getThreadID());
        assertNotEquals(thread, send(CAR + 1, 1, 31, 1, "And this one?", 1600).getThreadID());

        List<ChatDataModel> chat = db.getBuyerChat(CAR, 1, OWNER);
        assertEquals(3, chat.size());
        String[] texts = {"Is it still for sale?", "Yes", "Can I see it Sunday?"};
        int[] from = {1, 2, 1};
        for (int i = 0; i < 3; i++) {
            assertEquals(texts[i], chat.get(i).getMessage());
            assertEquals(from[i], chat.get(i).getIsFrom());
            // The times come back as 1000, 2000, 3000; buyer 2's message at 1500 falls between
            // them but belongs to another thread.
            assertEquals(1000 * (i + 1), chat.get(i).getDateTime());
        }
        // A buyer with no messages gets an empty list, not null.
        assertTrue(db.getBuyerChat(CAR, 3, OWNER).isEmpty());

        // The lookup is by server message ID: 12 was stored and 99 never was.
        assertTrue(db.isMessagePresent(12));
        assertFalse(db.isMessagePresent(99));
    }

    @Test
    public void threadListHasOneRowPerBuyerOfTheCarNewestFirst() {
        int first = send(CAR, 1, 11, 1, "Hello", 1000).getThreadID();
        send(CAR, 1, 12, 2, "Hi", 2000);
        int second = send(CAR, 2, 21, 1, "Still there?", 5000).getThreadID();
        // At 6000 this is the newest message overall, but it belongs to another car and must not
        // be listed.
        send(CAR + 1, 3, 31, 1, "Other car", 6000);

        List<ChatDataModel> threads = db.getBuyerThreadList(CAR);
        assertEquals(2, threads.size());
        // Newest first: buyer 2's last message at 5000 outranks buyer 1's at 2000, and each row
        // carries its thread's last message.
        assertEquals(2, threads.get(0).getBuyerID());
        assertEquals(second, threads.get(0).getThreadID());
        assertEquals("Buyer 2", threads.get(0).getBuyerName());
        assertEquals("Still there?", threads.get(0).getMessage());
        assertEquals(1, threads.get(1).getBuyerID());
        assertEquals(first, threads.get(1).getThreadID());
        assertEquals(OWNER, threads.get(1).getOwnerID());
        assertEquals("Altona Swiftline", threads.get(1).getCarName());
    }

    @Test
    public void readsLeaveNoCursorOpen() {
        // Counted as a baseline because errors from earlier work may already be recorded; an equal
        // count afterwards means every read closed its cursor.
        int open = ShadowCloseGuard.getErrors().size();
        send(CAR, 1, 11, 1, "Hello", 1000);
        db.getBuyerChat(CAR, 1, OWNER);
        db.getBuyerThreadList(CAR);
        // A lookup that finds nothing must close its cursor too.
        db.checkThreadExist(2, OWNER, CAR);
        assertEquals(open, ShadowCloseGuard.getErrors().size());
    }
}
