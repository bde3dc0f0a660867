/* Stand-in for the card scanner's overlay (a device's part, not rebuilt): it holds the card image. */
package io.card.payment;

import android.graphics.Bitmap;

class OverlayView {
    private final Bitmap card;
    boolean scanDone;

    OverlayView(Bitmap card) {
        this.card = card;
    }

    /** marks the scan done */
    void b() {
        scanDone = true;
    }

    /** the card image */
    Bitmap a() {
        return card;
    }
}
