package com.melneza.retrofithttp.exception;

/**
 * 请求失败：code 为 HTTP 状态码，网络错误时为 -1。
 */
public class ApiException extends Exception {
    private final int code;

    public ApiException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
