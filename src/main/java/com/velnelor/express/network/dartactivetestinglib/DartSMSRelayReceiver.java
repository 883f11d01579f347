package com.velnelor.express.network.dartactivetestinglib;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;

import com.velnelor.express.network.dart.codec.types.SMSEventType;

/**
 * Turns the results of SMSTest's sends, and DART messages arriving by SMS, into the internal
 * broadcasts that SMSTest listens for. A sent result gives the message's failure type, a delivery
 * report gives MESSAGE_SENT_DLR.
 */
public class DartSMSRelayReceiver extends BroadcastReceiver {

    /**
     * Action names must stay equal to those used for the sends and by SMSTest, or results are not
     * relayed.
     */
    private static final String ACTION_PREFIX = "com.velnelor.express.network.dartactivetestlib.dart_sms_";
    static final String EXTRA_DART = "^DART^";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ((ACTION_PREFIX + "sent_action").equals(action)) {
            DartSMS msg = DartSMS.getDartSmsFromMessage(intent.getStringExtra(EXTRA_DART));
            if (msg != null) {
                // Any result other than RESULT_OK replaces the type with a failure type; id and
                // counter are kept.
                if (getResultCode() != Activity.RESULT_OK) {
                    msg.setType(failureType(getResultCode()));
                }
                relay(context, "sent_action_internal", msg.toSmsMessage());
            }
        } else if ((ACTION_PREFIX + "deliveried_action").equals(action)) {
            DartSMS msg = DartSMS.getDartSmsFromMessage(intent.getStringExtra(EXTRA_DART));
            if (msg != null) {
                // Sent and delivery results go out on the same internal action; only the type
                // tells them apart.
                msg.setType(SMSEventType.MESSAGE_SENT_DLR);
                relay(context, "sent_action_internal", msg.toSmsMessage());
            }
        } else if (Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals(action)) {
            StringBuilder text = new StringBuilder();
            SmsMessage[] parts = Telephony.Sms.Intents.getMessagesFromIntent(intent);
            // A long SMS arrives in parts. The bodies are joined before parsing, so a split DART
            // text still matches.
            for (int i = 0; parts != null && i < parts.length; i++) {
                text.append(parts[i].getMessageBody());
            }
            if (DartSMS.getDartSmsFromMessage(text.toString()) != null) {
                relay(context, "received_action_internal", text.toString());
            }
        }
    }

    private static SMSEventType failureType(int resultCode) {
        switch (resultCode) {
            case SmsManager.RESULT_ERROR_NO_SERVICE:
                return SMSEventType.MESSAGE_FAILED_NO_SERVICE;
            case SmsManager.RESULT_ERROR_NULL_PDU:
                return SMSEventType.MESSAGE_FAILED_NULL_PDU;
            case SmsManager.RESULT_ERROR_RADIO_OFF:
                return SMSEventType.MESSAGE_FAILED_RADIO_OFF;
            default:
                return SMSEventType.MESSAGE_FAILED_GENERIC_FAILURE;
        }
    }

    private static void relay(Context context, String action, String message) {
        // setPackage limits the broadcast to this app.
        context.sendBroadcast(new Intent(ACTION_PREFIX + action)
                .setPackage(context.getPackageName())
                .putExtra(EXTRA_DART, message));
    }
}
