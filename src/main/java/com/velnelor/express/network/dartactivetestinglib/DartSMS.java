package com.velnelor.express.network.dartactivetestinglib;

import com.velnelor.express.network.dart.codec.types.SMSEventType;

/**
 * A DART test SMS: its event type, its id and a counter that tells repeated sends of one id apart.
 * On the air it is the text "^DART^TYPE;id;counter".
 */
public class DartSMS {

    static final String PREFIX = "^DART^";

    private SMSEventType type;
    private final String id;
    private int counter;

    public DartSMS(SMSEventType type, String id, int counter) {
        this.type = type;
        this.id = id;
        this.counter = counter;
    }

    public SMSEventType getType() {
        return type;
    }

    public void setType(SMSEventType type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public int getCounter() {
        return counter;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }

    public String toSmsMessage() {
        // Type MESSAGE_SENT_DLR, id a1 and counter 3 give ^DART^MESSAGE_SENT_DLR;a1;3.
        return PREFIX + type.name() + ";" + id + ";" + counter;
    }

    /**
     * @return the DART SMS in the text, or null when the text is not one
     */
    public static DartSMS getDartSmsFromMessage(String message) {
        if (message == null || !message.startsWith(PREFIX)) {
            return null;
        }
        // The limit of 3 leaves any further ';' inside the counter field, which then fails to
        // parse and gives null.
        String[] fields = message.substring(PREFIX.length()).split(";", 3);
        if (fields.length != 3) {
            return null;
        }
        try {
            // trim lets trailing spaces or line breaks after the counter still parse.
            return new DartSMS(SMSEventType.fromString(fields[0]), fields[1], Integer.parseInt(fields[2].trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
