// Stand-in for the JPush device push SDK (cn.jpush.android.*), which no registry serves.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    static Context context;
    static boolean debugMode;
    static String channel;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static void setChannel(Context ctx, String name) {
        channel = name;
    }
}
