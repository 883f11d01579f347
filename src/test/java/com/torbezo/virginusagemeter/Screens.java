package com.torbezo.virginusagemeter;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;

/** Drives the app's screens as a user would. */
public class Screens {

    public static <T extends Activity> T show(Class<T> type, Intent intent) {
        // setup() runs the activity up to resumed; visible() attaches its window so views count as
        // shown.
        return Robolectric.buildActivity(type, intent).setup().visible().get();
    }

    /** Shows the activity that the given one started last. */
    public static Activity next(Activity from) throws Exception {
        // Taking the intent consumes it, so a second next() on the same activity fails unless it
        // started another one.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity was started", intent);
        // Only intents with an explicit component can be followed.
        return show(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    /** Logs in on a new login screen and returns it once the login has finished or failed. */
    public static LoginActivity login(String number, String pin, boolean rememberMe) throws Exception {
        final LoginActivity login = show(LoginActivity.class, null);
        ((EditText) login.findViewById(R.id.editTextServiceNumber)).setText(number);
        ((EditText) login.findViewById(R.id.editTextPin)).setText(pin);
        ((android.widget.CheckBox) login.findViewById(R.id.checkBoxLoginRememberMe)).setChecked(rememberMe);
        login.findViewById(R.id.buttonLogin).performClick();
        StandIn.waitFor(() -> login.isFinishing() || login.getSupportFragmentManager().findFragmentByTag("login_progress") == null);
        return login;
    }

    /** Every visible text on the screen, one a line. */
    public static String texts(Activity activity) {
        StringBuilder texts = new StringBuilder();
        collect(activity.getWindow().getDecorView(), texts);
        return texts.toString();
    }

    private static void collect(View view, StringBuilder texts) {
        // A hidden or gone view is skipped along with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // TextView subclasses such as buttons and edit texts count as text.
        if (view instanceof TextView) {
            texts.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The visible view that shows exactly this text, or null. */
    public static TextView withText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Whole-text match, not a substring, compared as plain characters.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        // Depth first; the first match in child order wins.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Waits until the screen shows the text. */
    public static void waitForText(final Activity activity, final String text) throws Exception {
        // Matches a substring of the joined texts, so part of one view's text is enough.
        StandIn.waitFor(() -> texts(activity).contains(text));
    }
}
