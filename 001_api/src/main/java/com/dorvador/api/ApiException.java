package com.dorvador.api;

/**
 * API调用异常
 * The code is the engine's fault code when the failure came from the engine, else 0.
 */
public class ApiException extends Exception {
    private final int code;

    public ApiException(String message) {
        this(0, message);
    }

    public ApiException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
