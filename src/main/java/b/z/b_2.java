package b.z;

import kotlin.reflect.KProperty;

// Reads and writes a property value on behalf of its owner.
public interface b_2<R, T> {

    /**
     * Returns the value held for thisRef; property names the accessed property.
     */
    T a(R thisRef, KProperty<?> property);

    void a(R thisRef, KProperty<?> property, T value);
}
