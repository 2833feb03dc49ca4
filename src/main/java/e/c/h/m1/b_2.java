/*
 * Checks protobuf Timestamp values against fixed ranges for seconds and nanos, and builds
 * Timestamps from a signed count of nanoseconds, passing each result through the same check before
 * returning it.
 */
package e.c.h.m1;

import com.google.common.math.LongMath;
import com.google.protobuf.Timestamp;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public final class b_2 {

  static {
    Timestamp.Builder minBuilder = Timestamp.newBuilder();
    minBuilder.setSeconds(-62135596800L);
    minBuilder.setNanos(0);
    minBuilder.build();

    Timestamp.Builder maxBuilder = Timestamp.newBuilder();
    maxBuilder.setSeconds(253402300799L);
    maxBuilder.setNanos(999999999);
    maxBuilder.build();

    Timestamp.Builder zeroBuilder = Timestamp.newBuilder();
    zeroBuilder.setSeconds(0L);
    zeroBuilder.setNanos(0);
    zeroBuilder.build();

    new ThreadLocal<SimpleDateFormat>() {
      @Override
      public SimpleDateFormat initialValue() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
        GregorianCalendar calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        calendar.setGregorianChange(new Date(Long.MIN_VALUE));
        sdf.setCalendar(calendar);
        return sdf;
      }
    };
  }

  /**
   * Returns the passed timestamp if valid, or throws if it does not conform to the proto documentation.
   */
  public static Timestamp a(Timestamp timestamp) {
    long seconds = timestamp.getSeconds();
    int nanos = timestamp.getNanos();

    boolean isValid;
    // Seconds must lie in [-62135596800, 253402300799] and nanos in [0, 999999999]. Nanos may
    // never be negative here, so seconds 0 with nanos -1 throws IllegalArgumentException.
    if ((seconds >= -62135596800L && seconds <= 253402300799L)
        && (nanos >= 0 && nanos < 1000000000L)) {
      isValid = true;
    } else {
      isValid = false;
    }

    if (!isValid) {
      throw new IllegalArgumentException(String.format("Timestamp is not valid. See proto definition for valid values. "
          + "Seconds (%s) must be in range [-62,135,596,800, +253,402,300,799]. "
          + "Nanos (%s) must be in range [0, +999,999,999].", seconds, nanos));
    }

    return timestamp;
  }

  /** Convert a count of nanos to a timestamp. */
  public static Timestamp a(long nanos) {
    // Java division truncates toward zero, so a negative count leaves a negative remainder;
    // -1500000000 gives seconds -1 and remainder -500000000.
    long seconds = nanos / 1000000000L;
    int remaining_nanos = (int) (nanos % 1000000000L);
    long remainingLong = remaining_nanos;

    // Normalize the nanos field.
    if (remainingLong <= -1000000000L || remainingLong >= 1000000000L) {
      seconds = LongMath.checkedAdd(seconds, remainingLong / 1000000000L);
      remaining_nanos = (int) (remainingLong % 1000000000L);
    }

    // A negative remainder is moved into range by borrowing one second: -1 s with -500000000
    // becomes -2 s with 500000000, still -1.5 s. checkedSubtract throws ArithmeticException
    // instead of wrapping.
    if (remaining_nanos < 0) {
      remaining_nanos = (int) (remaining_nanos + 1000000000L);
      seconds = LongMath.checkedSubtract(seconds, 1L);
    }

    Timestamp.Builder builder = Timestamp.newBuilder();
    builder.setSeconds(seconds);
    builder.setNanos(remaining_nanos);
    Timestamp result = builder.build();

    // The built value goes through the range check, which throws IllegalArgumentException if it
    // falls outside the allowed range.
    return a(result);
  }

}
