/*
 * Unit checks for three small helpers: the two broadcast filters, the right-to-left language test
 * and the text decoder. The broadcast cases set out the rule that a receiver takes broadcasts of
 * its own type from other senders. From itself it takes one only when the broadcast is marked as
 * the last one. The two filters differ in which own id that exception covers.
 */
package com.lorranix.freeringtones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.lorranix.freeringtones.util.AppUtils;
import com.lorranix.freeringtones.util.PrimaryBroadcast;
import com.lorranix.freeringtones.util.SecondaryBroadcast;
import com.lorranix.freeringtones.util.SettingsStore;
import com.lorranix.freeringtones.util.TextCodec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilBranchesTest {

    /**
     * A null lastOne leaves the islastone extra out entirely, which is not the same as putting
     * false.
     */
    private static Intent broadcast(int from, int type, Boolean lastOne) {
        Intent intent = new Intent().putExtra("from", from).putExtra("type", type);
        return lastOne == null ? intent : intent.putExtra("islastone", lastOne);
    }

    @Test
    public void broadcastsMatchOtherSendersOfTheSameTypeAndTheLastOneOfTheirOwn() {
        // Sender 1 to receiver 2 with the same type 5 matches. The same id, a different type or a
        // null intent gives false.
        assertTrue(PrimaryBroadcast.matches(broadcast(1, 5, null), 2, 5));
        assertFalse(PrimaryBroadcast.matches(broadcast(2, 5, null), 2, 5));
        assertFalse(PrimaryBroadcast.matches(broadcast(1, 5, null), 2, 6));
        assertFalse(PrimaryBroadcast.matches(null, 2, 5));
        // When from equals the receiver's id, only islastone true lets the broadcast through: 1001
        // with true matches, 1001 with false does not.
        assertTrue(PrimaryBroadcast.matches(broadcast(1001, 5, true), 1001, 5));
        assertFalse(PrimaryBroadcast.matches(broadcast(1001, 5, false), 1001, 5));
        assertFalse(PrimaryBroadcast.matches(broadcast(1001, 6, true), 1001, 5));

        assertTrue(SecondaryBroadcast.matches(broadcast(1, 5, null), 2, 5));
        assertFalse(SecondaryBroadcast.matches(broadcast(2, 5, null), 2, 5));
        assertTrue(SecondaryBroadcast.matches(broadcast(1002, 5, true), 1002, 5));
        assertFalse(SecondaryBroadcast.matches(broadcast(1002, 5, false), 1002, 5));
        // SecondaryBroadcast rejects 1001 even with islastone true, so its own-sender case is not
        // the same as PrimaryBroadcast's.
        assertFalse(SecondaryBroadcast.matches(broadcast(1001, 5, true), 1001, 5));
    }

    @Test
    public void onlyArabicAndUrduOfTheOfferedLanguagesAreRightToLeft() {
        Context app = RuntimeEnvironment.getApplication();
        // With no language stored the check gives false.
        assertFalse(AppUtils.isRtlLanguage(app));
        SettingsStore.setSwitchLanguage(app, "ar");
        assertTrue(AppUtils.isRtlLanguage(app));
        SettingsStore.setSwitchLanguage(app, "ur");
        assertTrue(AppUtils.isRtlLanguage(app));
        // A language code with a region suffix is still read as left to right.
        SettingsStore.setSwitchLanguage(app, "zh-TW");
        assertFalse(AppUtils.isRtlLanguage(app));
        SettingsStore.setSwitchLanguage(app, "");
        assertFalse(AppUtils.isRtlLanguage(app));
    }

    @Test
    public void textCodecShiftsBackWithWrapsKeepsBase64SignsAndGivesEmptyOnBadInput() {
        // letters and digits shifted forward by index % 10 (z->0, 9->A, Z->a wraps), then '+' '/' '=' as they are
        assertEquals("{\"t\":\"?~~}|?\"}", TextCodec.unscramble("ezL3MoupXC5+ha0/Ou8="));
        // A single character cannot be decoded, and the result is an empty string rather than an
        // exception.
        assertEquals("", TextCodec.unscramble("e"));
    }
}
