/*
 * Receives SMS sent reports with a success flag, and matching responses.
 */
package com.velnelor.express.network.dartactivetestinglib;

public interface SMSTestListener {
    void onDartSMSSent(DartSMS smsMsg, boolean isDLR);
    void onDartSMSRespondReceived(DartSMS smsMsg);
}
