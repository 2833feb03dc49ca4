package b.z;

import b.a.l;

// Reads and writes a property value on behalf of its owner.
public interface b_2<R, T> {

    /**
     * Returns the value held for thisRef; property names the accessed property.
     */
    T a(R thisRef, l<?> property);

    void a(R thisRef, l<?> property, T value);
}
