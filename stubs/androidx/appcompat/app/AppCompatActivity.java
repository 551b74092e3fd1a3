// Stand-in for AndroidX AppCompat's AppCompatActivity (not served here): a plain Activity.
package androidx.appcompat.app;

import android.app.Activity;

/**
 * Unlike AndroidX, extends Activity directly.
 */
public class AppCompatActivity extends Activity {
}
