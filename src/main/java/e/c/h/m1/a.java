package e.c.h.m1;

import com.google.protobuf.Duration;

/**
 * Utility to validate Duration objects conform to the proto documentation
 */
public final class a {

  static {
    Duration.Builder minBuilder = Duration.newBuilder();
    minBuilder.setSeconds(-315576000000L);
    minBuilder.setNanos(-999999999);
    minBuilder.build();

    Duration.Builder maxBuilder = Duration.newBuilder();
    maxBuilder.setSeconds(315576000000L);
    maxBuilder.setNanos(999999999);
    maxBuilder.build();

    Duration.Builder zeroBuilder = Duration.newBuilder();
    zeroBuilder.setSeconds(0L);
    zeroBuilder.setNanos(0);
    zeroBuilder.build();
  }

  /**
   * Returns the passed duration if valid, or throws if it does not conform to the proto documentation.
   */
  public static Duration a(Duration duration) {
    long seconds = duration.getSeconds();
    int nanos = duration.getNanos();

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
