/*
 * Static readers of device and app facts for request parameters. Every reader catches its own
 * failures, including a null context, and falls back to "", so callers can build parameters
 * without checks. The advertising id is the one cached value: the first getGid call starts a
 * background lookup, and later calls return whatever it has stored.
 */
package com.alrebex.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.alrebex.tools.TaskExecutor;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.net.NetworkInterface;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Device and app facts for the request parameters. Each returns "" when it can't be read.
 */
public class DeviceInfo {

    /**
     * The Google advertising id: null until first asked, "" while unknown.
     */
    private static volatile String gid = null;

    /**
     * e.g. "Android12.0".
     */
    public static String getOsVersion() {
        return "Android" + Build.VERSION.RELEASE;
    }

    public static String getAppVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        // A missing package entry or a null versionName both give "".
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static String getAppVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        // The int code as text, e.g. 42 gives "42".
        return info == null ? "" : String.valueOf(info.versionCode);
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            // Catches the missing-package error and the NullPointerException a null context
            // causes, so both give null.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * The digits after the first three of the network operator, e.g. "02".
     */
    public static String getMnc(Context context) {
        // e.g. operator "46002" gives "02" here and "460" from getMcc; a value of three characters
        // or fewer gives "" from both.
        String operator = networkOperator(context);
        return operator.length() > 3 ? operator.substring(3) : "";
    }

    /**
     * The first three digits of the network operator, e.g. "460".
     */
    public static String getMcc(Context context) {
        String operator = networkOperator(context);
        return operator.length() > 3 ? operator.substring(0, 3) : "";
    }

    private static String networkOperator(Context context) {
        try {
            // A null context or a missing telephony service throws inside the try and ends as "".
            String operator = telephony(context).getNetworkOperator();
            return operator == null ? "" : operator;
        } catch (Exception e) {
            return "";
        }
    }

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Never blocks: the first call starts reading the id in the background, and "" is returned
     * until it is known.
     */
    public static String getGid(final Context context) {
        if (gid == null && context != null) {
            // Marked "" before the task is submitted, so later calls see a non-null value and
            // start no second lookup.
            gid = "";
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // getAdvertisingIdInfo blocks and may not run on the main thread, hence
                        // the pool; catching Throwable means errors from the library still leave
                        // gid as "".
                        String id = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
                        gid = id == null ? "" : id;
                    } catch (Throwable e) {
                        gid = "";
                    }
                }
            });
        }
        // With a null context and no earlier call, gid is still null and "" is returned.
        return gid == null ? "" : gid;
    }

    /**
     * e.g. "zh-CN".
     */
    public static String getLanguage() {
        return Locale.getDefault().toLanguageTag();
    }

    /**
     * e.g. "Hongkong".
     */
    public static String getTimezone() {
        return TimeZone.getDefault().getID();
    }

    /**
     * width*height in pixels, e.g. "1080*1920".
     */
    public static String getScreenSize(Context context) {
        try {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            return metrics.widthPixels + "*" + metrics.heightPixels;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Needs READ_PHONE_STATE; newer Android versions refuse it to apps all the same.
     */
    public static String getImsi(Context context) {
        // Checked first so getSubscriberId is not called without the permission; a null context
        // also gives "" here.
        if (!PermissionUtil.hasPermission(context, "android.permission.READ_PHONE_STATE")) {
            return "";
        }
        try {
            // A SecurityException thrown despite the granted permission is caught below and gives
            // "".
            String imsi = telephony(context).getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The Wi-Fi interface's hardware address, e.g. "02:00:00:00:00:00".
     */
    public static String getMac(Context context) {
        try {
            // Looked up by interface name; a device without that interface, or one that hides its
            // address, gives "".
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            byte[] address = wlan == null ? null : wlan.getHardwareAddress();
            if (address == null) {
                return "";
            }
            StringBuilder builder = new StringBuilder();
            for (byte b : address) {
                if (builder.length() > 0) {
                    builder.append(':');
                }
                // Each byte becomes two lowercase hex digits; %02x prints a byte unsigned, so
                // (byte) 0xAB gives "ab".
                builder.append(String.format("%02x", b));
            }
            return builder.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAndroidId(Context context) {
        try {
            // A null from the settings store, or a failure reading it, gives "".
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }
}
