package io.card.payment;

import android.content.Intent;

final class K implements Runnable {
  private CardIOActivity a;

  K(CardIOActivity cardIOActivity) {
    this.a = cardIOActivity;
  }

  @Override
  public final void run() {
    a.getWindow().clearFlags(1024);
    a.getWindow().addFlags(512);
    Intent intent = new Intent(a, DataEntryActivity.class);
    if (a.e != null) {
      a.e.b();
      // Recycle the old shared bitmap before replacing it.
      if (!(CardIOActivity.a == null || CardIOActivity.a.isRecycled())) {
        CardIOActivity.a.recycle();
      }
      CardIOActivity.a = a.e.a();
    }
    if (a.h != null) {
      intent.putExtra("io.card.payment.scanResult", a.h);
      CardIOActivity.access$3200(a);
    }
    // Added after the scan result, so a caller extra with the same key replaces it.
    intent.putExtras(a.getIntent());
    intent.addFlags(1082195968);
    a.startActivityForResult(intent, CardIOActivity.access$3300());
  }
}
