/* Stand-in for the Facebook SDK's FacebookCallback (a sign-in and sharing service, not rebuilt). */
package com.facebook;

public interface FacebookCallback<T> {
    void onSuccess(T result);

    void onCancel();

    void onError(FacebookException error);
}
