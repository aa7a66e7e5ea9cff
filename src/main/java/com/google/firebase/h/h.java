package com.google.firebase.h;

/** Publishes the user agent. */
public interface h {
    String a();
}
