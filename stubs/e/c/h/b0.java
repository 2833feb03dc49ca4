// Stands in for the shrunk com.google.protobuf.GeneratedMessageV3, as used by the library copy
// src/main/java/e/c/j/f_2.java: f_2 is its FieldAccessorTable.
package e.c.h;

public abstract class b0 {

    /** FieldAccessorTable(Descriptor, camelCaseNames) */
    public static final class f_2 {
        public final n.b_2 descriptor;
        public final String[] camelCaseNames;

        public f_2(n.b_2 descriptor, String[] camelCaseNames) {
            this.descriptor = descriptor;
            this.camelCaseNames = camelCaseNames;
        }
    }
}
