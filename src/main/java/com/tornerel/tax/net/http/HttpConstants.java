package com.tornerel.tax.net.http;

public final class HttpConstants {

    public enum HttpMethod {
        GET,
        POST
    }
}
