package com.torbezo.virginusagemeter;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void launcherStartsLogin() {
        VirginLauncherActivity a = Robolectric.buildActivity(VirginLauncherActivity.class).setup().get();
        Intent next = Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
    }
}
