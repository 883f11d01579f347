/*
 * Sends a DartSMS as a plain or multipart text through the default SmsManager and reports what
 * comes back through an SMSTestListener. Each send attaches PendingIntents that carry the message
 * text. A private receiver is registered when the first send becomes outstanding and listens for
 * the internal sent, delivered and received actions. It matches each event to the last sent
 * message by id and counter. Sent events report success or failure, a matching RESPOND counts one
 * send as answered, and the receiver is unregistered once none are outstanding.
 */
package com.velnelor.express.network.dartactivetestinglib;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.telephony.SmsManager;
import android.util.Log;

import com.velnelor.express.network.dart.codec.types.SMSEventType;

import java.util.ArrayList;
import java.util.Random;

public class SMSTest {

    private PendingIntent sentIntent;
    private PendingIntent deliveryIntent;
    private String destinationAddress;
    private Context ctx;
    /**
     * Null makes SmsManager use the default service center.
     */
    private String scAddress = null;
    private SMSTestListener smsTestListener;
    /**
     * Last message passed to sendMessage; incoming events are matched only against it, by id and
     * counter.
     */
    private DartSMS message;
    /**
     * Count of sends not yet answered by a matching RESPOND; the receiver is registered when it
     * leaves 0 and unregistered when it falls to 0 or below.
     */
    private int awaitingSMS = 0;

    public SMSTest(Context ctx, SMSTestListener smsTestListener, String destinationAddress) {
        this.smsTestListener = smsTestListener;
        this.ctx = ctx;
        this.destinationAddress = destinationAddress;
    }

