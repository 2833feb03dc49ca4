/*
 * Marks a protobuf message-or-builder type and adds no members of its own.
 */
package e.c.i;

import com.google.protobuf.MessageOrBuilder;

public interface b_2
    extends MessageOrBuilder {
}
