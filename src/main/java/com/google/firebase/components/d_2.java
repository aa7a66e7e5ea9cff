package com.google.firebase.components;

import java.util.ArrayList;
import java.util.List;

/** A component: the interface it provides, the dependencies it needs and the factory that makes it. */
public final class d_2<T> {
    private final Class<T> a;
    private final List<n> b;
    private final g<T> c;

    private d_2(Class<T> anInterface, List<n> dependencies, g<T> factory) {
        this.a = anInterface;
        this.b = dependencies;
        this.c = factory;
    }

    public static <T> b_2<T> a(Class<T> anInterface) {
        return new b_2<>(anInterface);
    }

    /** Makes the instance from the container once each required dependency is in it. */
    public T a(e container) {
        for (n dependency : this.b) {
            if (!dependency.b && container.a(dependency.a) == null) {
                throw new IllegalStateException(this.a.getName() + " needs " + dependency.a.getName());
            }
        }
        return this.c.a(container);
    }

    public static final class b_2<T> {
        private final Class<T> a;
        private final List<n> b = new ArrayList<>();
        private g<T> c;

        b_2(Class<T> anInterface) {
            this.a = anInterface;
        }

        public b_2<T> a(n dependency) {
            this.b.add(dependency);
            return this;
        }

        public b_2<T> a(g<T> factory) {
            this.c = factory;
            return this;
        }

        public d_2<T> b() {
            return new d_2<>(this.a, this.b, this.c);
        }
    }
}
