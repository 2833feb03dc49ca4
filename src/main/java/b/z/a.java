/*
 * Holds one property value for a delegate: reads return it, and writes replace it unless a flag
 * reached through a cast of this object is set, in which case the write throws.
 */
package b.z;

import kotlin.reflect.KProperty;

public abstract class a<T> implements b_2<Object, T> {
    public T a;

    public a(T initialValue) {
        a = initialValue;
    }

    @Override
    public T a(Object thisRef, KProperty<?> property) {
        return a;
    }

    @Override
    public void a(Object thisRef, KProperty<?> property, T newValue) {
        // Writes are rejected once the owning options are read-only.
        if (((b.a.a.a.u0.h.l) this).c.a_4)
            throw new IllegalStateException("Cannot modify readonly DescriptorRendererOptions");

        a = newValue;
    }
}
