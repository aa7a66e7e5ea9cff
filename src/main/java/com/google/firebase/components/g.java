package com.google.firebase.components;

/** What a component's builder takes as its factory: makes the instance from the container. */
public interface g<T> {
    T a(e container);
}