    /**
     * The filter holds the _internal actions, not the actions the PendingIntents carry; the
     * deliveried action is in the filter, but onReceive only logs it.
     */
    private void registerReceiver() {
        IntentFilter smsIntentFilter = new IntentFilter();
        smsIntentFilter.addAction("com.velnelor.express.network.dartactivetestlib.dart_sms_deliveried_action_internal");
        smsIntentFilter.addAction("com.velnelor.express.network.dartactivetestlib.dart_sms_received_action_internal");
        smsIntentFilter.addAction("com.velnelor.express.network.dartactivetestlib.dart_sms_sent_action_internal");

        // From Android 13 a runtime receiver must state whether it is exported;
        // RECEIVER_NOT_EXPORTED keeps out broadcasts from other apps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ctx.registerReceiver(DartInternalSMSBroadcastReceiver, smsIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            ctx.registerReceiver(DartInternalSMSBroadcastReceiver, smsIntentFilter);
        }
    }

    private void unregisterReceiver() {
        ctx.unregisterReceiver(DartInternalSMSBroadcastReceiver);
    }

    public boolean sendMessage (DartSMS msgToSend) {
        // Send a text based SMS
        if (msgToSend == null) {
            return false;
        }
        message = msgToSend;
        // The counter is raised before sending, even if the send then fails, so events carrying
        // the old counter stop matching; e.g. counter 2 becomes 3 and a RESPOND with 2 is ignored.
        message.setCounter(message.getCounter() + 1);   // Increase counter

        boolean sent = false;

        try {
            // Texts longer than 160 characters go through sendMultipartMessage, which does its own
            // registration and counting; e.g. a 200-character text is split by divideMessage.
            if (message.toSmsMessage().length() > 160) {
                sent = sendMultipartMessage(message);
            } else {
                Intent sentIntent_i = new Intent("com.velnelor.express.network.dartactivetestlib.dart_sms_sent_action")
                        .setPackage(ctx.getPackageName())
                        .putExtra(DartSMSRelayReceiver.EXTRA_DART, message.toSmsMessage());
                // A random request code keeps this PendingIntent from being merged with an earlier
                // one whose extras differ only in the text. From Android 12 each PendingIntent must
                // state its mutability; the relay reads only the result code, so they are immutable.
                sentIntent = PendingIntent.getBroadcast(ctx, new Random().nextInt(), sentIntent_i, PendingIntent.FLAG_IMMUTABLE);

                Intent deliverIntent_i = new Intent("com.velnelor.express.network.dartactivetestlib.dart_sms_deliveried_action")
                        .setPackage(ctx.getPackageName())
                        .putExtra(DartSMSRelayReceiver.EXTRA_DART, message.toSmsMessage());
                deliveryIntent = PendingIntent.getBroadcast(ctx, new Random().nextInt(), deliverIntent_i, PendingIntent.FLAG_IMMUTABLE);

                SmsManager smsMsg = SmsManager.getDefault();
                smsMsg.sendTextMessage(destinationAddress, scAddress, message.toSmsMessage(), sentIntent, deliveryIntent);

                // Registering only when nothing is outstanding avoids registering the same
                // receiver twice; the count is raised only after sendTextMessage returned without
                // throwing.
                if (awaitingSMS == 0) {
                    registerReceiver();
                }
                awaitingSMS++;

                sent = true;
                Log.d(this.getClass().getSimpleName(), "SMSTest sent");
            }
        } catch (Exception e) {
            // Any exception, for example one from SmsManager, gives false and leaves the receiver
            // and count unchanged.
            e.printStackTrace();
            sent = false;
            Log.d(this.getClass().getSimpleName(), "SMSTest failed to send");
        }
        return sent;
    }

    /**
     * Sends all parts as one multipart message, and all of them together add one to awaitingSMS,
     * so a single RESPOND balances them. Any exception returns false without touching the count.
     */
    public boolean sendMultipartMessage(DartSMS message) {
        boolean sent = false;

        try {
            // Every part shares one request code, and their intents have the same action, package
            // and extra, so getBroadcast may hand back the same PendingIntent for each part.
            final int REQUEST_CODE = new Random().nextInt();
            ArrayList<PendingIntent> sentPendingIntents = new ArrayList<>(), deliverPendingIntents = new ArrayList<>();
            SmsManager smsMsg = SmsManager.getDefault();
            // Both PendingIntent lists get one entry per part returned by divideMessage, as
            // sendMultipartTextMessage pairs them with the parts by position.
            ArrayList<String> messageList = smsMsg.divideMessage(message.toSmsMessage());

            for (int i = 0; i < messageList.size(); i++) {
                PendingIntent sentIntent, deliveryIntent;

                sentIntent = PendingIntent.getBroadcast(ctx, REQUEST_CODE,
                        new Intent("com.velnelor.express.network.dartactivetestlib.dart_sms_sent_action")
                                .setPackage(ctx.getPackageName())
                                .putExtra(DartSMSRelayReceiver.EXTRA_DART, message.toSmsMessage()), PendingIntent.FLAG_IMMUTABLE);
                sentPendingIntents.add(sentIntent);

                deliveryIntent = PendingIntent.getBroadcast(ctx, REQUEST_CODE,
                        new Intent("com.velnelor.express.network.dartactivetestlib.dart_sms_deliveried_action")
                                .setPackage(ctx.getPackageName())
                                .putExtra(DartSMSRelayReceiver.EXTRA_DART, message.toSmsMessage()), PendingIntent.FLAG_IMMUTABLE);
                deliverPendingIntents.add(deliveryIntent);
            }

            smsMsg.sendMultipartTextMessage(destinationAddress, scAddress, messageList, sentPendingIntents, deliverPendingIntents);

            if (awaitingSMS == 0) {
                registerReceiver();
            }
            awaitingSMS++;

            sent = true;
        } catch (Exception ex) {
            ex.printStackTrace();
            sent = false;
        }
        return sent;
    }

    public void setDestinationAddress(String destinationAddress) {
        this.destinationAddress = destinationAddress;
    }

    /**
     * Runs on the main thread for each matching broadcast and rebuilds the DartSMS from the
     * EXTRA_DART text.
     */
    private BroadcastReceiver DartInternalSMSBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(SMSTest.this.getClass().getSimpleName(), "Received Intent: " + intent.getAction());

            // Until a message has been sent there is nothing to match against.
            if (message == null) {
                return;
            }

            if (intent.getAction().equals("com.velnelor.express.network.dartactivetestlib.dart_sms_sent_action_internal")) {
                DartSMS msg = DartSMS.getDartSmsFromMessage(intent.getStringExtra(DartSMSRelayReceiver.EXTRA_DART));
                if ((msg.getId().equals(message.getId())) && (msg.getCounter() == message.getCounter())) {
                    // Only the MESSAGE_SENT_DLR type counts as success; any other type is passed
                    // on with the flag false.
                    if (msg.getType().equals(SMSEventType.MESSAGE_SENT_DLR)) {
                        if (smsTestListener != null) {
                            smsTestListener.onDartSMSSent(msg, true);
                        }
                    } else {
                        if (smsTestListener != null) {
                            smsTestListener.onDartSMSSent(msg, false);
                        }
                    }
                }
            } else if (intent.getAction().equals("com.velnelor.express.network.dartactivetestlib.dart_sms_received_action_internal")) {
                DartSMS msg = DartSMS.getDartSmsFromMessage(intent.getStringExtra(DartSMSRelayReceiver.EXTRA_DART));
                // Only RESPOND events close a send; sent and delivery events leave awaitingSMS
                // unchanged.
                if (msg.getType() == SMSEventType.RESPOND) {
                    if ((msg.getId().equals(message.getId())) && (msg.getCounter() == message.getCounter())) {
                        if (smsTestListener != null) {
                            smsTestListener.onDartSMSRespondReceived(msg);
                        }
                        awaitingSMS--;
                        // Reaching zero unregisters, and the next send registers again.
                        if (awaitingSMS <= 0) {
                            unregisterReceiver();
                        }
                    }
                }
            }
        }
    };
}
