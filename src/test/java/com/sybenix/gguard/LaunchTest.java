/*
 * Checks where the splash screen sends the user in each start state: onboarding on first launch,
 * the menu on a later launch without a token, and MainActivity showing HomePage_Fragment once
 * signIn has saved a token. launch builds the splash, advances the main looper by 800 ms so that
 * its delayed start can run, and returns the intent it started.
 */
package com.sybenix.gguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.sybenix.gguard.Utilities.UserSharedPreferences;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends TestSupport {

    private Intent launch() {
        Splash_Screen_Activity splash = Robolectric.buildActivity(Splash_Screen_Activity.class).setup().get();
        // The tests rely on the splash starting its next screen within these 800 ms; a shorter
        // advance would leave no intent to read.
        ShadowLooper.idleMainLooper(800, TimeUnit.MILLISECONDS);
        return org.robolectric.Shadows.shadowOf(splash).getNextStartedActivity();
    }

    private UserSharedPreferences prefs() {
        return UserSharedPreferences.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void firstLaunchShowsOnboardingWhoseButtonSavesTheFlagAndOpensTheMenu() {
        assertEquals(Get_Started_Activity.class.getName(), launch().getComponent().getClassName());

        Get_Started_Activity onboarding = Robolectric.buildActivity(Get_Started_Activity.class).setup().get();
        onboarding.findViewById(R.id.get_started_button).performClick();
        // The button clears the first-launch flag before opening the menu, so the next launch goes
        // straight to the menu.
        assertFalse(prefs().firstTimeLaunch());
        started(onboarding, Menu_Activity.class);
        assertTrue(onboarding.isFinishing());
    }

    @Test
    public void laterLaunchOpensTheMenuWhoseButtonOpensRegistration() {
        // Clearing the flag without saving a token is the later-launch state that leads to the
        // menu instead of MainActivity.
        prefs().setFirstTime(false);
        assertEquals(Menu_Activity.class.getName(), launch().getComponent().getClassName());

        Menu_Activity menu = Robolectric.buildActivity(Menu_Activity.class).setup().get();
        menu.findViewById(R.id.menu_register).performClick();
        started(menu, Register_Activity.class);
    }

    @Test
    public void savedTokenOpensMainActivityOnTheHomePage() throws Exception {
        signIn();
        Intent intent = launch();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.content_main);
        assertTrue(shown instanceof HomePage_Fragment);
        assertEquals("Home", ((TextView) main.findViewById(R.id.toolbar_title)).getText().toString());
    }
}
