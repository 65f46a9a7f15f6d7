// Stand-in for LitePal (org.litepal), which no registry serves; the app only initialises it.
package org.litepal;

import android.content.Context;

public class LitePal {

    static Context context;

    public static void initialize(Context ctx) {
        context = ctx.getApplicationContext();
    }
}
