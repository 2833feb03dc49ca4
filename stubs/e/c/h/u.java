// Stands in for the shrunk com.google.protobuf.ExtensionRegistry, as named by the library copy
// src/main/java/e/c/j/f_2.java.
package e.c.h;

public class u {
}
