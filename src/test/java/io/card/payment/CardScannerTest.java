/*
 * Tests two pieces of the card.io scanner activity: rounding the orientation through J, and the
 * hand-off to DataEntryActivity run by K. Fields of CardIOActivity are set directly and then
 * checked after K.run().
 */
package io.card.payment;

import android.content.Intent;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CardScannerTest {

    @Test
    public void orientationRoundsTo90() {
        CardIOActivity a = Robolectric.buildActivity(CardIOActivity.class).create().get();
        // 100 degrees rounds to the nearest multiple of 90, which is 90.
        new J(a, a).onOrientationChanged(100);
        assertEquals(90, a.orientation);
    }

    @Test
    public void handsScanToDataEntry() {
        String key = "io.card.payment.scanResult";
        CardIOActivity a = Robolectric.buildActivity(CardIOActivity.class,
                new Intent().putExtra("caller", "app")).create().get();
        // K clears the 1024 flag set here and sets 512.
        a.getWindow().addFlags(1024);
        Bitmap old = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        Bitmap card = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        CardIOActivity.a = old;
        a.e = new OverlayView(card);
        a.h = "scan";
        new K(a).run();
        int flags = a.getWindow().getAttributes().flags;
        // K recycles the old static bitmap and replaces it with the overlay's card bitmap.
        assertEquals(512, flags & (1024 | 512));
        assertTrue(a.e.scanDone && old.isRecycled());
        assertSame(card, CardIOActivity.a);
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(DataEntryActivity.class.getName(), r.intent.getComponent().getClassName());
        assertEquals(CardIOActivity.access$3300(), r.requestCode);
        assertEquals("scan", r.intent.getSerializableExtra(key));
        assertEquals("app", r.intent.getStringExtra("caller"));
        // The exact flag value of the result intent is pinned.
        assertEquals(1082195968, r.intent.getFlags());
        assertNull(a.h);
        // If the activity's own intent already has the scan result key, that value is sent instead
        // of h.
        a.getIntent().putExtra(key, "caller");
        a.h = "scan2";
        new K(a).run();
        assertEquals("caller", shadowOf(a).getNextStartedActivityForResult().intent.getStringExtra(key));
    }
}
