/*
 * Receives icon-interactive ad events from RSDKBridge, with each error already turned into its
 * string form.
 */
package com.alrebex.bridge;

public interface RIconInteractiveBridgeListener {

    void onLoadSuccess();
    void onLoadFailed(String error);

    void onShowSuccess();
    void onShowFailed(String error);

    void onInteractiveShowSuccess();
    void onInteractiveShowFailed(String error);

    void onClickInteractive();
    void onClickAd();
    void onClose();
}
