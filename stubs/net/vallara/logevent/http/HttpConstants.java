package net.vallara.logevent.http;

/**
 * Stand-in for the event logger's HTTP constants; only the method names are used.
 */
public class HttpConstants {
    public enum HttpMethod {
        POST
    }
}
