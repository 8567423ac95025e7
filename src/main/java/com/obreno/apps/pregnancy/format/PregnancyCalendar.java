/*
 * Works out pregnancy dates and labels from one stored due date. setDueDate cuts the due date to
 * midnight and derives a start date 40 weeks earlier. Week, day and trimester figures then count
 * whole days or weeks from that start to today, which is also cut to midnight, and most of them
 * return null while no due date is set. The shared instance reads string resources through the
 * context that setContext supplies, and it must be set before any label method runs.
 */
package com.obreno.apps.pregnancy.format;

import android.content.Context;
import android.os.Build;

import com.ibm.icu.text.PluralRules;
import com.ibm.icu.util.ULocale;

import com.obreno.apps.pregnancy.d.ConfigFactory;
import com.obreno.apps.pregnancy.model.Gender;

import org.apache.commons.lang3.time.DateUtils;
import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Weeks;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Retrieves pregnancy-related calendar data and performs date calculations
 */
public class PregnancyCalendar {

    public static DateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());

    private static PregnancyCalendar instance = new PregnancyCalendar();
    private Date dueDate;
    private Date startDate;

    private Context context;

    /**
     * Each {a|b} token is replaced by the option at the gender's secondary code index, so
     * "{he|she}" with code 1 becomes "she". The non-greedy pattern stops at the first closing
     * brace, and replace swaps every copy of that token at once. A token with fewer options than
     * the index throws ArrayIndexOutOfBoundsException.
     */
    public static String formatTemplate(String content, Gender gender) {

        Pattern pattern = Pattern.compile("\\{(.*?)\\}");
        Matcher matcher = pattern.matcher(content);
        while (matcher.find()) {

            String token = matcher.group(1);
            String[] options = token.split("\\|");

            String replacement = options[gender.getSecondaryCode()];
            content = content.replace("{" + token + "}", replacement);
        }
        return content;
    }

    private Integer getDaysIntoWeekToday() {
        return getDaysIntoWeek(getToday());
    }

    public static PregnancyCalendar getInstance() {
        return instance;
    }

    private Date getToday() {
        return DateUtils.truncate(new Date(), Calendar.DATE);
    }

    public String getWeekLabel(int week, Gender babyGender) {

        // The gender flag is fixed before clamping, and "_f" is added only at weeks 11 and 20 for
        // a female baby. Weeks past 40 but within the configured length become 40, and any other
        // week outside 1 to that length becomes 1. With 42 configured, week 41 gives "week40" and
        // week 50 gives "week1".
        boolean includeClarifyingGender = week == 11 || week == 20;
        int weeksPregnant = ConfigFactory.getConfig().getConfig().getPregnancyWeeks();
        if (week > 40 && week <= weeksPregnant) {
            week = 40;
        }
        else if (week < 1 || week > weeksPregnant) {
            week = 1;
        }
        return
            includeClarifyingGender && babyGender == Gender.FEMALE
                ? "week" + week + "_f"
                : "week" + week;
    }

    public Integer getDaysFromStart(Date toDate) {

        Days days =
            Days.daysBetween(
                new DateTime(startDate),
                new DateTime(toDate)
            );

        return days.getDays();
    }

    /**
     * Only year, month and day are set on a calendar for now, so the time of day stays the current
     * one.
     */
    public Date getMinDate() {

        Calendar cal = new GregorianCalendar();
        cal.set(Calendar.YEAR, 1990);
        cal.set(Calendar.MONTH, 0);
        cal.set(Calendar.DAY_OF_MONTH, 1);

        return cal.getTime();
    }

    public Integer getWeeksFromStart(Date toDate){

        if (dueDate == null){
            return null;
        }

        // Checks dueDate because startDate is set and cleared along with it. Joda counts whole
        // weeks, so 45 days gives 6.
        Weeks weeks =
            Weeks.weeksBetween(
                new DateTime(startDate),
                new DateTime(toDate)
            );

        return weeks.getWeeks();
    }

    /**
     * Week 0 and the configured final week both count as out of range.
     */
    public boolean isWeekInRange() {

        Integer week = getCurrentWeek();
        return
            week != null &&
            week.intValue() > 0 &&
            week.intValue() < ConfigFactory.getConfig().getConfig().getPregnancyWeeks();
    }

    public Integer getTrimester() {

        Integer week = getCurrentWeek();
        return week == null ? null : toTrimester(week);
    }

    public Integer getCurrentWeek() {

        if (dueDate == null) {
            return null;
        }
        return getWeeksFromStart(getToday());
    }

    private Integer getDaysIntoWeek(Date day) {

        if (dueDate == null) {
            return null;
        }
        Days days =
            Days.daysBetween(
                new DateTime(startDate),
                new DateTime(day)
            );

        // The remainder after whole weeks: 45 days from the start is 6 weeks, which leaves 3 days.
        int totalDays = days.getDays();
        Integer totalWeeks = getWeeksFromStart(day);
        return totalWeeks == null ? null : totalDays - (totalWeeks * 7);
    }

    /**
     * Returns 0, not null, when there is no due date, and a negative count once the due date has
     * passed.
     */
    public Integer getDaysUntilDue() {
        return dueDate == null ? 0 : Days.daysBetween(
            new DateTime(getToday()),
            new DateTime(dueDate)
        ).getDays();
    }

    private String formatBabyName(String name, Gender gender) {
        return
            name == null || name.length() == 0
                ? formatTemplate(getStringResource("baby_cal_your_baby_is"), gender)
                : String.format(getStringResource("baby_cal_baby_name_is"), name);
    }

    public Date getStartDate(Date dueDate) {

        Calendar c = new GregorianCalendar();
        c.setTime(dueDate);
        c.add(Calendar.WEEK_OF_YEAR, -40);
        return c.getTime();
    }

    /**
     * Today at midnight, moved 35 weeks and 6 days ahead.
     */
    public Date getLatestDate() {

        Date today = DateUtils.truncate(new Date(), Calendar.DATE);
        Calendar c = new GregorianCalendar();
        c.setTime(today);
        c.add(Calendar.WEEK_OF_YEAR, 35);
        c.add(Calendar.DAY_OF_YEAR, 6);

        return c.getTime();
    }

    public void setDueDate(Date dueDate) {

        if (dueDate != null) {
            // startDate is derived from the due date cut to midnight, as today is.
            this.dueDate = DateUtils.truncate(dueDate, Calendar.DATE);
            this.startDate = getStartDate(this.dueDate);
        }
        else {
            this.dueDate = null;
            this.startDate = null;
        }
    }

    /**
     * Adds the given number of weeks to the start date, so week 0 is the start itself.
     */
    public Date getDateOfWeek(int week) {

        if (startDate == null) {
            return null;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(startDate);
        cal.add(Calendar.WEEK_OF_YEAR, week);
        return cal.getTime();
    }

    /**
     * The inverse of getStartDate: it adds 40 weeks.
     */
    public Date getDueDateFrom(Date someDate) {

        Calendar c = new GregorianCalendar();
        c.setTime(someDate);
        c.add(
            Calendar.WEEK_OF_YEAR,
            40
        );
        return c.getTime();
    }

    /**
     * Without a due date this reports the full configured length in days, for example 280 for 40
     * weeks.
     */
    public Integer getDaysPregnant() {

        if (dueDate == null) {
            return ConfigFactory.getConfig().getConfig().getPregnancyWeeks() * 7;
        }
        return getDaysFromStart(
            DateUtils.truncate(new Date(), Calendar.DATE)
        );
    }

    public String getBabyDescription(String babyName, Gender gender) {
        return formatBabyName(babyName, gender) + " " + getAgeLabel();
    }

    public String getAgeLabel() {

        Integer weeks = getCurrentWeek();
        if (weeks == null) {
            return null;
        }
        Integer days = getDaysIntoWeekToday();

        // Plural keys are needed only when days are shown. Zero days uses one fixed string with
        // the weeks. Zero weeks uses the zero-weeks key, and everything else uses the full key,
        // both suffixed by the plural category of days. For example, 3 weeks and 1 day in English
        // selects "one", which gives baby_cal_age_one.
        return
            days == 0
                ? String.format(getStringResource("baby_cal_age_zero_days"), weeks)
            :
            weeks == 0
                ? String.format(
                getLocalizedString("baby_cal_age_zero_weeks", days),
                days
            )
                : String.format(
                getLocalizedString("baby_cal_age", days),
                weeks, days
            );
    }

    private String getStringResource(String key) {

        // getIdentifier returns 0 for an unknown name and getString then throws, so the catch
        // reports which key is missing.
        int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
        try {
            return context.getString(id);
        }
        catch (Exception e) {
            throw new RuntimeException("Failed to find a string for key: " + key, e);
        }
    }

    private String getLocalizedString(String base_key, int days) {

        // Uses the first configured locale on API 24 and later, and the older single locale field
        // before that. ICU maps days to a category name such as "one" or "other", which becomes
        // the key suffix.
        Locale locale =
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? context.getResources().getConfiguration().getLocales().get(0)
                : context.getResources().getConfiguration().locale;
        String localeCode =
            PluralRules.forLocale(
                ULocale.forLocale(locale)
            ).select(days);
        return getStringResource(base_key + "_" + localeCode);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Anything below 13, negatives included, gives 1. Weeks 13 to 26 give 2, and 27 or more give
     * 3.
     */
    private int toTrimester(int weeks) {
        if (weeks < 13) {
            return 1;
        }
        if (weeks < 27) {
            return 2;
        }
        return 3;
    }
}
