package com.tallario.video.utils;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class StringUtil {
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    /** A user name: 2 to 20 letters, digits, underscores or Chinese characters. */
    private static final Pattern USER_NAME = Pattern.compile("^[\\w\\u4e00-\\u9fa5]{2,20}$");
    /** An SMS verification code: six digits. */
    private static final Pattern ACTIVATE = Pattern.compile("^\\d{6}$");

    /**
     * True for null, "", whitespace only, and the text "null".
     */
    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0 || "null".equalsIgnoreCase(str.trim());
    }

    public static String formatStringNotNull(String str) {
        return str == null ? "" : str;
    }

    /**
     * Eleven digits starting with 13 to 19, e.g. "13800138000".
     */
    public static boolean isMobileNO(String mobile) {
        return mobile != null && MOBILE.matcher(mobile.trim()).matches();
    }

    /**
     * A mobile number or a user name (see USER_NAME).
     */
    public static boolean isRightUserName(String name) {
        if (isBlank(name)) {
            return false;
        }
        name = name.trim();
        return isMobileNO(name) || USER_NAME.matcher(name).matches();
    }

    public static boolean isActivate(String code) {
        return code != null && ACTIVATE.matcher(code).matches();
    }

    public static int getListCount(List<?> list) {
        return list == null ? 0 : list.size();
    }

    /**
     * Lower-case hex MD5 of the UTF-8 bytes, 32 characters; "" for null.
     */
    public static String str32Md5(String str) {
        if (str == null) {
            return "";
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            return toHex(md.digest(str.getBytes("UTF-8")));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format(Locale.US, "%02x", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * Counts for display: below 10000 as is, otherwise in 万 with one decimal place, e.g.
     * 12345 gives "1.2万" and 20000 gives "2万".
     */
    public static String toNumber(int number) {
        if (number < 10000) {
            return String.valueOf(number);
        }
        String s = String.format(Locale.US, "%.1f", number / 10000f);
        if (s.endsWith(".0")) {
            s = s.substring(0, s.length() - 2);
        }
        return s + "万";
    }

    /**
     * "yyyy-MM-dd HH:mm", e.g. "2020-05-01 09:30".
     */
    public static String toTimeYMdHm(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(date);
    }
}
