/*
 * Works out the current connection type as an int code and caches it in a static field that
 * CommonParams reads. On API 24 and up, registerCallback listens for Wi-Fi and cellular changes;
 * each one stores the Network and its capabilities and reruns getNetworkType, which classifies
 * them and, once it gets a real code, unregisters the callback. Below API 24 the active
 * NetworkInfo is queried directly. Once a code other than NET_NO_CONNECT is stored it is returned
 * without another check, so later network changes do not alter it.
 */
package com.alrebex.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.alrebex.ContextHolder;
import com.alrebex.Constants;
import com.alrebex.utils.PermissionUtil;

@SuppressLint("ObsoleteSdkInt")
public class NetworkType {

    /**
     * Shared cache for every caller; it starts at NET_NO_CONNECT, which means "not determined yet"
     * and is the only value that makes getNetworkType run detection.
     */
    @NetworkTypeCode
    private static int networkType = NetworkTypeConstants.NET_NO_CONNECT;

    /**
     * Set only by onNetworkChanged from the system callback and read only on the API 24+ detection
     * path.
     */
    private static Network network;
    private static NetworkCapabilities networkCapabilities;

    /**
     * Created once on first registration and reused; getNetworkType sets it back to null after a
     * code is found, so a later registerCallback builds a new one.
     */
    static ConnectivityManager.NetworkCallback networkCallback = null;

    public static void registerCallback(Context context) {
        if (!isNetworkCallbackSupported()) {
            return;
        }
        final ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (networkCallback == null) {
            networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onCapabilitiesChanged(Network net, NetworkCapabilities capabilities) {
                    // Wi-Fi and cellular both pass the network on; any other transport, like
                    // onLost, sends false, which onNetworkChanged ignores, so the last stored
                    // network and capabilities stay.
                    if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        onNetworkChanged(true, net, capabilities);
                    } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                        onNetworkChanged(true, net, capabilities);
                    } else {
                        onNetworkChanged(false, null, null);
                    }
                }

