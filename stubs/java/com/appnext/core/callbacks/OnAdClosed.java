package com.appnext.core.callbacks;

/**
 * Stand-in for the Appnext SDK's ad-closed callback.
 */
public interface OnAdClosed {
    void onAdClosed();
}
