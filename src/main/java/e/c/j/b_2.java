/*
 * A protobuf message-or-builder marker interface that declares nothing further.
 */
package e.c.j;

import com.google.protobuf.MessageOrBuilder;

public
  interface b_2 extends
      MessageOrBuilder {

  }
