package com.google.firebase.h;

import com.google.firebase.components.n;

import java.util.Iterator;
import java.util.Set;

public class c_2 implements h {
    private final String a;
    private final d_2 b;

    c_2(Set<f> libraries, d_2 heartBeatInfo2) {
        this.a = a(libraries);
        this.b = heartBeatInfo2;
    }

    static h access$2300(com.google.firebase.components.e container) {
        return new c_2(container.d(f.class), d_2.b());
    }

    /**
     * Joins each entry as a()/b() with single spaces and no trailing space: entries x,1 and y,2
     * give "x/1 y/2"; an empty set gives "". Order follows the set's iterator.
     */
    private static String a(Set<f> libraries) {
        StringBuilder builder = new StringBuilder();
        Iterator<f> iterator = libraries.iterator();
        while (iterator.hasNext()) {
            f library = iterator.next();
            builder.append(library.a());
            builder.append('/');
            builder.append(library.b());
            if (iterator.hasNext()) {
                builder.append(' ');
            }
        }
        return builder.toString();
    }

    public static com.google.firebase.components.d_2<h> b() {
        com.google.firebase.components.d_2.b_2 builder = com.google.firebase.components.d_2.a(h.class);
        builder.a(n.b(f.class));
        builder.a(b_2.a());
        return builder.b();
    }

    @Override
    public String a() {
        // The extra part and its separating space are added only when this.b.a() is non-empty.
        if (this.b.a().isEmpty()) {
            return this.a;
        }
        return this.a + ' ' + a(this.b.a());
    }
}
