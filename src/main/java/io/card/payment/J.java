package io.card.payment;

import android.content.Context;
import android.view.OrientationEventListener;

/**
 * Forwards each orientation reading to the owning activity.
 */
final class J extends OrientationEventListener {
  private CardIOActivity a;

  J(CardIOActivity cardIOActivity, Context context) {
    super(context, 2);
    this.a = cardIOActivity;
  }

  @Override
  public final void onOrientationChanged(int orientation) {
    CardIOActivity.access$3000(a, orientation);
  }
}
