package net.vallara.internal.service.http;

/**
 * Stand-in for the maker's request status: where an HttpRequest has got to.
 */
public class RequestStatus {
    public enum RequestPhase {
        Finished, Failed
    }
}
