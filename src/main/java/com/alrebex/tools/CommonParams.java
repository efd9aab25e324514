/*
 * Builds the map of device, app and SDK fields that go with each analytics request, plus variants
 * that add a client IP, a placement id, or a message payload. Every variant starts from a new map
 * returned by commonParams, so a caller may add or overwrite keys without affecting any other
 * call. Values are read at call time through the context held by ContextHolder and from the RSDK
 * singleton.
 */
package com.alrebex.tools;

import android.text.TextUtils;

import com.alrebex.ContextHolder;
import com.alrebex.Constants;
import com.alrebex.RSDK;
import com.alrebex.utils.AppInfo;
import com.alrebex.utils.DeviceInfo;
import com.alrebex.utils.IpUtil;

import java.util.HashMap;
import java.util.Map;

public class CommonParams {

    /**
     * Calls every getter anew on each call and keeps nothing between calls; any caching lies
     * inside those getters.
     */
    public static Map<String, Object> commonParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("sdkversion", 1014); //sdk版本号--int 例如1100
        params.put("system", 1); //系统: 1 Android ；2 iOS
        params.put("os_v", DeviceInfo.getOsVersion());  //系统版本号--String 如：Android12.0
        params.put("app_pname", AppInfo.getPackageName(ContextHolder.getInstance().getContext())); //应用包名--String 如：com.xxx.xxx
        params.put("app_vn", DeviceInfo.getAppVersionName(ContextHolder.getInstance().getContext())); //应用版本号--String 如：1.3.6
        params.put("app_vc", DeviceInfo.getAppVersionCode(ContextHolder.getInstance().getContext())); //应用版本code--String 如：101
        params.put("brand", DeviceInfo.getBrand()); //手机品牌--String 如：oppo
        params.put("model", DeviceInfo.getModel());  //机型--String 如 ： Mpp
        params.put("mnc", DeviceInfo.getMnc(ContextHolder.getInstance().getContext()));  //mnc 用户数字标识 如："mnc": "02",
        params.put("mcc", DeviceInfo.getMcc(ContextHolder.getInstance().getContext()));  //用户数字标识 如："mcc": "460",
        params.put("gid", DeviceInfo.getGid(ContextHolder.getInstance().getContext()));  //gid 如："gid": "",
        // The value is an int code from NetworkType.NetworkTypeConstants, for example 9 for Wi-Fi
        // or -1 when no type has been determined yet.
        params.put("network", NetworkType.getNetworkType(ContextHolder.getInstance().getContext()));  //网络 如："network": "2",
        params.put("language", DeviceInfo.getLanguage());  //language 语言 如："language": "zh-CN",
        params.put("ua", Constants.WebConfig.userAgent); //ua 如："ua": "Mozilla\/5.0 (Linux; Android 4.2.2; en-us; SAMSUNG-SM-N900A Build\/JDQ39) AppleWebKit\/537.36 (KHTML, like Gecko) Chrome\/49.0.2623.105 Mobile Safari\/537.36",
        params.put("timezone", DeviceInfo.getTimezone());  // timezone 时区 如："timezone": "Hongkong",
        params.put("screen_size", DeviceInfo.getScreenSize(ContextHolder.getInstance().getContext())); // screen_size 设备宽高: 如："1080*1920",
        params.put("im", DeviceInfo.getImsi(ContextHolder.getInstance().getContext())); // imsi
        params.put("ma", DeviceInfo.getMac(ContextHolder.getInstance().getContext())); // mac
        params.put("aid", DeviceInfo.getAndroidId(ContextHolder.getInstance().getContext())); // 设备A ID
        params.put("appid", RSDK.getInstance().getAppId());
        return params;
    }

    /**
     * Adds no keys of its own, so it returns exactly what commonParams returns.
     */
    public static Map<String, Object> defaultParams() {
        return commonParams();
    }

    //添加了client_ip
    public static Map<String, Object> paramsWithClientIp() {
        Map<String, Object> map = commonParams();
        map.put("client_ip", IpUtil.getClientIp());
        // "aq" carries the same Android ID value as "aid", and "ifa" is always sent as an empty
        // string.
        map.put("aq", DeviceInfo.getAndroidId(ContextHolder.getInstance().getContext())); //用户A Q
        map.put("ifa", "");
        return map;
    }

    public static Map<String, Object> paramsWithUnitId(String placementId) {
        Map<String, Object> map = commonParams();
        // A null or empty placement id leaves "unit_id" out of the map entirely rather than
        // sending it empty.
        if (TextUtils.isEmpty(placementId)) {
            return map;
        }
        map.put("unit_id", placementId);
        return map;
    }

    /**
     * EventAgent and EventSendTask use this to upload JSON arrays of events, not only errors: the
     * payload goes under "message" and "unit_id" is always an empty string.
     */
    public static Map<String, Object> errorParams(String errorJsonStr) {
        Map<String, Object> map = commonParams();
        map.put("message", errorJsonStr);
        map.put("unit_id", "");
        return map;
    }

}
