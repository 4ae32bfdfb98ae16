/*
 * Implementers carry on with their own work inside onResult.
 */
package com.hd.fashion.ah;

/**
 * Called once an ad step (or the step that replaces it) has finished.
 */
public interface ShareCallback {
    void onResult(boolean status);
}
