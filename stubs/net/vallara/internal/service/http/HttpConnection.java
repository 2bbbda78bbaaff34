package net.vallara.internal.service.http;

/**
 * Stand-in for the maker's HTTP connection of the IAP service code; only its method names are
 * used (by HttpRequest).
 */
public class HttpConnection {
    public enum HttpMethod {
        POST
    }
}
