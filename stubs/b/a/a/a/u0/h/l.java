// Stands in for the shrunk kotlin-reflect DescriptorRendererOptionsImpl property delegate (the vetoable
// ObservableProperty it makes), as cast to by the library copy src/main/java/b/z/a.java: c is the owning
// options, whose a_4 is isLocked.
package b.a.a.a.u0.h;

public class l<T> extends b.z.a<T> {
    public final Options c;

    public l(T initialValue, Options options) {
        super(initialValue);
        c = options;
    }

    /** DescriptorRendererOptionsImpl */
    public static class Options {
        /** isLocked */
        public boolean a_4;
    }
}
