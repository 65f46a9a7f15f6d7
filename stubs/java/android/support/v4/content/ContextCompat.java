// Stand-in for the support library's ContextCompat (no registry here serves the support library), which MaterialHeader calls.
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {

    public static int getColor(Context context, int id) {
        return androidx.core.content.ContextCompat.getColor(context, id);
    }
}
