/* Stand-in for the card scanner's screen io.card.payment.CardIOActivity (a device's part, not
 * rebuilt): only the members that the helpers J and K use. */
package io.card.payment;

import android.app.Activity;
import android.graphics.Bitmap;

import java.io.Serializable;

public class CardIOActivity extends Activity {
    private static final int DATA_ENTRY_REQUEST = 10;

    /** the shared card image */
    static Bitmap a;
    /** the scanner's overlay */
    OverlayView e;
    /** the scan result handed on to the data entry screen */
    Serializable h;
    /** the last orientation reading, rounded to the nearest 90 degrees */
    int orientation;

    static void access$3000(CardIOActivity activity, int orientation) {
        activity.orientation = (orientation + 45) / 90 * 90 % 360;
    }

    static void access$3200(CardIOActivity activity) {
        activity.h = null;
    }

    static int access$3300() {
        return DATA_ENTRY_REQUEST;
    }
}
