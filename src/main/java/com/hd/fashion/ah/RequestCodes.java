/*
 * Integer codes that match permission requests and activity results to their callbacks, plus one
 * preference key; a code must differ from every other code the same activity uses.
 */
package com.hd.fashion.ah;

/**
 * Request codes shared by the screens. They are kept apart from the codes hard-coded in the
 * activities (108, 219, 222, 292, 315, 393, 666, 777, 888, 9824).
 */
public class RequestCodes {

    /**
     * The 50x block is for permission requests, the 60x block for activity results.
     */
    public static final int PERMISSION_MAIN = 501;
    public static final int PERMISSION_LETS_START = 502;
    public static final int PERMISSION_GALLERY = 503;
    public static final int PERMISSION_BACKGROUNDS = 504;
    public static final int PERMISSION_MY_IDEAS = 505;
    public static final int PERMISSION_MY_WORK = 506;
    public static final int STORAGE_PERMISSION_REQUEST = 507;

    public static final int REQUEST_MY_ALBUM = 601;
    public static final int MY_IDEAS = 602;
    public static final int SHARE_REQUEST = 603;

    /** Preference key of the stored FCM token. */
    public static final String KEY_FCM_TOKEN = "fcm_token";
}
