package com.melneza.retrofithttp.callback;

import com.melneza.retrofithttp.exception.ApiException;

/**
 * Request callback, called on the main thread; onSuccess receives the response body string.
 */
public abstract class SimpleCallBack<T> {
    /**
     * Given the response body text through an unchecked cast, so T should be String.
     */
    public abstract void onSuccess(T t);

    public abstract void onError(ApiException e);
}
