/*
 * Loads one account's postpaid bill balance, shows the total due and the card-fee and direct-debit
 * notices, and opens a hosted payment page in a WebView. The URL carries the account, the raw
 * amount, a fresh random session id, a provider tag and a success URL as query parameters.
 * onActivityCreated restarts loader 0 and shows the loading text, and onLoadFinished fills the
 * views and loads the built URL. The inner WebViewClient checks every resource load against the
 * success URL's host and path. On a match it Base64-decodes the result parameter, stores the text
 * under "paymentResultJSON" in the wizard session and finishes the page. Connection errors and
 * decoding failures show an error text instead.
 */
package com.torbezo.virginusagemeter.fragments;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbezo.virginusagemeter.R;
import com.torbezo.virginusagemeter.data.VirginContentContract;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class PaymentGatewayFragment extends PaymentWizardPage implements
        LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Sent as the "provider" query parameter with every gateway request.
     */
    public final String PROVIDER = "Lando-Android";

    /**
     * Each callback first checks that the fragment is visible and attached, because each one then
     * reaches into getView().
     */
    private class PaymentGatewayWebClient extends WebViewClient {

        @Override
        public void onLoadResource(WebView view, String url) {

            if (isVisible() && !isDetached()) {
                Uri uri = Uri.parse(url);

                // An exact match with the gateway base URL shows the loading text again;
                // onPageFinished hides it.
                if (uri.toString().equals(getString(R.string.billGatewayURL))) {
                    getView().findViewById(R.id.textViewLoadingGateway).setVisibility(View.VISIBLE);
                } else {
                    String successHost = Uri.parse(getString(R.string.urlGatewaySuccess)).getHost();

                    // The host match ignores case, but the path is lower-cased before the contains
                    // check, so the success-path resource only matches if it is written in lower
                    // case.
                    if (successHost != null && successHost.equalsIgnoreCase(uri.getHost())
                            && uri.getPath().toLowerCase().contains(getString(R.string.paymentSuccessPath))) {
                        String base64Result = uri.getQueryParameter("result");

                        // Falls back to the capitalised parameter name when the lower-case one is
                        // absent.
                        if (base64Result == null) {
                            base64Result = uri.getQueryParameter("Result");
                        }

                        // A null result makes Base64.decode throw, and so does malformed Base64;
                        // either way the gateway error text is shown instead of finishing.
                        try {
                            onPaymentResult(base64Result);
                        } catch (Exception e) {
                            displayErrorMessage(R.string.gateway_error_msg);
                        }
                    }
                }

                super.onLoadResource(view, url);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (isVisible() && !isDetached()) {
                // After each page load the container stops taking focus itself and gives its
                // descendants, such as the page's form fields, first claim on focus.
                LinearLayout llGatewayContainer = (LinearLayout) getView().findViewById(
                        R.id.linearLayoutGatewayContainer);
                llGatewayContainer.setFocusable(false);
                llGatewayContainer.setFocusableInTouchMode(false);
                llGatewayContainer.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

                hideLoadingMessage();
                super.onPageFinished(view, url);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The superclass runs before the visibility check, so it is called even when the
            // fragment is hidden.
            super.onReceivedError(view, errorCode, description, failingUrl);

            if (isVisible() && !isDetached()) {
                hideLoadingMessage();
                displayErrorMessage(R.string.gateway_connection_error_msg);
            }
        }

    };

    public static Fragment newInstance(long accountId) {
        Bundle bundle = new Bundle();

        bundle.putLong("accountid", accountId);

        Fragment paymentGateway = new PaymentGatewayFragment();
        paymentGateway.setArguments(bundle);

        return paymentGateway;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.payment_gateway_view, container, false);

        WebView gatewayView = (WebView) view.findViewById(R.id.webViewPaymentGateway);
        gatewayView.setWebViewClient(new PaymentGatewayWebClient());

        WebSettings webSettings = gatewayView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // restartLoader discards any earlier loader 0 result, so each activity creation queries
        // again and, through onLoadFinished, starts a new session.
        getLoaderManager().restartLoader(0, null, this);
        displayLoadingMessage();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The id comes from the arguments written by newInstance and selects the bill balance row
        // by its fk_account_id column.
        long accountId = getArguments().getLong("accountid");

        CursorLoader loader = new CursorLoader(getActivity(), VirginContentContract.POSTPAID_BILL_BALANCE_VIEW, null,
                "fk_account_id=?", new String[] {
                    Long.toString(accountId)
                },
                null);

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        ContentValues urlValues = new ContentValues();
        // A new random UUID is made for every load result, so each reload of the gateway uses a
        // distinct session id.
        String session = UUID.randomUUID().toString();

        // With no row, no URL is loaded and the loading text stays visible.
        if (data.moveToFirst()) {
            TextView totalDue = (TextView) getView().findViewById(R.id.textViewBillTotal);

            // Locale.US fixes the currency symbol and grouping whatever the device locale; for
            // example, 1234.5 shows as "$1,234.50".
            NumberFormat numberFormat = NumberFormat.getCurrencyInstance(Locale.US);

            // The amount due is also sent raw as "amount" below.
            totalDue.setText(numberFormat.format(data.getDouble(VirginContentContract.BillBalanceView.TOTAL_AMOUNT_INDEX)));

            // The format string receives three doubles in this order: the card fee, the fee
            // excluding GST and the GST part. The result is rendered as HTML.
            String creditCardWarningText = getString(R.string.creditWarningText,
                    data.getDouble(VirginContentContract.BillBalanceView.CREDITCARD_FEE_AMOUNT_INDEX),
                    data.getDouble(VirginContentContract.BillBalanceView.CREDITCARD_FEE_EXC_GST_AMOUNT_INDEX),
                    data.getDouble(VirginContentContract.BillBalanceView.CREDITCARD_FEE_GST_AMOUNT_INDEX));

            TextView creditCardWarning = (TextView) getView().findViewById(R.id.textViewCreditCardWarning);
            creditCardWarning.setText(Html.fromHtml(creditCardWarningText));

            String directDebitWarningText = getString(R.string.directDebitWarning, getString(R.string.myaccount_url));
            TextView directDebitWarning = (TextView) getView().findViewById(R.id.textViewDirectDebitWarning);
            directDebitWarning.setText(Html.fromHtml(directDebitWarningText));
            // LinkMovementMethod makes the link in the HTML text respond to taps.
            directDebitWarning.setMovementMethod(LinkMovementMethod.getInstance());

            urlValues.put("account", data.getString(VirginContentContract.BillBalanceView.VIRGIN_ACCOUNT_ID_INDEX));
            urlValues.put("amount", data.getString(VirginContentContract.BillBalanceView.TOTAL_AMOUNT_INDEX));
            urlValues.put("sessionId", session);
            urlValues.put("provider", PROVIDER);
            // The web client later compares loaded resources against this URL's host.
            urlValues.put("successUrl", getString(R.string.urlGatewaySuccess));

            WebView webView = (WebView) getView().findViewById(R.id.webViewPaymentGateway);
            webView.loadUrl(buildURL(urlValues));
        }
    }

    private String buildURL(ContentValues urlParams) {
        // Parameters are appended straight after the base URL resource, so that resource must
        // already end where the query string starts.
        StringBuilder url = new StringBuilder(getString(R.string.billGatewayURL));

        try {
            // Each pair becomes key=value& with the value UTF-8 percent-encoded, in the map's
            // iteration order; for example, account 12 and amount 5 give "account=12&amount=5&"
            // before the trailing & is trimmed.
            for (Map.Entry<String, Object> param : urlParams.valueSet()) {
                url.append(param.getKey());
                url.append("=");
                url.append(URLEncoder.encode(param.getValue().toString(), "UTF-8"));
                url.append("&");
            }

            // Remove last & as it is not needed
            url.replace(url.length() - 1, url.length(), "");
        } catch (UnsupportedEncodingException exception) {
            // occurs if the encoding UTF-8 is not supported
        }

        // The trim assumes at least one parameter was appended; onLoadFinished always passes five.
        return url.toString();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    private void onPaymentResult(String base64ResultJson) throws UnsupportedEncodingException {

        // The decoded bytes are read as UTF-8 text; the receipt page later parses this value as
        // JSON.
        String result = new String(Base64.decode(base64ResultJson, Base64.DEFAULT), "UTF-8");

        // The value is stored before pageFinished so that the next wizard page can read it from
        // the shared session.
        getSessionValues().put("paymentResultJSON", result);

        pageFinished();
    }

    private void displayLoadingMessage() {
        getView().findViewById(R.id.textViewLoadingGateway).setVisibility(View.VISIBLE);
    }

    private void hideLoadingMessage() {
        // INVISIBLE keeps the text's space in the layout, unlike GONE.
        getView().findViewById(R.id.textViewLoadingGateway).setVisibility(View.INVISIBLE);
    }

    private void displayErrorMessage(int errorResId) {
        // This writes to the separate error view, and each call replaces the previous message.
        TextView loadingText = (TextView) getView().findViewById(R.id.textViewGatewayError);
        loadingText.setVisibility(View.VISIBLE);
        loadingText.setText(errorResId);
    }
}
