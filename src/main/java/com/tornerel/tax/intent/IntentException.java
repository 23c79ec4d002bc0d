package com.tornerel.tax.intent;

/**
 * 没有应用能处理 Intent / URI 时抛出
 */
public class IntentException extends Exception {

    public IntentException(String message) {
        super(message);
    }
}
