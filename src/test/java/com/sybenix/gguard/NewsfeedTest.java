/*
 * Checks the newsfeed ("gallery"), promotion ("newsfeed") and reward screens that MainActivity
 * hosts, against the test server. Covered are list contents, opening a card into its details and
 * sharing it, paging by scrolling to the end and refreshing, an error answer, and leaving the
 * screen before its request runs. openFirst waits for a three-card list, taps the first card and
 * builds the details activity that tap started. checkDetails then verifies title, text, image
 * pager count and the share chooser. pageThrough replaces the server's handler with one that
 * serves 11 generated posts in pages of 10.
 */
package com.sybenix.gguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;


import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class NewsfeedTest extends TestSupport {

    /**
     * The intent carries only the screen name, which MainActivity reads to choose its first
     * fragment.
     */
    static MainActivity main(String fragment) {
        return Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("fragment", fragment)).setup().get();
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Waits for the list, taps its first card and opens the details screen it starts. */
    private static Newsfeed_Details_Activity openFirst(MainActivity main, int listId, Class<? extends Newsfeed_Details_Activity> details,
                                                       int titleId, String title) throws Exception {
        final RecyclerView list = main.findViewById(listId);
        // Waiting for children as well as the item count means getChildAt(0) below returns a card
        // that has been laid out.
        waitFor(() -> list.getAdapter().getItemCount() == 3 && list.getChildCount() > 0);
        assertEquals(title, ((TextView) list.getChildAt(0).findViewById(titleId)).getText().toString());
        list.getChildAt(0).performClick();
        // Promotion_Details_Activity is accepted as a subclass of Newsfeed_Details_Activity, so
        // one helper and one set of checks serve both screens.
        return Robolectric.buildActivity(details, started(main, details)).setup().get();
    }

    private static void checkDetails(Newsfeed_Details_Activity d, String title, String text, int images) {
        assertEquals(title, text(d, R.id.gallery_details_title));
        // The content and the shared text are both trimmed, so surrounding whitespace does not
        // affect the comparison.
        assertEquals(text, text(d, R.id.gallery_details_content).trim());
        assertEquals(images, ((ViewPager) d.findViewById(R.id.gallery_details_viewpager)).getAdapter().getCount());
        d.findViewById(R.id.gallery_details_share).performClick();
        // Share must start a chooser wrapping an ACTION_SEND intent whose title and text match
        // what the details screen shows.
        Intent chooser = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(title, send.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals(text, send.getStringExtra(Intent.EXTRA_TEXT).trim());
    }

    @Test
    public void newsfeedListOpensDetailsThatShare() throws Exception {
        signIn();
        MainActivity main = main("gallery");
        Newsfeed_Details_Activity d = openFirst(main, R.id.gallery_recyclerView, Newsfeed_Details_Activity.class,
                R.id.cardview_gallery_title, "Community car wash day");
        checkDetails(d, "Community car wash day", "Proceeds went to the local food bank.", 2);
    }

    @Test
    public void promotionListOpensDetailsThatShare() throws Exception {
        signIn();
        MainActivity main = main("newsfeed");
        Newsfeed_Details_Activity d = openFirst(main, R.id.newsfeed_recyclerView, Promotion_Details_Activity.class,
                R.id.cardview_newsfeed_title, "G-Points double week");
        checkDetails(d, "G-Points double week", "Earn double G-Points on every paid booking this week.", 1);
    }

    @Test
    public void rewardsListTheCustomersRewards() throws Exception {
        signIn();
        MainActivity main = main("reward");
        final ListView list = main.findViewById(R.id.reward_listView);
        // The customer has exactly one reward, shown in the row's second text field.
        waitFor(() -> list.getChildCount() == 1);
        TextView row = list.getChildAt(0).findViewById(R.id.expandedListItem2);
        assertEquals("Birthday treat: RM 5.00 off any package", row.getText().toString());
    }

    @Test
    public void noRewardsLeftShowsTheServersMessage() throws Exception {
        signIn();
        // A Unix time in seconds, 24 hours from now, sent as the string that bookingDate takes
        // here.
        long tomorrow = new java.util.Date().getTime() / 1000 + 24 * 3600;
        // A booking that uses reward 1 consumes it, after which the reward screen gets the
        // server's empty answer.
        post("doBooking", new JSONObject().put("customerId", "1").put("packageId", "1").put("branchId", "1")
                .put("carDetailId", "1").put("rewardId", "1").put("bookingDate", String.valueOf(tomorrow)), token());
        MainActivity main = main("reward");
        waitFor(() -> "You have no rewards yet.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((ListView) main.findViewById(R.id.reward_listView)).getAdapter().getCount());
    }

    /** 11 posts, 10 a page as the server pages them: the end of page 1 brings page 2, a refresh page 1 again. */
    private void pageThrough(String service, int listId, int refreshId) throws Exception {
        serve(service, 200, request -> {
            JSONArray data = new JSONArray();
            // Page n covers indices (n−1)×10 up to but excluding min(11, n×10). Page 1 gives 0 to
            // 9, page 2 gives only 10, and page 3 gives nothing. Field names take the service name
            // as a prefix, such as galleryId.
            for (int i = (request.getInt("pageNumber") - 1) * 10; i < Math.min(11, request.getInt("pageNumber") * 10); i++) {
                data.put(new JSONObject().put(service + "Id", "" + i).put(service + "Title", "Post " + i).put(service + "Description", "")
                        .put(service + "Status", "1").put(service + "AddedDate", "0").put("imageList", new JSONArray()));
            }
            // status turns false once a page comes back empty; totalRecord is 11 for every page.
            return new JSONObject().put("status", data.length() > 0).put("message", "").put("totalRecord", 11).put("data", data);
        });
        MainActivity main = main(service);
        RecyclerView list = main.findViewById(listId);
        // Also waits until layout is not frozen, so the scroll below is not dropped.
        waitFor(() -> list.getAdapter().getItemCount() == 10 && !list.isLayoutFrozen());
        // Scrolling far past the content reaches the last card, which triggers the page-2 load and
        // brings the count to 11.
        list.scrollBy(0, 100000);
        waitFor(() -> list.getAdapter().getItemCount() == 11);
        // A refresh loads page 1 again and replaces the list, so the count drops back to 10.
        refresh(main.findViewById(refreshId));
        waitFor(() -> list.getAdapter().getItemCount() == 10);
    }

    @Test
    public void newsfeedAndPromotionsLoadTheNextPageAtTheEndOfTheList() throws Exception {
        signIn();
        pageThrough("gallery", R.id.gallery_recyclerView, R.id.gallery_swipeRefreshLayout);
        pageThrough("newsfeed", R.id.newsfeed_recyclerView, R.id.newsfeed_swipeRefreshLayout);
    }

    @Test
    public void aNewsfeedAnswerWithAnErrorCodeShowsTheTimeoutMessage() throws Exception {
        signIn();
        // A 500 answer is shown as the timeout message, even though its body carries a message of
        // its own.
        serve("gallery", 500, request -> new JSONObject().put("status", false).put("message", "Server error"));
        main("gallery");
        waitFor(() -> "Connection timeout".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void newsAndPromotionsLeftBeforeTheirRequestRunsDoNotCrash() throws Exception {
        signIn();
        leaveBeforeTheRequestRuns("gallery");
        leaveBeforeTheRequestRuns("newsfeed");
    }
}
