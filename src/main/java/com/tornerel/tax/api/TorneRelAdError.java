package com.tornerel.tax.api;

/**
 * 广告加载失败时回调给开发者的错误
 */
public class TorneRelAdError {

    public static final int PARSE_ERROR = 1;
    public static final int DOWNLOAD_ERROR = 2;
    public static final int INTERNAL_ERROR = 3;

    private final int code;
    private final String message;

    public TorneRelAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public static TorneRelAdError parseError(String message) {
        return new TorneRelAdError(PARSE_ERROR, message);
    }

    public static TorneRelAdError downloadError(String resultCode) {
        return new TorneRelAdError(DOWNLOAD_ERROR, resultCode);
    }

    public static TorneRelAdError internalError(String message) {
        return new TorneRelAdError(INTERNAL_ERROR, message);
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "TorneRelAdError{code=" + code + ", message=" + message + "}";
    }
}
