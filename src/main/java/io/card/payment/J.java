/*
 * Forwards device orientation readings, sampled at the UI sensor rate, to the owning
 * CardIOActivity.
 */
package io.card.payment;

import android.content.Context;
import android.hardware.SensorManager;
import android.view.OrientationEventListener;

final class J extends OrientationEventListener {
  private CardIOActivity activity;

  J(CardIOActivity cardIOActivity, Context context) {
    super(context, SensorManager.SENSOR_DELAY_UI);
    this.activity = cardIOActivity;
  }

  @Override
  public final void onOrientationChanged(int orientation) {
    // Angles pass through unchanged, including ORIENTATION_UNKNOWN.
    CardIOActivity.access$3000(activity, orientation);
  }
}
