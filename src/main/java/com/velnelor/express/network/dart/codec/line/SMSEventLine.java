/*
 * Records an SMS event as an SMS_EVENT line: its type, identifier, counterpart number, sender
 * timestamp and a counter.
 */
package com.velnelor.express.network.dart.codec.line;

import com.velnelor.express.network.dart.codec.types.LineType;
import com.velnelor.express.network.dart.codec.types.SMSEventType;

import java.util.Date;

public class SMSEventLine extends Line {
    public SMSEventType eventType;
    public String ID;
    public String msisdn;
    public Date senderDatetime;
    public int counter;

    /**
     * Leaves every event field null and counter at 0; they are public and can be set afterwards.
     */
    public SMSEventLine(Date datetime) {
        super(datetime, LineType.SMS_EVENT);
    }

    public SMSEventLine(Date datetime, SMSEventType eventType,String ID, String msisdn, Date senderDatetime, int count) {
        super(datetime, LineType.SMS_EVENT);
        this.eventType= eventType;
        this.ID = ID;
        this.msisdn = msisdn;
        this.senderDatetime = senderDatetime;
        this.counter = count;
    }

}
