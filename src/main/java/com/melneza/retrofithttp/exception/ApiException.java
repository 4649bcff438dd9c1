package com.melneza.retrofithttp.exception;

/**
 * A failed request: code is the HTTP status code, or -1 on a network error.
 */
public class ApiException extends Exception {
    /**
     * The HTTP status, or -1 for a network failure or a URL that could not be parsed.
     */
    private final int code;

    public ApiException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
