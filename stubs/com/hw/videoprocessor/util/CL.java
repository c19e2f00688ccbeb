// Stand-in for com.hw.videoprocessor.util.CL of the VideoProcessor library (not served by any
// registry here): the library's log switch, read by the VideoProcessor stand-in.
package com.hw.videoprocessor.util;

public class CL {

    private static boolean logEnable;

    public static void setLogEnable(boolean enable) {
        logEnable = enable;
    }

    public static boolean isLogEnable() {
        return logEnable;
    }
}
