package com.velnelor.express.network.dartactivetestinglib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.telephony.SmsManager;

import com.velnelor.express.network.dart.codec.types.SMSEventType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SMSTestTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void sentAndDeliveredResultsReachTheListener() throws Exception {
        final List<String> events = new ArrayList<>();
        SMSTest test = new SMSTest(app, new SMSTestListener() {
            public void onDartSMSSent(DartSMS sms, boolean isDLR) {
                events.add(sms.getType() + " " + sms.getId() + " " + sms.getCounter() + (isDLR ? " delivered" : " sent"));
            }

            public void onDartSMSRespondReceived(DartSMS sms) {
                events.add("respond " + sms.getId());
            }
        }, "0400000000");
        // The message is built with counter 0 but goes out with 1, and the listener sees 1 too.
        assertTrue(test.sendMessage(new DartSMS(SMSEventType.INITIATE, "run-1", 0)));

        ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("0400000000", sent.getDestinationAddress());
        assertEquals("^DART^INITIATE;run-1;1", sent.getText());
        // The sent and delivery PendingIntents are fired by hand. Idling the main looper then runs
        // the receivers before the events are checked.
        sent.getSentIntent().send(Activity.RESULT_OK);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // A delivery report reaches the listener as MESSAGE_SENT_DLR with isDLR true.
        sent.getDeliveryIntent().send(Activity.RESULT_OK);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("INITIATE run-1 1 sent", events.get(0));
        assertEquals("MESSAGE_SENT_DLR run-1 1 delivered", events.get(1));

        // A failed send reports the failure's type.
        test.sendMessage(new DartSMS(SMSEventType.INITIATE, "run-2", 0));
        // RESULT_ERROR_RADIO_OFF on the sent intent must map to MESSAGE_FAILED_RADIO_OFF.
        shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getSentIntent().send(SmsManager.RESULT_ERROR_RADIO_OFF);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The new message again starts from counter 0, so it reports 1.
        assertEquals("MESSAGE_FAILED_RADIO_OFF run-2 1 sent", events.get(2));
    }
}
