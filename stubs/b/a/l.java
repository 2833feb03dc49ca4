// Stands in for the shrunk kotlin.reflect.KProperty, as named by the library copies src/main/java/b/z
// (they only pass it along).
package b.a;

public interface l<V> {
}
