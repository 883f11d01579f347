package com.torbezo.virginusagemeter;

import static com.torbezo.virginusagemeter.Screens.login;
import static com.torbezo.virginusagemeter.Screens.next;
import static com.torbezo.virginusagemeter.Screens.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.torbezo.virginusagemeter.data.PreferenceStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class BillPaymentTest {

    @Rule
    public StandIn standIn = new StandIn();

    /** Opens the gateway from the bill banner of the usage page. */
    private BillPaymentActivity openGateway() throws Exception {
        // Without this flag the login leads to the welcome screen first instead of the usage page.
        new PreferenceStore(RuntimeEnvironment.getApplication()).setdopressedGotIt(true);
        final Activity usage = next(login("0411111111", "1234", false));
        // The banner only shows once the account data has arrived.
        StandIn.waitFor(() -> usage.findViewById(R.id.bill_notification_view).getVisibility() == View.VISIBLE);
        usage.findViewById(R.id.bill_notification_view).performClick();
        final BillPaymentActivity payment = (BillPaymentActivity) next(usage);
        waitForText(payment, "$61.60");
        return payment;
    }

    /** Does the browser's part: loads the page the gateway asked for and follows its answer. */
    private static void browse(WebView webView) throws Exception {
        String url = shadowOf(webView).getLastLoadedUrl();
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        // Redirects are not followed, so a 302's Location can be handed to the page client the way
        // a browser would load it.
        page.setInstanceFollowRedirects(false);
        if (page.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP) {
            url = page.getHeaderField("Location");
        }
        page.disconnect();
        // Without a 302 the page's own URL is handed on.
        shadowOf(webView).getWebViewClient().onLoadResource(webView, url);
    }

    @Test
    public void paidBillShowsTheReceiptAndDoneCloses() throws Exception {
        BillPaymentActivity payment = openGateway();
        // Must be set before browsing so that the gateway answers paid.
        standIn.server.setGatewayPays(true);
        browse((WebView) payment.findViewById(R.id.webViewPaymentGateway));
        // Runs the UI updates the page client posted.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("R1001", ((TextView) payment.findViewById(R.id.textViewReceiptNumber)).getText().toString());
        shadowOf(payment).clickMenuItem(R.id.menu_done);
        assertTrue(payment.isFinishing());
    }

    @Test
    public void unpaidBillStaysOnTheGateway() throws Exception {
        BillPaymentActivity payment = openGateway();
        browse((WebView) payment.findViewById(R.id.webViewPaymentGateway));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(payment.findViewById(R.id.webViewPaymentGateway).isShown());
        // Without a payment no receipt view is in the hierarchy at all.
        assertEquals(null, payment.findViewById(R.id.textViewReceiptNumber));
    }
}
