/*
 * Switches from the scanning CardIOActivity to DataEntryActivity, handing over a captured bitmap
 * through a static field, any scan result, and the caller's intent extras.
 */
package io.card.payment;

import android.content.Intent;
import android.view.WindowManager;

final class K implements Runnable {
  private CardIOActivity activity;

  K(CardIOActivity cardIOActivity) {
    this.activity = cardIOActivity;
  }

  @Override
  public final void run() {
    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    Intent intent = new Intent(activity, DataEntryActivity.class);
    if (activity.e != null) {
      activity.e.b();
      // Recycles any earlier bitmap still held before the static field takes the one from e.a().
      if (!(CardIOActivity.a == null || CardIOActivity.a.isRecycled())) {
        CardIOActivity.a.recycle();
      }
      CardIOActivity.a = activity.e.a();
    }
    if (activity.h != null) {
      intent.putExtra("io.card.payment.scanResult", activity.h);
      CardIOActivity.access$3200(activity);
    }
    // Added after the scan result, so a same-named key in the original extras would replace it.
    intent.putExtras(activity.getIntent());
    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
        | Intent.FLAG_ACTIVITY_NO_ANIMATION);
    activity.startActivityForResult(intent, CardIOActivity.access$3300());
  }
}
