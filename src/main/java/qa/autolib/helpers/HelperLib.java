package qa.autolib.helpers;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.Instant;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Pattern;

import javax.xml.bind.annotation.adapters.HexBinaryAdapter;

import qa.autolib.exceptions.AutolibAssertException;
import qa.autolib.exceptions.AutolibException;
import qa.autolib.helpers.filters.ValidationFilters;
import qa.autolib.report.Report;
import qa.autolib.structure.TestContext;

/**
 * Helper class for different test methods.
 *
 */
public abstract class HelperLib {
    /**
     * Asserts that the current time is past 4PM, reporting the result.
     *
     * @throws AutolibAssertException When the current time is not past 4PM
     */
    public static void assertIsPast4() throws AutolibAssertException {

        DateFormat format = new SimpleDateFormat("HH:mm:ss");
        Report.addInfo("[assertIsPast4] Validate current time is past 4PM.");

        // The time is read separately in checkIsPast4 and again for the message, so the printed
        // time can differ slightly from the one tested.
        if (!checkIsPast4()) {
            throw new AutolibAssertException(
                    "Current time is " + format.format(Calendar.getInstance().getTime()) + " which is not past 4pm.");
        } else {
            Report.addPass(
                    "[assertIsPast4] Current time is past 4PM: " + format.format(Calendar.getInstance().getTime()));
        }
    }

    /**
     * Compares two floating values given in String format.
     *
     * @param expected The expected Object in String format
     * @param actual   Actual value in String format
     * @return true if comparison between elements is true, false otherwise
     */
    public static boolean checkFloatingValue(String expected, String actual) {
        return ValidationFilters.validateFloating(expected, actual);
    }

    /**
     * Verifies whether the current time is past 4PM
     *
     * @return true if is past 4, false otherwise
     */
    public static boolean checkIsPast4() throws AutolibAssertException {

        // Null selects the JVM default time zone.
        return checkIsPast4(null);
    }

