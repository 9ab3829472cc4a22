/*
 * Drives MainActivity under Robolectric to check two things: each screen name passed in the
 * "fragment" extra puts the expected fragment and toolbar title on screen, and so does each
 * navigation drawer item. The logout test signs in through the shared test helpers and logs out
 * from the drawer. It then checks that the stored session fields are blanked, that the server
 * refuses the old token, and that a fresh splash launch leads to the menu. main builds a fully
 * set-up activity, and shows drains the main looper before inspecting it, because fragment
 * transactions land as posted tasks.
 */
package com.sybenix.gguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.sybenix.gguard.Utilities.UserSharedPreferences;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest extends TestSupport {

    /**
     * Runs the activity through create, start and resume with the screen name in the "fragment"
     * extra, which is what picks its first screen.
     */
    private static MainActivity main(String fragment) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("fragment", fragment);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static void shows(MainActivity main, Class<? extends Fragment> screen, String title) {
        // Fragment commits run as queued main-thread tasks, so idling first lets any pending
        // transaction land before the container is queried.
        ShadowLooper.idleMainLooper();
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.content_main);
        // isInstance is false for null, so an empty container fails too, and the message names
        // whatever was found instead.
        assertTrue(screen.getSimpleName() + " expected, got " + shown, screen.isInstance(shown));
        assertEquals(title, ((TextView) main.findViewById(R.id.toolbar_title)).getText().toString());
    }

    @Test
    public void logoutEndsTheSessionAndLaterLaunchesOpenTheMenu() throws Exception {
        UserSharedPreferences prefs = UserSharedPreferences.getInstance(RuntimeEnvironment.getApplication());
        // The first-time flag is cleared up front because the splash check at the end expects
        // Menu_Activity under this setting.
        prefs.setFirstTime(false);
        signIn();
        // Kept so that, after logout, a profile request can be replayed with it to show the server
        // no longer accepts it.
        String oldToken = token();
        MainActivity main = main("homepage");
        assertEquals("Aina Rahman", ((TextView) main.findViewById(R.id.nav_profileName)).getText().toString());

        main.findViewById(R.id.nav_logout).performClick();
        // Logout finishes asynchronously, so the test polls until the activity has recorded a
        // started intent instead of checking right after the click.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent menu = started(main, Menu_Activity.class);
        // Exact equality: the menu must open in a new task that clears the signed-in one, and any
        // extra flag would also fail this check.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, menu.getFlags());
        assertEquals("", prefs.getData("gguardToken"));
        assertEquals("", prefs.getData("customerId"));
        assertEquals("", prefs.getData("fullName"));
        assertEquals(StandInServer.UNAUTHORIZED,
                post("profile", new JSONObject().put("customerId", "1"), oldToken).getString("message"));

        Splash_Screen_Activity splash = Robolectric.buildActivity(Splash_Screen_Activity.class).setup().get();
        // Advances the looper clock by 800 ms so that anything the splash screen posts within that
        // delay runs inside the test.
        ShadowLooper.idleMainLooper(800, TimeUnit.MILLISECONDS);
        started(splash, Menu_Activity.class);
    }

    @Test
    public void drawerItemsAndFragmentExtrasOpenTheirScreens() throws Exception {
        signIn();
        // Each row holds a drawer item id, the "fragment" extra value, the expected fragment class
        // and the toolbar title. The gmap row has no drawer item and is only reached through the
        // extra. Note that "gallery" maps to Newsfeed_Fragment and "newsfeed" maps to
        // Promotion_Fragment.
        Object[][] screens = {
                {R.id.nav_home, "homepage", HomePage_Fragment.class, "Home"},
                {R.id.nav_gallery, "gallery", Newsfeed_Fragment.class, "Newsfeed"},
                {R.id.nav_booking, "booking", Booking_Fragment.class, "Booking"},
                {R.id.nav_profile, "profile", Profile_Fragment.class, "Profile"},
                {R.id.nav_status, "status", Status_Fragment.class, "Status"},
                {R.id.nav_newsfeed, "newsfeed", Promotion_Fragment.class, "Promotion"},
                {R.id.nav_product, "product", Product_Fragment.class, "Product"},
                {R.id.nav_reward, "reward", Reward_Fragment.class, "Reward"},
                {null, "gmap", Homepage_GMap_Fragment.class, "Home"}};
        // A single activity, started on the map screen, is reused for every drawer click, so each
        // item is opened from whatever screen the previous row left showing.
        MainActivity drawer = main("gmap");
        NavigationView nav = drawer.findViewById(R.id.nav_view_header);
        for (Object[] s : screens) {
            @SuppressWarnings("unchecked") Class<? extends Fragment> screen = (Class<? extends Fragment>) s[2];
            // Each row is first checked on a freshly built activity launched with just the extra.
            shows(main((String) s[1]), screen, (String) s[3]);
            if (s[0] != null) {
                // performIdentifierAction runs the drawer's item-selected handling as a tap would;
                // the flags argument is 0.
                nav.getMenu().performIdentifierAction((Integer) s[0], 0);
                shows(drawer, screen, (String) s[3]);
            }
        }
    }
}
