package e.c.h.m1;

import e.c.b.a.c.o.d_2;
import e.c.h.d1;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public final class b_2 {

  static {
    d1.b_2 minBuilder = d1.m();
    minBuilder.l = -62135596800L;
    minBuilder.o();
    minBuilder.m = 0;
    minBuilder.o();
    minBuilder.a();

    d1.b_2 maxBuilder = d1.m();
    maxBuilder.l = 253402300799L;
    maxBuilder.o();
    maxBuilder.m = 999999999;
    maxBuilder.o();
    maxBuilder.a();

    d1.b_2 zeroBuilder = d1.m();
    zeroBuilder.l = 0L;
    zeroBuilder.o();
    zeroBuilder.m = 0;
    zeroBuilder.o();
    zeroBuilder.a();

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
  public static d1 a(d1 timestamp) {
    long seconds = timestamp.l_2;
    int nanos = timestamp.m;

    boolean isValid;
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
  public static d1 a(long nanos) {
    long seconds = nanos / 1000000000L;
    int remaining_nanos = (int) (nanos % 1000000000L);
    long remainingLong = remaining_nanos;

    // Normalize the nanos field.
    if (remainingLong <= -1000000000L || remainingLong >= 1000000000L) {
      seconds = e.c.e.e.b_2.a(seconds, remainingLong / 1000000000L);
      remaining_nanos = (int) (remainingLong % 1000000000L);
    }

    if (remaining_nanos < 0) {
      remaining_nanos = (int) (remaining_nanos + 1000000000L);
      long decremented = seconds - 1L;
      d_2.a((seconds ^ decremented) >= 0L | (1L ^ seconds) >= 0L, "checkedSubtract", seconds, 1L);
      seconds = decremented;
    }

    d1.b_2 builder = d1.m();
    builder.l = seconds;
    builder.o();
    builder.m = remaining_nanos;
    builder.o();
    d1 result = builder.a();

    return a(result);
  }

}
