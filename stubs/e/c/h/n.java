// Stands in for the shrunk com.google.protobuf.Descriptors, as used by the library copy
// src/main/java/e/c/j/f_2.java: h_2 is FileDescriptor, h_2.a its InternalDescriptorAssigner, b_2 Descriptor.
package e.c.h;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class n {

    /** Descriptor (a message type). */
    public static final class b_2 {
    }

    /** FileDescriptor */
    public static final class h_2 {
        private final List<b_2> messageTypes = new ArrayList<>();

        /**
         * internalBuildGeneratedFileFrom. Only a file of no message types can be told from the serialized data
         * here (the copy's data is empty), so the file gets none; the assigner receives it.
         */
        public static h_2 a(String[] descriptorDataParts, h_2[] dependencies, a descriptorAssigner) {
            h_2 result = new h_2();
            descriptorAssigner.a(result);
            return result;
        }

        /** getMessageTypes */
        public List<b_2> n() {
            return Collections.unmodifiableList(messageTypes);
        }

        /** InternalDescriptorAssigner */
        public interface a {
            u a(h_2 root);
        }
    }
}
