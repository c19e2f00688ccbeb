/*
 * Makes an OkHttp Cookie storable with Java serialization. Both fields are transient, so
 * writeObject and readObject write and read the cookie's properties by hand in one fixed order.
 * After deserialization the cookie exists only as clientCookies, rebuilt with Cookie.Builder, and
 * getCookies returns that copy in preference to the one given to the constructor.
 */
package com.sybeto.common.http;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import okhttp3.Cookie;

public class OkSerializableCookies implements Serializable{

    private final transient Cookie cookies;
    private transient Cookie clientCookies;

    public OkSerializableCookies(Cookie cookies) {
        this.cookies = cookies;
    }

    /**
     * On a deserialized object the final transient cookies field is null, so clientCookies is the
     * only cookie there.
     */
    public Cookie getCookies() {
        Cookie bestCookies = cookies;
        if(clientCookies != null) {
            bestCookies = clientCookies;
        }
        return bestCookies;
    }

    /**
     * The write order here must match the read order in readObject exactly, and cookies must be
     * non-null when writing.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeObject(cookies.name());
        out.writeObject(cookies.value());
        out.writeLong(cookies.expiresAt());
        out.writeObject(cookies.domain());
        out.writeObject(cookies.path());
        out.writeBoolean(cookies.secure());
        out.writeBoolean(cookies.httpOnly());
        out.writeBoolean(cookies.hostOnly());
        out.writeBoolean(cookies.persistent());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        String name = (String) in.readObject();
        String value = (String) in.readObject();
        long expiresAt = in.readLong();
        String domain = (String) in.readObject();
        String path = (String) in.readObject();
        boolean secure = in.readBoolean();
        boolean httpOnly = in.readBoolean();
        boolean hostOnly = in.readBoolean();
        // persistent flag, not passed to the builder
        in.readBoolean();

        Cookie.Builder builder = new Cookie.Builder().name(name).value(value).expiresAt(expiresAt);
        // hostOnly selects hostOnlyDomain, so the rebuilt cookie matches only the exact host and
        // not its subdomains.
        builder = hostOnly ? builder.hostOnlyDomain(domain) : builder.domain(domain);
        builder = builder.path(path);
        if(secure) {
            builder = builder.secure();
        }
        builder = httpOnly ? builder.httpOnly() : builder;
        clientCookies = builder.build();
    }
}
