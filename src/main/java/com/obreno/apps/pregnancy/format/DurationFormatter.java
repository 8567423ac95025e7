/*
 * Turns a millisecond duration into display text. formatWithStyle splits the duration with
 * splitDuration, builds an ICU Period that starts at the largest non-zero unit, and formats it
 * with ICU's period formatter factory. If any step throws, the style picks a fallback: formatTimer
 * for TIMER, formatFrequency for CONTRACTION_FREQUENCY and formatDuration for the rest.
 */
package com.obreno.apps.pregnancy.format;

import android.content.Context;

import com.ibm.icu.impl.duration.BasicPeriodFormatterFactory;
import com.ibm.icu.impl.duration.Period;

import com.parkwayhealth.Maternity.R;

import org.joda.time.format.PeriodFormatterBuilder;

import java.util.concurrent.TimeUnit;

/**
 * Utility class for formatting durations in milliseconds
 */
public class DurationFormatter {

    /**
     * Consulted only to pick the fallback format when ICU formatting throws.
     */
    public enum DurationStyle {
        TIMER, CONTRACTION_FREQUENCY, CONTRACTION_DURATION
    }

    public static class DurationParts {
        public long days;
        public long hours;
        public long minutes;
        public long seconds;
    }

    /**
     * minPosition goes straight to the ICU factory as its separator variant. A negative duration
     * makes splitDuration throw, and the catch turns that into the style's fallback text.
     */
    public static String formatWithStyle(Context context, long duration, int minPosition, DurationStyle style) {

        if (duration == 0) {
            return "--";
        }
        try {
            DurationParts parts = splitDuration(duration);
            Period durations;

            // Leading zero units are dropped but inner zeros are kept. 3,601,000 ms gives 1 hour,
            // 0 minutes and 1 second, while 61,000 ms starts at minutes.
            if (parts.days != 0) {
                durations =
                    Period.at(parts.days, com.ibm.icu.impl.duration.TimeUnit.DAY).and(parts.hours, com.ibm.icu.impl.duration.TimeUnit.HOUR).and(parts.minutes, com.ibm.icu.impl.duration.TimeUnit.MINUTE).and(parts.seconds, com.ibm.icu.impl.duration.TimeUnit.SECOND);
            }
            else if (parts.hours != 0) {
                durations =
                    Period.at(parts.hours, com.ibm.icu.impl.duration.TimeUnit.HOUR).and(parts.minutes, com.ibm.icu.impl.duration.TimeUnit.MINUTE).and(parts.seconds, com.ibm.icu.impl.duration.TimeUnit.SECOND);
            }
            else if (parts.minutes != 0) {
                durations =
                    Period.at(parts.minutes, com.ibm.icu.impl.duration.TimeUnit.MINUTE).and(parts.seconds, com.ibm.icu.impl.duration.TimeUnit.SECOND);
            }
            else {
                // Seconds only, also for durations under one second
                durations =
                    Period.at(parts.seconds, com.ibm.icu.impl.duration.TimeUnit.SECOND);
            }

            // The options are set before getFormatter, so the returned formatter is built with
            // them.
            BasicPeriodFormatterFactory builder = BasicPeriodFormatterFactory.getDefault();
            builder.setDisplayPastFuture(false);
            builder.setUnitVariant(1);
            builder.setSeparatorVariant(minPosition);

            return builder.getFormatter().format(durations);
        }
        catch (Throwable t) {

            if (style == DurationStyle.TIMER) {
                return formatTimer(duration);
            }
            else if (style == DurationStyle.CONTRACTION_FREQUENCY) {
                return formatFrequency(context,duration);
            }

            // other styles fall back to the plain duration format
            return formatDuration(duration);
        }
    }

    public static String formatTimer(long duration) {

        // Hours get two digits but print only when not zero, because printZeroAlways applies only
        // to fields appended after it. 3,725,000 ms gives 01:02:05 and 65,000 ms gives 01:05. Days
        // are not split out, so 90,000,000 ms gives 25:00:00.
        PeriodFormatterBuilder formatter = new PeriodFormatterBuilder();

        formatter.minimumPrintedDigits(2);
        formatter.appendHours();
        formatter.appendSeparator(":");
        formatter.printZeroAlways();
        formatter.minimumPrintedDigits(2);
        formatter.appendMinutes();
        formatter.appendSeparator(":");
        formatter.appendSeconds();

        return formatter.toFormatter().print(new org.joda.time.Period(duration));
    }

    public static String formatDefault(Context context, long duration, int minValue) {
        return formatWithStyle(context, duration, minValue, DurationStyle.TIMER);
    }

    private static DurationParts splitDuration(long duration) {

        if (duration < 0) {
            throw new IllegalArgumentException("Duration must be greater than zero!");
        }

        DurationParts parts = new DurationParts();
        // Each unit is taken by truncating division and then subtracted. 90,061,000 ms gives 1
        // day, which leaves 3,661,000 for 1 hour, then 61,000 for 1 minute, then 1,000 for 1
        // second. Spare milliseconds are dropped.
        parts.days = TimeUnit.MILLISECONDS.toDays(duration);
        duration -= TimeUnit.DAYS.toMillis(parts.days);
        parts.hours = TimeUnit.MILLISECONDS.toHours(duration);
        duration -= TimeUnit.HOURS.toMillis(parts.hours);
        parts.minutes = TimeUnit.MILLISECONDS.toMinutes(duration);
        duration -= TimeUnit.MINUTES.toMillis(parts.minutes);
        parts.seconds = TimeUnit.MILLISECONDS.toSeconds(duration);

        return parts;
    }

    private static String formatFrequency(Context context, long duration) {
        // Hours are lost to the modulo, so 330,000 ms and 3,930,000 ms both give 5 minutes and 30
        // seconds. When minutes are zero the label is empty, but the space is still added before
        // both go into the frequency format resource.
        long seconds = (duration / 1000) % 60;
        long minutes = (duration / (1000 * 60)) % 60;
        String minutesFormat = context.getString(R.string.tools_contraction_timer_minutes_format);
        String minutes_label = minutes == 0 ? "" : String.format(minutesFormat, minutes);
        String format = context.getString(R.string.tools_contraction_timer_frequency_format);
        minutes_label += " ";
        return String.format(format, minutes_label, seconds);
    }

    private static String formatDuration(long duration) {

        // Unlike formatTimer, hours have no minimum width here, so 3,725,000 ms prints as 1:02:05.
        PeriodFormatterBuilder formatter = new PeriodFormatterBuilder();

        formatter.appendHours();
        formatter.appendSeparator(":");
        formatter.minimumPrintedDigits(2);
        formatter.printZeroAlways();
        formatter.appendMinutes();
        formatter.appendSeparator(":");
        formatter.appendSeconds();

        return formatter.toFormatter().print(new org.joda.time.Period(duration));
    }
}
