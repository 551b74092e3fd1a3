// Stand-in for the obfuscated list view (s) and its view holder (s.z) of the app's UI library,
// which is not served here; a_3 is the holder's item view.
package b.l.c;

import android.view.View;

public class s {

    public static class z {
        public final View a_3;

        public z(View itemView) {
            a_3 = itemView;
        }
    }
}
