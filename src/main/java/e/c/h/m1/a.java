package e.c.h.m1;

import e.c.h.o;

/**
 * Utility to validate Duration objects conform to the proto documentation
 */
public final class a {

  static {
    o.b_2 minBuilder = o.m();
    minBuilder.l = -315576000000L;
    minBuilder.o();
    minBuilder.m = -999999999;
    minBuilder.o();
    minBuilder.a();

    o.b_2 maxBuilder = o.m();
    maxBuilder.l = 315576000000L;
    maxBuilder.o();
    maxBuilder.m = 999999999;
    maxBuilder.o();
    maxBuilder.a();

    o.b_2 zeroBuilder = o.m();
    zeroBuilder.l = 0L;
    zeroBuilder.o();
    zeroBuilder.m = 0;
    zeroBuilder.o();
    zeroBuilder.a();
  }

  /**
   * Returns the passed duration if valid, or throws if it does not conform to the proto documentation.
   */
  public static o a(o duration) {
    long seconds = duration.l_2;
    int nanos = duration.m;

    boolean isValid;
    if ( (seconds >= -315576000000L && seconds <= 315576000000L)
        && (nanos >= -999999999L && nanos < 1000000000L)
        && ((seconds >= 0L && nanos >= 0) // seconds and nanos both non-negative
        || ((seconds <= 0L && nanos <= 0)))
       ) {
      isValid = true;
    } else {
      isValid = false;
    }

    if (!isValid) {
      throw new IllegalArgumentException(String.format("Duration is not valid. See proto definition for valid values. "
          + "Seconds (%s) must be in range [-315,576,000,000, +315,576,000,000]. "
          + "Nanos (%s) must be in range [-999,999,999, +999,999,999]. "
          + "Nanos must have the same sign as seconds", seconds, nanos));
    }

    return duration;
  }
}
