/*
 * Turns a login error code into a localized title and message and shows them in an alert dialog.
 * show builds both strings from the stored error and context. It returns the tag the dialog was
 * added under, so the caller can find or dismiss it later.
 */
package com.torbezo.virginusagemeter.library;

import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import com.torbezo.virginusagemeter.R;
import com.torbezo.virginusagemeter.fragments.AlertDialogFragment;
import com.torbezo.virginusagemeter.webservice.BaseWebServiceProcessor;

/**
 * LoginErrorDialog
 *
 */
public class LoginErrorFragmentDialog{
    
    /**
     * May be null; both string lookups handle that case before switching on it.
     */
    private BaseWebServiceProcessor.LoginErrorResponse mError;
    private Context mContext;

    public LoginErrorFragmentDialog(Context context, BaseWebServiceProcessor.LoginErrorResponse error) {
        mError = error;
        mContext = context;
    }
    
    public String show(FragmentManager fm){
        // The current time in milliseconds serves as the tag, so dialogs shown at different
        // moments get different tags.
        String fragmentTag = Long.toString(System.currentTimeMillis());
        String title = getTitleMessage();
        String message = getErrorMessage();
        DialogFragment alertDialog = AlertDialogFragment.newInstance(title, message);
        alertDialog.show(fm, fragmentTag);
        return fragmentTag;
    }

    /**
     * Only API_ERROR gets its own title; null and every other value use the general login title.
     */
    private String getTitleMessage() {
        String title;
        if (mError == null){
            title = mContext.getString(R.string.login_error_title);
        }else{
            switch(mError){
            case API_ERROR:
                title = mContext.getString(R.string.login_error_api_title);
                break;
            default:
                title = mContext.getString(R.string.login_error_title);
            }
        }
        return title;
    }

    /**
     * A null error gives the unknown-error text; values not listed fall to the default and give an
     * empty message under the general title.
     */
    private String getErrorMessage() {
        String errorMsg;
        if (mError == null){
            errorMsg = mContext.getString(R.string.unknownError);
        }else{
            switch (mError) {
            case API_ERROR:
                errorMsg = mContext.getString(R.string.login_error_api);
                break;
            case LOGIN_FAILED:
                errorMsg = mContext.getString(R.string.login_error_wrongcredentails);
                break;
            case GENERAL_FAILURE:
                errorMsg = mContext.getString(R.string.login_error_general);
                break;
            case CONNECTION_ERROR:
                errorMsg = mContext.getString(R.string.login_error_connectionerror);
                break;
            case ACCOUNT_LOCKED:
                errorMsg = mContext.getString(R.string.login_error_accountlocked);
                break;
            case INCOMPATIBLE_SERVICE:
                errorMsg = mContext.getString(R.string.login_error_incompatible_service);
                break;
            case REFRESH_OVERRIDE:
                errorMsg = mContext.getString(R.string.refresh_override);
                break;
            default:
                errorMsg = "";
            }
        }
        return errorMsg;
    }
}
