package b.b.k;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.elrevik.diypi.ProjectN;

/**
 * Toast helper: k.i.b(text) shows the text as a short toast, from any thread.
 */
public class k {

    public static final k i = new k();

    public void b(Object text) {
        new Handler(Looper.getMainLooper()).post(() ->
                Toast.makeText(ProjectN.app(), String.valueOf(text), Toast.LENGTH_SHORT).show());
    }
}