    /**
     * Verifies whether the current time is past 4PM in a certain timezone (pst, ect, etc)
     *
     * @param timeZone the timezone to compare the 4pm time to; the default timezone is used when null
     * @return true if true past 4 - otherwise false
     */
    public static boolean checkIsPast4(TimeZone timeZone) throws AutolibAssertException {
        Calendar cal;
        if (timeZone == null)
            cal = Calendar.getInstance();
        else
            cal = Calendar.getInstance(timeZone);
        // now is captured before the calendar fields are changed to 16:00:00 of the same day.
        // Milliseconds are not reset, so the boundary is 16:00:00 plus the current millisecond.
        Date now = cal.getTime();
        cal.set(Calendar.HOUR_OF_DAY, 16);
        cal.set(Calendar.MINUTE, 00);
        cal.set(Calendar.SECOND, 00);
        Date four = cal.getTime();
        // Exactly 4PM counts as past 4.
        if (now.before(four)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Gets an MD5 checksum of a passed in byte array<br>
     *
     * @param bytes The byte array for which to get the checksum
     * @return A String representing the checksum in upper case hexadecimal
     * @throws NoSuchAlgorithmException When the MD5 algorithm is not available
     */
    public static String getChecksum(byte[] bytes) throws NoSuchAlgorithmException {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        md5.update(bytes);

        // Gives 32 upper-case hex characters for the 16-byte MD5 digest.
        return new HexBinaryAdapter().marshal(md5.digest()).toUpperCase();
    }

    /**
     * Moves the input calendar to the next business date.
     *
     * @param referenceDate the input date from which to find the next business date
     * @return the next business date
     */
    public static Calendar getNextBusinessDay(Calendar referenceDate) {
        // The caller's Calendar is mutated and returned, not copied.
        Calendar cal = referenceDate;
        cal.add(Calendar.DAY_OF_MONTH, 1); // get date of tomorrow
        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
        // Weekends and dates in isHoliday are skipped. From a Friday the result is Monday, or
        // Tuesday if Monday is listed as a holiday.
        while (dayOfWeek <= Calendar.SUNDAY || dayOfWeek >= Calendar.SATURDAY || HelperLib.isHoliday(cal)) {
            cal.add(Calendar.DAY_OF_MONTH, 1);
            dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
        }
        return cal;
    }

    /**
     * Moves the input calendar to the previous business date.
     *
     * @param referenceDate the input date from which to find the previous business date
     * @return the previous business date
     */
    public static Calendar getPreviousBusinessDay(Calendar referenceDate) {
        // Mutates the caller's Calendar as well.
        Calendar cal = referenceDate;
        cal.add(Calendar.DAY_OF_MONTH, -1); // get date of yesterday
        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
        // Skips back to Friday or before.
        while (dayOfWeek <= Calendar.SUNDAY || dayOfWeek >= Calendar.SATURDAY || HelperLib.isHoliday(cal)) {
            cal.add(Calendar.DAY_OF_MONTH, -1);
            dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
        }
        return cal;
    }

    /**
     * Checks if provided date is a business date. Only weekdays (i.e. excluding
     * Saturday and Sunday).
     *
     * @param date date to be checked
     * @return true if date is a business date, false otherwise (if it's during
     *         the weekend or if it's a holiday)
     */
    public static boolean isBusinessDay(Calendar date) {
        int dayOfWeek = date.get(Calendar.DAY_OF_WEEK);
        if (dayOfWeek > Calendar.SUNDAY && dayOfWeek < Calendar.SATURDAY && !HelperLib.isHoliday(date))
            return true;
        else
            return false;
    }

    /**
     * Checks if any file is still being downloaded. Utility method for verifying downloads
     *
     * @param context Test context
     * @return True if a download is in progress, false otherwise
     * @throws AutolibException When a browser other than Chrome is used
     */
    public static boolean isFileBeingDownloaded(TestContext context) throws AutolibException {
        switch (context.browserName.toUpperCase()) {
            case "CHROME":
                File folder = new File(context.getDownloadPath());
                // list() returns null when the path is missing or not a directory, which throws
                // NullPointerException here. Any name containing "TMP" in any case counts as in
                // progress, and so does the hidden file that Chromium or Chrome writes first on Linux.
                for (String file : folder.list()) {
                    if (file.toUpperCase().contains("CRDOWNLOAD") || file.toUpperCase().contains("TMP")
                            || file.startsWith(".org.chromium.Chromium.") || file.startsWith(".com.google.Chrome."))
                        return true;
                }
                return false;
            default:
                throw new AutolibException(
                        "Checking for downloads is not implemented for browser '" + context.browserName + "'.");
        }
    }

    /**
     * Checks if any file has been downloaded or not. Utility method for verifying downloads. <br>
     * For this method to work:<br>
     * 1. There must be no files in the download path of the browser<br>
     * 2. Download should be triggered and completed in order for the browser to store the file in the download path<br>
     *
     * @param context Test context
     * @return True if a file has been already downloaded, false otherwise
     * @throws AutolibException When a browser other than Chrome is used
     */
    public static boolean isFileDownloaded(TestContext context) throws AutolibException {
        File file = new File(context.getDownloadPath());
        switch (context.browserName.toUpperCase()) {
            case "CHROME":
                // Any file at all counts, so the folder must start empty for this to mean the
                // download finished.
                if (file.list().length > 0)
                    return true;
                return false;
            default:
                throw new AutolibException(
                        "Checking for downloads is not implemented for browser '" + context.browserName + "'.");
        }
    }

    /**
     * Method that verifies if the date passed in is a holiday. A hardcoded list of
     * dates is used, so it has to be edited each year.
     *
     * @param date The calendar that indicates a date
     * @return the value is true if the date passed in is a holiday, false otherwise
     */
    public static boolean isHoliday(Calendar date) {
        // Entries are month and day only, so the same dates match in every year. For example, 4
        // July gives month 7, day 4, which formats to "0704".
        final String holidays[] = { "0101", "0115", "0219", "0330", "0528", "0704", "0903", "1112", "1122", "1225" }; // MMdd
        int day = date.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH is zero-based, hence the +1.
        int month = date.get(Calendar.MONTH) + 1;
        String mergedDate = String.format("%02d%02d", month, day);

        return Arrays.asList(holidays).contains(mergedDate);

    }

    /**
     * Verify that a value has money format: $000,000,000.00<br>
     * Regex: <br>
     * {@code 	^[$](\\d{1,3})(,\\d{3})*[.]\\d{2}$}<br>
     * 1-3 digits, then if there is one ',' and 3 digits, that can be repeated 0 or
     * more times, then '.' followed by 2 digits
     *
     * @param value The String representing the value to check
     * @return True if the regex is matched
     */
    public static boolean isMoneyFormat(String value) {
        String moneyFormat = "^[$](\\d{1,3})(,\\d{3})*[.]\\d{2}$";
        // The anchors make find(0) require the whole string to match. For example, "$1,234.56"
        // matches, but "$1234.56" and "$.50" do not.
        return Pattern.compile(moneyFormat).matcher(value).find(0);
    }

    /**
     * Waits up to 60 seconds for the downloads to complete (check for browser specific file extension).
     * Returns without error when the time runs out.
     *
     * @param context Test context
     * @throws AutolibException When a browser other than Chrome is used
     */
    public static void waitAllDownloadsToFinish(TestContext context) throws AutolibException {
        Calendar cal = Calendar.getInstance();
        // The deadline is fixed once, 60 seconds from the call. Each poll sleeps one second, so
        // there are about 60 polls.
        cal.add(Calendar.SECOND, 60);
        Instant endTime = cal.toInstant();
        while (Duration.between(Calendar.getInstance().getTime().toInstant(), endTime).toMillis() > 0) {
            // Both checks are needed: an in-progress download leaves a file in the folder, so
            // isFileDownloaded alone would pass too early.
            if (!isFileBeingDownloaded(context) && isFileDownloaded(context)) {
                return;
            }
            try {
                // An interrupt ends the wait and is kept in the thread's interrupt status.
                Thread.sleep(1000);
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /**
     * Stores a timestamp within the context
     *
     * @param context The Test Context
     */
    public static void storeTimestampInContext(TestContext context) {
        Calendar cal = Calendar.getInstance();
        // Stored as epoch milliseconds under "timestamp", the key getTimestampFromContext reads.
        context.storeData("timestamp", cal.getTimeInMillis());
    }

    /**
     * Gets the timestamp that has been stored before within the context. Use this method to compare
     * unique values stored within the database with the test execution time.
     *
     * @param context The Test Context
     * @return Timestamp previously stored as epoch milliseconds
     */
    public static Long getTimestampFromContext(TestContext context) {
        // The value depends on a prior storeTimestampInContext call; otherwise the result comes
        // from whatever getDataAsLong returns for a missing key.
        return context.getDataAsLong("timestamp");
    }

    /**
     * Stores a transactionId within the context under the key "transactionIdHelper"
     *
     * @param context The Test Context
     * @param value   The transactionId to be stored
     */
    public static void storeTransactionIdInContext(TestContext context, String value) {
        context.storeData("transactionIdHelper", value);
    }

    /**
     * Retrieves the transactionId previously stored within the context
     *
     * @param context The Test Context
     * @return A String representing the transactionId that was previously set
     */
    public static String getTransactionIdFromContext(TestContext context) {
        return context.getData("transactionIdHelper");
    }
}
