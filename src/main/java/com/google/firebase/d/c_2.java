package com.google.firebase.d;

/** The event subscriber handed to the data-collection storage (com.google.firebase.g.a_2). */
public interface c_2 {
}
