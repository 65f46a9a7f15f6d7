/*
 * Holds process-wide connection settings as mutable statics: a host, a URL scheme prefix, and
 * whether the host still counts as the default. The host is either taken from a three-entry preset
 * table or set directly, and both routes set the scheme through setHttps.
 */
package app.net;

import android.text.TextUtils;

import app.log.Logger;

public class ConnectConfig {

    public static String host;
    public static String scheme = "https://";
    /**
     * Only setHost clears this; choosing a preset leaves it true.
     */
    public static boolean hostDefault = true;

    public static final String[] presetHosts = {
            "hotfix-api.aliyuncs.com",
            "pre-hotfix-api.aliyun.com",
            "10.101.84.136"
    };

    public static void selectPreset(int index, boolean https) {
        // A preset never replaces a host that is already set, whether by an earlier preset or by
        // setHost.
        if (!TextUtils.isEmpty(host)) {
            Logger.log("ConnectConfig", "fail to set env because host is already set");
            return;
        }
        // Indexes outside 0..2 are ignored without logging, leaving host and scheme unchanged.
        if (index >= 0 && index <= 2) {
            host = presetHosts[index];
            setHttps(https);
        }
    }

    public static void setHost(String host, boolean https) {
        // Unlike selectPreset, this overwrites any existing host; an empty host changes nothing,
        // not even the scheme.
        if (TextUtils.isEmpty(host)) {
            return;
        }
        ConnectConfig.host = host;
        setHttps(https);
        hostDefault = false;
        Logger.logEvent("ConnectConfig", "setHost", "host", host, "https", https);
    }

    public static void setHttps(boolean https) {
        if (https) {
            scheme = "https://";
        } else {
            scheme = "http://";
        }
    }

}
