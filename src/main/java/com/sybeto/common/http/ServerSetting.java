package com.sybeto.common.http;

/**
 * Points the app's server addresses at another host. A run sets the system property app.server
 * (for example http://127.0.0.1:8080); the given address then keeps its path on that host, its
 * leading slashes folded into one (a server reads "//name" as a host, not a path).
 * Without the property every address stays as given.
 */
public class ServerSetting {

    public static String url(String given) {
        String base = System.getProperty("app.server");
        if (base == null || base.isEmpty()) {
            return given;
        }
        int host = given.indexOf("://") + 3;
        int path = given.indexOf('/', host);
        return base.replaceAll("/+$", "") + (path < 0 ? "" : given.substring(path).replaceFirst("^/+", "/"));
    }
}
