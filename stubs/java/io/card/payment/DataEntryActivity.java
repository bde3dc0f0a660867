/* Stand-in for the card scanner's data entry screen (a device's part, not rebuilt). */
package io.card.payment;

import android.app.Activity;

public class DataEntryActivity extends Activity {
}
