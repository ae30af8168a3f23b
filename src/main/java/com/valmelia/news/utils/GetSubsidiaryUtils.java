/*
 * Stateless helpers for timestamps, random IDs, hex digests and device or app information; every
 * date uses the same yyyy-MM-dd HH:mm:ss pattern in the device's time zone.
 */
package com.valmelia.news.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class GetSubsidiaryUtils {

    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /** yyyy-MM-dd HH:mm:ss（本地时间）转毫秒，无法解析时为 0 */
    public static long getStringToDate(String time) {
        try {
            // A new formatter on each call, since SimpleDateFormat isn't thread-safe; parsing is
            // lenient by default, so a time such as 08:61:00 rolls over to 09:01:00 instead of
            // failing.
            return new SimpleDateFormat(DATE_FORMAT, Locale.CHINA).parse(time).getTime();
        } catch (ParseException e) {
            MyLog.i("时间解析错误：" + time);
            return 0;
        }
    }

    public static String getCurDate() {
        return new SimpleDateFormat(DATE_FORMAT, Locale.CHINA).format(new Date());
    }

    public static String getRandomGUID() {
        return UUID.randomUUID().toString();
    }

    public static String encryptToSHA(String text) {
        return digest("SHA-1", text);
    }

    public static String md5(String text) {
        return digest("MD5", text);
    }

    private static String digest(String algorithm, String text) {
        try {
            StringBuilder hex = new StringBuilder();
            // Hashes the UTF-8 bytes; each byte prints as two lowercase hex digits (a byte of -1
            // as ff), so SHA-1 gives 40 characters and MD5 gives 32.
            for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Both algorithms are required on every Java platform, so this is not expected to
            // happen.
            throw new IllegalStateException(e);
        }
    }

    public static String getVerName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** 设备号，取不到时为空串 */
    public static String getImei(Context context) {
        try {
            String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            // A null ID and a missing phone permission both give an empty string.
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            return "";
        }
    }
}
