// Stand-in for Facebook Audience Network's AdView: no network; see README.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * An empty banner view. loadAd() is answered on the main thread, to the listener set at that
 * time: loaded for a non-empty placement id, an error otherwise. Nothing is reported after
 * destroy().
 */
public class AdView extends FrameLayout implements Ad {
    private final String placementId;
    private AdListener listener;
    private boolean destroyed;

    /**
     * adSize is not kept, so it sets no height, whereas the real AdView sizes its banner by it.
     */
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        BaseAd.postToMainThread(new Runnable() {
            @Override
            public void run() {
                if (destroyed || listener == null) {
                    return;
                }
                if (placementId != null && placementId.length() != 0) {
                    listener.onAdLoaded(AdView.this);
                } else {
                    listener.onError(AdView.this, new AdError(AdError.NO_FILL_ERROR_CODE, "No fill: empty placement id"));
                }
            }
        });
    }

    @Override
    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
