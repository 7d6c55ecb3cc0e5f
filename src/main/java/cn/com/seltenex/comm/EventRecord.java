/*
 * An unmodifiable carrier for one stored event's id, type, event name, info text and op: it has
 * getters but no setters. toString quotes every field for reading in output.
 */
package cn.com.seltenex.comm;

/**
 * One stored record: a row of the table that DBHelper keeps. id is null until SQLite assigns it.
 */
public class EventRecord {

    private Long id;
    private String type;
    private String event;
    private String info;
    private String op;

    public EventRecord(Long id, String type, String event, String info, String op) {
        this.id = id;
        this.type = type;
        this.event = event;
        this.info = info;
        this.op = op;
    }

    /**
     * Builds a record that is not yet stored, with id and op both left null.
     */
    public EventRecord(String type, String event, String info) {
        this(null, type, event, info, null);
    }

    public Long getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getEvent() {
        return event;
    }

    public String getInfo() {
        return info;
    }

    public String getOp() {
        return op;
    }

    /**
     * A null field prints as null without quotes around it, while other strings print inside
     * single quotes.
     */
    @Override
    public String toString() {
        return "EventRecord{" +
                "id=" + id +
                ", type='" + type + '\'' +
                ", event='" + event + '\'' +
                ", info='" + info + '\'' +
                ", op='" + op + '\'' +
                '}';
    }
}
