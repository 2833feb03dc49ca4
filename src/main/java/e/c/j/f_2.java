/*
 * Holds protobuf descriptors. The first static block builds a file descriptor from embedded data
 * with no dependencies, and the assigner callback stores its root in c. The second block must run
 * after the first because it reads c: it takes the first message type as a and builds b, the
 * reflection accessor table for the fields named Latitude and Longitude.
 */
package e.c.j;

import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.GeneratedMessageV3;

public final class f_2 {
    public static Descriptors.FileDescriptor c;

    static {
        String[] descriptorData = {""};
        Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
                new Descriptors.FileDescriptor.InternalDescriptorAssigner() {
                    @Override
                    public ExtensionRegistry assignDescriptors(
                            Descriptors.FileDescriptor root) {
                        f_2.c = root;
                        return null;
                    }
                };
        Descriptors.FileDescriptor
                .internalBuildGeneratedFileFrom(descriptorData, new Descriptors.FileDescriptor[0], assigner);
    }

    public static final Descriptors.Descriptor a;
    public static final GeneratedMessageV3.FieldAccessorTable b;

    static {
        a = c.getMessageTypes().get(0);
        String[] internalNames = {"Latitude", "Longitude"};
        b = new GeneratedMessageV3.FieldAccessorTable(
                a,
                internalNames);
    }
}
