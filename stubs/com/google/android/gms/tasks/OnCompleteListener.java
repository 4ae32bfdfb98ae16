// Stand-in for Google Play services' OnCompleteListener: no network; see README.
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
