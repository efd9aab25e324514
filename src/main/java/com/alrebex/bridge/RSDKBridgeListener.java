/*
 * Receives RSDK init results, with the failure given as a string.
 */
package com.alrebex.bridge;

public interface RSDKBridgeListener {

    void onSDKInitSuccess();
    void onSDKInitFailure(String error);
}
