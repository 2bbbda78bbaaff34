package net.vallara.logevent.db;

/**
 * Stand-in for the event logger's stored record: the event json and its row number.
 */
public class EventRecord {
    public final long countId;
    public final String eventJson;

    EventRecord(long countId, String eventJson) {
        this.countId = countId;
        this.eventJson = eventJson;
    }
}
