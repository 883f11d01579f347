package com.torbezo.virginusagemeter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command: runs the app from its launcher against the stand-in server, following each
 * activity it starts, and prints the screen showing and the texts on it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void start() throws Exception {
        Activity screen = Robolectric.buildActivity(VirginLauncherActivity.class).setup().get();
        // Building an activity with setup() can start another one; the loop follows them until one
        // starts nothing more.
        for (Intent next; (next = shadowOf(screen).getNextStartedActivity()) != null; ) {
            // asSubclass throws ClassCastException if the started component is not an Activity.
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
            // An always-true condition idles the main looper once, so work the new screen posted
            // runs before its started intents are read.
            StandIn.waitFor(() -> true);
        }
        System.out.println("Showing " + screen.getClass().getSimpleName() + ":");
        print(screen.getWindow().getDecorView());
        // A fresh start always ends on the login screen.
        org.junit.Assert.assertTrue(screen instanceof LoginActivity);
    }

    /**
     * Prints non-empty texts depth first; a view that is not VISIBLE is skipped with all its
     * children.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A TextView with empty text prints nothing and has no children to walk.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
