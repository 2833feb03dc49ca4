// Stands in for the shrunk com.google.protobuf.MessageOrBuilder, as extended by the library copies
// src/main/java/e/c/i and e/c/j.
package e.c.h;

public interface n0 {
}