                @Override
                public void onLost(Network network) {
                    onNetworkChanged(false, null, null);
                }
            };
        }
        // The request covers either transport; the callback above decides which one is present.
        NetworkRequest.Builder builder = new NetworkRequest.Builder();
        builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
        NetworkRequest request = builder.build();
        if (networkCallback!=null){
            connectivityManager.registerNetworkCallback(request, networkCallback);
        }
    }

    public static void unregisterCallback(Context context) {
        // Skips when callbacks are unsupported or none was built; any exception from unregistering
        // is swallowed and printed only in debug builds.
        if (!isNetworkCallbackSupported() || networkCallback == null) {
            return;
        }

        try {
            ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                    .unregisterNetworkCallback(networkCallback);
        } catch (Exception e) {
            if (Constants.DebugFlags.debug) {
                e.printStackTrace();
            }
        }
    }

    @NetworkTypeCode
    public static int getNetworkType(Context context) {
        // Every cached code except NET_NO_CONNECT, including NET_UNKNOWN and both permission
        // codes, is returned as is, so detection repeats only until it first yields one of them.
        if (networkType != NetworkTypeConstants.NET_NO_CONNECT) {
            return networkType;
        }
        if (isNetworkCallbackSupported()) { //Android 7.0以上
            // Before the first callback arrives both stored values are null, so the result stays
            // NET_NO_CONNECT and the next call tries again.
            networkType = detectNetworkType(context, network, networkCapabilities);
            if (networkType != NetworkTypeConstants.NET_NO_CONNECT) {
                // With a code cached the callback has no further use, so it is unregistered and
                // dropped.
                unregisterCallback(context);
                networkCallback = null;
            }
        } else { //Android 7.0以下
            networkType = detectNetworkType(context, null, null);
        }
        return networkType;
    }

    @NetworkTypeCode
    private static int detectNetworkType(Context context, Network network,
            NetworkCapabilities networkCapabilities) {
        // A missing ACCESS_NETWORK_STATE permission returns -3 at once on either API path, and
        // getNetworkType then caches it.
        if (!PermissionUtil.hasPermission(context, "android.permission.ACCESS_NETWORK_STATE")) {
            return NetworkTypeConstants.NOT_PERMISSION_ACCESS_NETWORK_STATE;
        }

        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (isNetworkCallbackSupported()) {
            if (network == null) {
                return NetworkTypeConstants.NET_NO_CONNECT;
            }
            if (networkCapabilities == null) {
                return NetworkTypeConstants.NET_NO_CONNECT;
            }
            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                return NetworkTypeConstants.NET_WIFI;
            } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                // Cellular without READ_PHONE_STATE returns -2, since getDataNetworkType requires
                // that permission.
                if (!PermissionUtil.hasPermission(context, "android.permission.READ_PHONE_STATE")) {
                    return NetworkTypeConstants.NOT_PERMISSION_READ_PHONE_STATE_ONLY_GPRS;
                }
                TelephonyManager manager =
                        (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                int dataNetworkType = manager.getDataNetworkType();
                // Maps the radio technology to a generation, e.g. NETWORK_TYPE_LTE gives 4 and
                // NETWORK_TYPE_HSPAP gives 3; any other value falls out of the switch to
                // NET_UNKNOWN at the end.
                switch (dataNetworkType) {
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        return NetworkTypeConstants.NET_2G;
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                        return NetworkTypeConstants.NET_3G;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        return NetworkTypeConstants.NET_4G;
                    case TelephonyManager.NETWORK_TYPE_NR:
                        return NetworkTypeConstants.NET_5G;
                }

            } else {
                return NetworkTypeConstants.NET_NO_CONNECT;
            }
        } else {
            // On this path a missing or disconnected network gives NET_UNKNOWN (0), not
            // NET_NO_CONNECT, so getNetworkType caches it and never retries.
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo == null || !networkInfo.isConnectedOrConnecting()) {
                return NetworkTypeConstants.NET_UNKNOWN;
            }
            int type = networkInfo.getType();
            if (type == ConnectivityManager.TYPE_MOBILE) {
                int subtype = networkInfo.getSubtype();
                switch (subtype) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        return NetworkTypeConstants.NET_2G;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        return NetworkTypeConstants.NET_3G;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        return NetworkTypeConstants.NET_4G;
                    case TelephonyManager.NETWORK_TYPE_NR:
                        return NetworkTypeConstants.NET_5G;
                    default: //TelephonyManager.NETWORK_TYPE_UNKNOWN
                        return NetworkTypeConstants.NET_UNKNOWN;
                }
            } else if (type == ConnectivityManager.TYPE_WIFI) {
                return NetworkTypeConstants.NET_WIFI;
            }
        }
        // Reached for cellular technologies not listed above and for active networks that are
        // neither mobile nor Wi-Fi.
        return NetworkTypeConstants.NET_UNKNOWN;
    }

    /**
     * Runs on the callback thread; recomputing through getNetworkType can unregister this same
     * callback once a code is found.
     */
    private static void onNetworkChanged(boolean result, Network network,
            NetworkCapabilities networkCapabilities) {
        if (result) {
            NetworkType.network = network;
            NetworkType.networkCapabilities = networkCapabilities;
            Context context = ContextHolder.getInstance().getContext();
            NetworkType.getNetworkType(context);
        }
    }

    private static boolean isNetworkCallbackSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }


    /**
     * -1 means not determined, 0 unknown, 2 to 5 the cellular generation, 9 Wi-Fi, and -2 and -3 a
     * missing permission.
     */
    public static class NetworkTypeConstants {
        public static final int NET_NO_CONNECT = -1;
        public static final int NET_UNKNOWN = 0;
        public static final int NET_2G = 2;
        public static final int NET_3G = 3;
        public static final int NET_4G = 4;
        public static final int NET_5G = 5;
        public static final int NET_WIFI = 9;

        public static final int NOT_PERMISSION_ACCESS_NETWORK_STATE = -3;
        public static final int NOT_PERMISSION_READ_PHONE_STATE_ONLY_GPRS = -2;
    }

    /**
     * Declares no members, retention or target; it only tags int fields and return values that
     * hold these codes.
     */
    public @interface NetworkTypeCode {

    }
}
