/*
 * Robolectric tests of FavoritesDao, DownloadDao and the broadcast matching that decides when the
 * saved lists reload; AppHost.start empties both stores before each test. Rows are keyed by
 * resource id and type together, so the same id under another type is a separate row.
 */
package com.lorranix.freeringtones;

import static com.lorranix.freeringtones.SavedTabsTest.item;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.lorranix.freeringtones.bean.RingtonesInfo;
import com.lorranix.freeringtones.database.DownloadDao;
import com.lorranix.freeringtones.database.FavoritesDao;
import com.lorranix.freeringtones.receivers.ReceiverActions;
import com.lorranix.freeringtones.util.PrimaryBroadcast;
import com.lorranix.freeringtones.util.SecondaryBroadcast;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The stores and broadcasts the Favorites and Downloads tabs rest on. */
@RunWith(RobolectricTestRunner.class)
public class DaoTest {
    @Before
    public void setUp() throws Exception {
        AppHost.start();
    }

    @Test
    public void favoritesAreAddedAndRemovedByResourceIdAndType() {
        FavoritesDao dao = FavoritesDao.getInstance();
        assertTrue(dao.addFavorite(item("101", 1)));
        // A second add of the same id and type returns false, while 101 with type 2 is a new row.
        assertFalse(dao.addFavorite(item("101", 1)));
        assertTrue(dao.addFavorite(item("101", 2)));
        assertTrue(dao.addFavorite(item("102", 1)));

        // a fresh copy (as a list reload gives) removes the stored row of its id and type only
        assertTrue(dao.removeFavorite(item("101", 1)));
        assertFalse(dao.removeFavorite(item("101", 1)));
        assertFalse(dao.isFavorite(item("101", 1)));
        assertTrue(dao.isFavorite(item("101", 2)));
        assertEquals(1, dao.findByType(1).size());
        assertEquals("102", dao.findByType(1).get(0).getResourceid());
    }

    @Test
    public void downloadIsSavedOnceAndDeleted() {
        DownloadDao dao = DownloadDao.getInstance();
        RingtonesInfo info = item("501", 2);
        info.setPath("/sdcard/w501.jpg");
        // saveIfAbsent returns true on the first save only. A copy without a path still counts as
        // present, because the match is on id and type.
        assertTrue(dao.saveIfAbsent(info));
        assertFalse(dao.saveIfAbsent(item("501", 2)));
        assertTrue(dao.saveIfAbsent(item("501", 1)));
        assertEquals(1, dao.findDownloadedByType(2).size());
        // The path comes from the stored row, not from the argument, which has none.
        assertEquals("/sdcard/w501.jpg", dao.getDownloadedPath(item("501", 2)));

        // Deleting 501 of type 2 leaves the type 1 row with the same id.
        dao.deleteDownload(item("501", 2));
        assertNull(dao.getDownloadedPath(item("501", 2)));
        assertEquals(0, dao.findDownloadedByType(2).size());
        assertEquals(1, dao.findDownloadedByType(1).size());
    }

    @Test
    public void listsHearOthersAndTheirOwnLastOne() {
        assertEquals(ReceiverActions.PRIMARY, ReceiverActions.UPDATE_ACTION);
        assertEquals(ReceiverActions.SECONDARY, ReceiverActions.LOCAL_BROADCAST_ACTION);
        // the Favorites list (1001) reloads on its own removal only when that was the last one
        assertFalse(PrimaryBroadcast.matches(lastOne(false, 1001, 1), 1001, 1));
        assertTrue(PrimaryBroadcast.matches(lastOne(true, 1001, 1), 1001, 1));
        // A last removal from a type 2 Favorites list does not match a type 1 listener: the type
        // must agree as well.
        assertFalse(PrimaryBroadcast.matches(lastOne(true, 1001, 2), 1001, 1));
        // and on any change of its type from a popular list or a details screen
        assertTrue(PrimaryBroadcast.matches(lastOne(false, 1003, 2), 1001, 2));
        // the Downloads list (1002) likewise
        assertFalse(SecondaryBroadcast.matches(lastOne(false, 1002, 2), 1002, 2));
        assertTrue(SecondaryBroadcast.matches(lastOne(true, 1002, 2), 1002, 2));
        assertTrue(SecondaryBroadcast.matches(lastOne(false, 1003, 1), 1002, 1));
    }

    /**
     * Builds the extras that the matchers read: islastone, the sender's from code and the item
     * type.
     */
    private static Intent lastOne(boolean last, int from, int type) {
        return new Intent().putExtra("islastone", last).putExtra("from", from).putExtra("type", type);
    }
}
