package com.google.firebase.h;

/** A library's name and version, as the user agent shows them. */
public final class f {
    private final String a;
    private final String b;

    public f(String name, String version) {
        this.a = name;
        this.b = version;
    }

    public String a() {
        return this.a;
    }

    public String b() {
        return this.b;
    }
}
