/*
 * Another protobuf message-or-builder marker with no added methods.
 */
package e.c.j;

import com.google.protobuf.MessageOrBuilder;

public
  interface e_2 extends
      MessageOrBuilder {

  }
