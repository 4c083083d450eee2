/*
 * Static helpers for an Android client. Most JSON and string parsers here return 0, an empty
 * string or an empty array instead of throwing; decodeJSONString and decodeImageUrlWithJSON are
 * the exceptions and pass JSONException on to the caller. The other helpers format dates and
 * relative-time labels in Chinese, build size, count and masked phone strings, make random
 * strings, and query network, package and permission state. getDayTimeMMS, getTodayMinTimeInMillis
 * and both getWeek overloads share the single static mCalendar: each re-creates it when it is null
 * and overwrites its date fields on every call. converNewsDayTime relies on
 * getTodayMinTimeInMillis for its midnight boundary.
 */
package com.zenneza.c12student.tools;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.URLUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Common {

    /**
     * Two copies of the digits and lowercase letters, 72 characters in all; randomString draws
     * from every index.
     */
    private static char[]//
    numbersAndLetters = ("0123456789abcdefghijklmnopqrstuvwxyz"
            + "0123456789abcdefghijklmnopqrstuvwxyz").toCharArray();
    private static char[] numbers = ("01234567890123456789").toCharArray();
    private static Random randGen = new Random();
    /**
     * Public and mutable. The calendar helpers below overwrite its fields on each call, so its
     * state only reflects the most recent call.
     */
    public static Calendar mCalendar = Calendar.getInstance();
    /**
     * Milliseconds in one day, 86,400,000. The product fits in int arithmetic before it is widened
     * to long.
     */
    public static long DAY_TIME_MMS = 24 * 60 * 60 * 1000;
    /**
     * Weekday names from Sunday at index 0 through Saturday at 6, matching Calendar.DAY_OF_WEEK
     * minus one.
     */
    public static String[] weeks = new String[]{"星期日", "星期一", "星期二",
            "星期三", "星期四", "星期五", "星期六"};

    /**
     * Besides null and the empty string, the four-letter text "null" also counts as empty.
     */
    public static boolean isEmpty(String str) {
        return TextUtils.isEmpty(str) || "null".equals(str);
    }

    /**
     * Returns 0 for null, empty or non-integer text such as "12a" or "3.5", after logging the
     * parse error. A signed value like "-7" parses to -7.
     */
    public static int valueOf(String value) {
        int result = 0;
        if (!TextUtils.isEmpty(value)) {
            try {
                result = Integer.valueOf(value);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Percent-encodes in form style with UTF-8, so a space becomes + and 中 becomes %E4%B8%AD. Null
     * or empty input gives "".
     */
    public static String encodeUtf8(String utf8Key) {
        if (!TextUtils.isEmpty(utf8Key)) {
            try {
                return URLEncoder.encode(utf8Key, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return "";
    }

    public static String encodeUrl(String albumName) {
        return CharTools.Utf8URLencode(albumName);
    }

    public static String checkIfFilePath(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            Uri uri = Uri.parse(filePath);
            String scheme = uri.getScheme();
            if (scheme == null) {
                filePath = "file://" + filePath;
            }
        }
        return filePath;
    }

    /**
     * True only when the object exists, the key is non-empty, and the key maps to a value other
     * than JSON null. Every decodeJSON helper below checks this first.
     */
    public static boolean isJSONAvailable(JSONObject itemObj, String keyName) {
        return itemObj != null && !TextUtils.isEmpty(keyName)
                && itemObj.has(keyName) && !itemObj.isNull(keyName);
    }

    /**
     * Reading the value as a string accepts both 42 and "42". Text with any non-digit, such as
     * "-3" or "4.0", fails isDigitsOnly, so the result stays 0.
     */
    public static int decodeJSONInt(JSONObject itemObj, String keyName) {
        int value = 0;
        try {
            if (isJSONAvailable(itemObj, keyName)) {
                String tempValue = itemObj.getString(keyName);
                if (!TextUtils.isEmpty(tempValue)
                        && TextUtils.isDigitsOnly(tempValue)) {
                    value = Integer.valueOf(tempValue);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return value;
    }

    /**
     * Unlike the int and long decoders, this accepts signs, decimals and exponents such as
     * "-1.5e2". Malformed text is caught and yields 0.
     */
    public static float decodeJSONFloat(JSONObject itemObj, String keyName) {
        float value = 0;
        try {
            if (isJSONAvailable(itemObj, keyName)) {
                String tempValue = itemObj.getString(keyName);
                if (!TextUtils.isEmpty(tempValue)) {
                    value = Float.valueOf(tempValue);
                }
            }
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }

        return value;
    }

    /**
     * Follows the same digits-only rule as decodeJSONInt, so negative numbers decode as 0.
     */
    public static long decodeJSONLong(JSONObject itemObj, String keyName) {
        long value = 0;
        try {
            if (isJSONAvailable(itemObj, keyName)) {
                String tempValue = itemObj.getString(keyName);
                if (!TextUtils.isEmpty(tempValue)
                        && TextUtils.isDigitsOnly(tempValue)) {
                    value = Long.valueOf(tempValue);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return value;
    }

    /**
     * Any parse failure, including a NumberFormatException from text like "abc", is caught by the
     * general handler and yields 0.
     */
    public static double decodeJSONDouble(JSONObject itemObj, String keyName) {
        double value = 0;
        try {
            if (isJSONAvailable(itemObj, keyName)) {
                String tempValue = itemObj.getString(keyName);
                if (!TextUtils.isEmpty(tempValue)) {
                    value = Double.valueOf(tempValue);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return value;
    }

    /**
     * A missing key or a JSON-null value gives "". JSONException from getString is not caught and
     * reaches the caller.
     */
    public static String decodeJSONString(JSONObject itemObj, String keyName)
            throws JSONException {
        String value = "";
        if (isJSONAvailable(itemObj, keyName)) {
            value = itemObj.getString(keyName);
            if ("null".equals(value)) {
                // 特殊处理"null"
                value = "";
            }
        }
        return value;
    }

    /**
     * Never returns null. A missing key, a JSON-null value, or a value that is not an array (its
     * exception is swallowed) all give a new empty array, so callers can loop over the result
     * directly.
     */
    public static JSONArray decodeJSONArray(JSONObject itemObj, String keyName) {
        JSONArray value = null;
        try {
            if (isJSONAvailable(itemObj, keyName)) {
                value = itemObj.getJSONArray(keyName);
            }
        } catch (JSONException e) {

        }
        if (value == null) {
            value = new JSONArray();
        }
        return value;
    }

    /**
     * A null list gives an empty array.
     */
    public static JSONArray encodeStringArray(ArrayList<String> stringArray) {
        JSONArray jsonArray = new JSONArray();
        if (stringArray != null) {
            for (String s : stringArray) {
                jsonArray.put(s);
            }
        }
        return jsonArray;
    }

    /**
     * Parses text like ["a","b"] into a list. Null, empty or malformed text gives an empty list.
     */
    public static ArrayList<String> decodeStringArray(String albumImage) {
        ArrayList<String> results = new ArrayList<String>();

        if (!TextUtils.isEmpty(albumImage)) {
            try {
                JSONArray jsonArray = new JSONArray(albumImage);
                int length = jsonArray.length();
                for (int i = 0; i < length; i++) {
                    results.add(jsonArray.getString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return results;
    }

    /**
     * Measures against today's local midnight, M. Times after M get the today label. The 24 hours
     * before M get the yesterday label, and the 24 hours before that get the day-before-yesterday
     * label. Older times are shown as "MM-dd HH:mm". For example, M minus one hour gives a
     * difference of 3,600,000, which is under DAY_TIME_MMS, so the result is "昨天 23:00". A future
     * time also lands in the today branch, because its difference is negative.
     */
    public static String converNewsDayTime(long millis) {
        long timeMin = getTodayMinTimeInMillis();
        if (timeMin - millis < 0) {
            // 今天 12：22格式
            return "今天 " + converHHMM(new Date(millis));
        } else if (timeMin - millis < DAY_TIME_MMS) {
            // 昨天 12：22格式
            return "昨天 " + converHHMM(new Date(millis));
        } else if (timeMin - millis < 2 * DAY_TIME_MMS) {
            return "前天 " + converHHMM(new Date(millis));
        } else {
            return converDayTime(new Date(millis), "MM-dd HH:mm");
        }

    }

    /**
     * Returns null, not "", when the key is missing or JSON null or holds the text "null"; any
     * other value goes through checkImageUrl.
     */
    public static String decodeImageUrlWithJSON(JSONObject object,
                                                String imageKey) throws JSONException {
        String image = decodeJSONString(object, imageKey);
        if (!TextUtils.isEmpty(image)) {
            return checkImageUrl(image);
        } else {
            return null;
        }
    }

    /**
     * URLUtil.isNetworkUrl accepts only http and https, so anything else, such as "a/b.jpg", is
     * treated as a relative upload path and prefixed with the server base. Null, empty or "null"
     * is returned unchanged.
     */
    public static String checkImageUrl(String image) {
        if (!isEmpty(image)) {
            if (!URLUtil.isNetworkUrl(image)) {
                image = "http://api.example/uploads/" + image;
            }
        }

        return image;
    }

    /**
     * convert date -> yyyy-MM-dd
     * @param time the date to format
     * @return yyyy-MM-dd formatted date
     */
    public static String converDayTime(Date time) {
        String pattern = "yyyy-MM-dd";
        // Each call builds a fresh SimpleDateFormat, so these formatters share no state with one
        // another or with mCalendar. Each uses the device's default locale and time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        String timestr = simpleDateFormat.format(time);
        return timestr == null ? "" : timestr;
    }

    /**
     * convert date -> yyyy-MM-dd HH:mm:ss
     * @param time the date to format
     * @return yyyy-MM-dd HH:mm:ss full datetime
     */
    public static String converHHMMTime(Date time) {
        String pattern = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        String timestr = simpleDateFormat.format(time);
        return timestr == null ? "" : timestr;
    }

    /**
     * convert date -> pattern
     * @param time the date to format
     * @param pattern day format pattern
     * @return date time with pattern
     */
    public static String converDayTime(Date time, String pattern) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        String timestr = simpleDateFormat.format(time);
        return timestr == null ? "" : timestr;
    }

    /**
     * 将某一时间点转换为多少天/多少小时/多少分钟 前
     *
     * @param date 时间点的毫秒数
     */
    public static String converDayTimeBefore(long date) {
        // Sorts elapsed time into buckets from largest to smallest. At 72 hours or more it shows
        // the full timestamp; below that come fixed 2-day and 1-day labels, then whole hours or
        // minutes rounded down. For example, 5,400,000 ms (90 minutes) gives 1小时前, and 59,999 ms
        // gives 刚刚. A future date has a negative difference and also gives 刚刚.
        long currentMMS = new Date().getTime();
        long compareMMS = currentMMS - date;
        String result = "";
        if (compareMMS >= 3 * 24 * 60 * 60 * 1000) {
            result = converHHMMTime(new Date(date));// 当时间大于72小时是直接显示发布的时间(1天是24x60x60x1000毫秒)
        } else if (compareMMS >= 2 * 24 * 60 * 60 * 1000) {
            result = "2天前";// 显示天前
        } else if (compareMMS >= 24 * 60 * 60 * 1000) {
            result = "1天前";// 显示天前
        } else if (compareMMS >= 60 * 60 * 1000) {
            long hours = compareMMS / (60 * 60 * 1000);
            result = hours + "小时前"; // 显示小时前
        } else if (compareMMS >= 60 * 1000) {
            long mins = compareMMS / (60 * 1000);
            result = mins + "分钟前"; // 显示分钟前
        } else {
            result = "刚刚";
        }

        return result;
    }

    /**
     * Uses the same buckets as converDayTimeBefore, except that times 72 hours old or more show
     * only yyyy-MM-dd.
     */
    public static String converDayTimeBeforeRecommend(long date) {
        long currentMMS = new Date().getTime();
        long compareMMS = currentMMS - date;
        String result = "";
        if (compareMMS >= 3 * 24 * 60 * 60 * 1000) {
            result = converDayTime(new Date(date));// 当时间大于72小时是直接显示发布的日期(1天是24x60x60x1000毫秒)
        } else if (compareMMS >= 2 * 24 * 60 * 60 * 1000) {
            result = "2天前";// 显示天前
        } else if (compareMMS >= 24 * 60 * 60 * 1000) {
            result = "1天前";// 显示天前
        } else if (compareMMS >= 60 * 60 * 1000) {
            long hours = compareMMS / (60 * 60 * 1000);
            result = hours + "小时前"; // 显示小时前
        } else if (compareMMS >= 60 * 1000) {
            long mins = compareMMS / (60 * 1000);
            result = mins + "分钟前"; // 显示分钟前
        } else {
            result = "刚刚";
        }

        return result;
    }

    /**
     * Parses from position 0 and does not throw. Text that does not match yyyy-MM-dd HH:mm:ss,
     * such as a date alone, yields null, and any text after a match is ignored.
     */
    public static Date strToDateLong(String dateStr) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        ParsePosition pos = new ParsePosition(0);
        return formatter.parse(dateStr, pos);
    }

    /**
     * Builds local epoch milliseconds from "yyyy-MM-dd" and "HH:mm" or "HH:mm:ss". The month field
     * is shifted down by one to match Calendar's zero-based months, and seconds default to 0 when
     * absent. Wrong part counts, non-numeric parts or empty inputs return 0. Calendar's default
     * lenient mode rolls out-of-range fields over, for example treating month 13 as January of the
     * next year.
     */
    public static long getDayTimeMMS(String yyyyMMdd, String HHmm) {
        try {
            if (!TextUtils.isEmpty(yyyyMMdd) && !TextUtils.isEmpty(HHmm)) {
                String[] yyyyMMddss = yyyyMMdd.split("-");
                String[] HHmmss = HHmm.split(":");
                if (yyyyMMddss.length == 3 && HHmmss.length >= 2) {
                    int year = Integer.valueOf(yyyyMMddss[0]);
                    int month = Integer.valueOf(yyyyMMddss[1]);
                    int day = Integer.valueOf(yyyyMMddss[2]);
                    int hour = Integer.valueOf(HHmmss[0]);
                    int min = Integer.valueOf(HHmmss[1]);
                    int second = 0;
                    if (HHmmss.length == 3) {
                        second = Integer.valueOf(HHmmss[2]);
                    }

                    if (mCalendar == null) {
                        mCalendar = Calendar.getInstance();
                    }
                    mCalendar.set(year, month - 1, day, hour, min, second);
                    // set() does not touch the milliseconds left from an earlier call, so clearing
                    // them makes the result exact to the second.
                    mCalendar.set(Calendar.MILLISECOND, 0);
                    return mCalendar.getTimeInMillis();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Moves the shared calendar to now and then resets it to 00:00:00.000 of the same local day.
     * converNewsDayTime uses the result as its today boundary.
     */
    public static long getTodayMinTimeInMillis() {
        if (mCalendar == null) {
            mCalendar = Calendar.getInstance();
        }

        long currMills = System.currentTimeMillis();
        mCalendar.setTime(new Date(currMills));
        int year = mCalendar.get(Calendar.YEAR);
        int month = mCalendar.get(Calendar.MONTH);
        int day = mCalendar.get(Calendar.DATE);
        mCalendar.set(year, month, day, 0, 0, 0);
        mCalendar.set(Calendar.MILLISECOND, 0);
        return mCalendar.getTimeInMillis();
    }

    public static String getWeek(long timeMill) {
        if (mCalendar == null) {
            mCalendar = Calendar.getInstance();
        }

        mCalendar.setTimeInMillis(timeMill);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting one indexes weeks
        // directly.
        int index = mCalendar.get(Calendar.DAY_OF_WEEK) - 1;
        if (index >= 0 && index <= 6) {
            return weeks[index];
        } else {
            return "";
        }
    }

    /**
     * Takes a 1-based month. Only the date fields are set, and the time of day left from an
     * earlier call does not change the weekday.
     */
    public static String getWeek(int year, int month, int day) {
        if (mCalendar == null) {
            mCalendar = Calendar.getInstance();
        }
        mCalendar.set(year, month - 1, day);
        int index = mCalendar.get(Calendar.DAY_OF_WEEK) - 1;
        if (index >= 0 && index <= 6) {
            return weeks[index];
        } else {
            return "";
        }
    }

    /**
     * Takes the part before the first space and turns "yyyy-03-05 ..." into 3月5日 by dropping one
     * leading zero from month and day. Text without exactly three dash-separated parts is returned
     * as that first piece. The date must be non-null, because it is split before the try.
     */
    public static String getZHDate(String date) {
        String[] str = date.split(" ");
        try {
            String[] melin = str[0].split("-");
            if (melin.length == 3) {
                String out = "";
                if (melin[1].startsWith("0")) {
                    out = melin[1].substring(1);
                } else {
                    out = melin[1];
                }
                out += "月";
                if (melin[2].startsWith("0")) {
                    out += melin[2].substring(1);
                } else {
                    out += melin[2];
                }
                out += "日";
                return out;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return str[0];
    }

    public static String converHHMM(Date time) {
        String pattern = "HH:mm";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        String timestr = simpleDateFormat.format(time);
        return timestr == null ? "" : timestr;
    }

    public static String converYYHHMM(Date time) {
        String pattern = "yyyy-MM-dd HH:mm";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        String timestr = simpleDateFormat.format(time);
        return timestr == null ? "" : timestr;
    }

    /**
     * Steps up by 1024 and shows two decimals, using the default locale for the decimal separator.
     * For example, 512 gives "512bit", 1536 gives "1.50 kb", and 3,145,728 gives "3.00 MB".
     */
    public static String convertDataSize(long dataSize) {
        String sizeStr;
        if (dataSize < 1024) {
            sizeStr = dataSize + "bit";
        } else {
            // 1kb = 1024 bit
            float size = dataSize / 1024f;
            if (size < 1024) {
                sizeStr = String.format("%.02f kb", size);
            } else {
                // 1Mb = 1024 kb
                size /= 1024;
                if (size < 1024) {
                    sizeStr = String.format("%.02f MB", size);
                } else {
                    // 1Gb = 1024 MB
                    size /= 1024;
                    sizeStr = String.format("%.02f G", size);
                }
            }
        }
        return sizeStr;
    }


    /**
     * dataSize / 1024 is integer division, so the kb branch shows whole kilobytes rounded down:
     * 1,500 gives "1kb" and 1,000 gives "0kb". From 1024 kb upward it switches to MB or G with two
     * decimals.
     */
    public static String convertSkinSize(long dataSize) {
        String sizeStr;
        // 1kb = 1024 bit
        float size = dataSize / 1024;
        if (size < 1024) {
            sizeStr = (dataSize / 1024) + "kb";
        } else {
            // 1Mb = 1024 kb
            size /= 1024;
            if (size < 1024) {
                sizeStr = String.format("%.02f MB", size);
            } else {
                // 1Gb = 1024 MB
                size /= 1024;
                sizeStr = String.format("%.02f G", size);
            }
        }
        return sizeStr;
    }

    /**
     * Looks only at the network of type Wi-Fi, so a device on mobile data alone returns false.
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager mConnectivity = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = mConnectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return mWifi.isConnected();
    }

    /**
     * -1 marks a failed package lookup.
     */
    public static int getVersionCode(Context context) {
        int currentVersionCode = -1;
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            currentVersionCode = info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return currentVersionCode;
    }

    /**
     * An empty string marks a failed package lookup.
     */
    public static String getVersionName(Context context) {
        String appVersionName = "";
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            appVersionName = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return appVersionName;
    }

    /**
     * Accepts only strings of exactly 11 digits that start with 1. Spaces, a + prefix or a country
     * code make it fail.
     */
    public static boolean checkPhoneNun(String phone) {
        return phone != null && phone.length() == 11
                && phone.startsWith("1") && TextUtils.isDigitsOnly(phone);
    }

    /**
     * Returns 0 to 9 from a new Random on each call, independent of randGen.
     */
    public static int randomNum10() {
        return new Random().nextInt(10);
    }

    /**
     * Generate a random string.
     */
    public static String randomString(int length) {
        // Lengths below 1 return null, not an empty string.
        if (length < 1) {
            return null;
        }
        // Create a char buffer to put random letters and numbers in.
        char[] randBuffer = new char[length];
        for (int i = 0; i < randBuffer.length; i++) {
            randBuffer[i] = numbersAndLetters[randGen.nextInt(numbersAndLetters.length)];
        }
        return new String(randBuffer);
    }

    /**
     * Builds digit-only text that may start with zeros, so callers should keep it as a string, not
     * a number.
     */
    public static String randomNumString(int length) {
        if (length < 1) {
            return null;
        }
        // Create a char buffer to put random numbers in.
        char[] randBuffer = new char[length];
        for (int i = 0; i < randBuffer.length; i++) {
            // nextInt(19) picks indices 0 to 18 of the 20-character table.
            randBuffer[i] = numbers[randGen.nextInt(19)];
        }
        return new String(randBuffer);
    }

    /**
     * convert listen num >= 10000 to x.x万
     */
    public static String convertListenNum(int playNum) {
        // Values of 10000 or more are divided by 10000 and shown with one decimal followed by 万.
        // For example, 12345 gives 1.2万, and 99,999 rounds to 10.0万.
        if (playNum >= 10000) {
            return String.format("%.1f", playNum / 10000f) + "万";
        } else {
            return String.valueOf(playNum);
        }
    }

    /**
     * Replaces the last 4 characters of the phone number with ****.
     */
    public static String convertPhoneNumWithStar(String phoneNum) {
        // Null, empty, or four characters or fewer are returned unchanged, so "1234" is not
        // masked, while "abcdefgh" becomes "abcd****".
        if (!TextUtils.isEmpty(phoneNum) && phoneNum.length() > 4) {
            return phoneNum.substring(0, phoneNum.length() - 4) + "****";
        }
        return phoneNum;
    }

    /**
     * Return whether both read and write external storage permissions are granted.
     *
     * @return True we are authorized, otherwise false we are unauthorized.
     */
    public static boolean isStoragePermissionEnable(Context context) {
        // Returns false if either permission is missing. It only checks the grant state and never
        // prompts the user.
        PackageManager pm = context.getPackageManager();
        return (pm.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE,
                context.getPackageName()) == PackageManager.PERMISSION_GRANTED)
                && (pm.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                context.getPackageName()) == PackageManager.PERMISSION_GRANTED);
    }
}
