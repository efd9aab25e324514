/*
 * Checks the codes NetworkType.getNetworkType gives. Without ACCESS_NETWORK_STATE it gives the
 * permission code. Once that is granted and registerCallback has hooked a callback into
 * ConnectivityManager, it gives the code for the transport last reported to that callback. report
 * plays the system's part by calling every registered callback with capabilities built through
 * Robolectric shadows.
 */
package com.alrebex.tools;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.alrebex.SdkTestSupport;
import com.alrebex.tools.NetworkType.NetworkTypeConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;

@RunWith(RobolectricTestRunner.class)
public class NetworkTypeTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.startApp();
        app = RuntimeEnvironment.getApplication();
    }

    /** What the system reports to the registered callback for a network with this transport. */
    private void report(int transport) {
        // The capabilities carry just the one transport, so each report names either cellular or
        // wifi, never both.
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(transport);
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reaches only callbacks the shadow manager holds, so registerCallback must run before
        // report for the code to see the transport.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(manager).getNetworkCallbacks()) {
            // No assertion depends on the network id; only the capabilities matter.
            callback.onCapabilitiesChanged(ShadowNetwork.newInstance(1), capabilities);
        }
    }

    @Test
    public void codesFollowPermissionsAndTransport() throws Exception {
        // Checked before any permission is granted or any callback registered.
        assertEquals(NetworkTypeConstants.NOT_PERMISSION_ACCESS_NETWORK_STATE, NetworkType.getNetworkType(app));

        SdkTestSupport.startApp();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        NetworkType.registerCallback(app);
        assertEquals("nothing reported yet", NetworkTypeConstants.NET_NO_CONNECT, NetworkType.getNetworkType(app));
        report(NetworkCapabilities.TRANSPORT_CELLULAR);
        // Cellular with only ACCESS_NETWORK_STATE granted gives the code for missing
        // READ_PHONE_STATE, the permission Android asks for to read the mobile network type.
        assertEquals(NetworkTypeConstants.NOT_PERMISSION_READ_PHONE_STATE_ONLY_GPRS, NetworkType.getNetworkType(app));

        SdkTestSupport.startApp();
        NetworkType.registerCallback(app);
        report(NetworkCapabilities.TRANSPORT_WIFI);
        assertEquals(NetworkTypeConstants.NET_WIFI, NetworkType.getNetworkType(app));
    }
}
