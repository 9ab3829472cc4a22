/*
 * Exercises the branch home page in its list and map forms, plus the branch details and filter
 * screens, under Robolectric against the test server after signIn. The list is measured and laid
 * out by hand so that cards can be read by adapter position. The map fragment's view holds one
 * button per marker, titled with the branch name. Filter choices travel through the "productId"
 * and "stateName" intent extras into a new MainActivity, and failing requests are checked to leave
 * the previous list in place with a toast.
 */
package com.sybenix.gguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.sybenix.gguard.Data.BranchData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BranchTest extends TestSupport {

    private static MainActivity open(String fragment) throws Exception {
        // The "fragment" extra picks the form: "homepage" for the list, "gmap" for the map.
        return open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("fragment", fragment));
    }

    private static MainActivity open(Intent intent) throws Exception {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static Fragment shown(MainActivity main) {
        // content_main is the container into which MainActivity swaps the list and map fragments,
        // so instanceof checks tell which form is showing.
        return main.getSupportFragmentManager().findFragmentById(R.id.content_main);
    }

    private static void showing(final MainActivity main, final int count) throws Exception {
        // The "Showing N branches" label is used as the sign that a load finished with N results.
        waitFor(() -> ("Showing " + count + " branches").equals(text(main, R.id.homepage_filter_display)));
    }

    /** The branch cards, laid out. */
    private static RecyclerView cards(MainActivity main) {
        RecyclerView rv = main.findViewById(R.id.homepage_recyclerView);
        // With no window to size it, EXACTLY specs of 1080 by 5000 force a layout;
        // findViewHolderForAdapterPosition returns null for rows that were not laid out.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 5000);
        return rv;
    }

    private static View card(RecyclerView rv, int position) {
        // Throws if the position has no laid-out holder, so callers lay out the list first through
        // cards.
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String cardText(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    /** The map stand-in's marker buttons: ScrollView > LinearLayout > Button per marker. */
    private static ViewGroup markers(MainActivity main) {
        // The map is a child fragment of the shown fragment, with id R.id.map; the first child of
        // its root is the group holding one button per marker.
        Fragment map = shown(main).getChildFragmentManager().findFragmentById(R.id.map);
        return (ViewGroup) ((ViewGroup) map.getView()).getChildAt(0);
    }

    private static List<String> markerTitles(MainActivity main) {
        List<String> titles = new ArrayList<>();
        ViewGroup list = markers(main);
        // Buttons are TextViews, so each marker's title is read as its text, in marker order.
        for (int i = 0; i < list.getChildCount(); i++) titles.add(((TextView) list.getChildAt(i)).getText().toString());
        return titles;
    }

    @Test
    public void homeListShowsCardsRefreshesAndOpensBranchDetailsWithItsActions() throws Exception {
        signIn();
        MainActivity main = open("homepage");
        showing(main, 4);
        View first = card(cards(main), 0);
        assertEquals("GGuard Shah Alam", cardText(first, R.id.cardview_branch_name));
        assertEquals("Shah Alam, Selangor", cardText(first, R.id.cardview_branch_address));
        // Ratings are shown as whole stars; Shah Alam's seeded reviews give 4.
        assertEquals(4f, ((SimpleRatingBar) first.findViewById(R.id.cardview_branch_rating)).getRating(), 0);
        // George Town has no review yet: shown as 5 stars
        assertEquals(5f, ((SimpleRatingBar) card(cards(main), 2).findViewById(R.id.cardview_branch_rating)).getRating(), 0);

        // A 5-star rating of the past booking at Shah Alam lifts it to 18/4 = 4.5 -> 5; pull to refresh shows it.
        assertTrue(post("submitRating", new JSONObject().put("customerId", "1").put("rate", "5.0")
                .put("branchId", "1").put("bookingId", "1"), token()).getBoolean("status"));
        // The new rating is stored directly through the API, so only a pull-to-refresh can bring
        // it to the card.
        refresh(main.findViewById(R.id.homepage_refreshLayout));
        waitFor(() -> ((SimpleRatingBar) card(cards(main), 0).findViewById(R.id.cardview_branch_rating)).getRating() == 5f);
        // Refreshing replaces the data without changing how many branches are listed.
        showing(main, 4);

        card(cards(main), 0).performClick();
        Branch_Details_Activity details = Robolectric.buildActivity(Branch_Details_Activity.class,
                started(main, Branch_Details_Activity.class)).setup().get();
        assertEquals("GGuard Shah Alam", text(details, R.id.branch_details_branchName));
        assertEquals("Shah Alam, Selangor", text(details, R.id.branch_details_branchAddress));
        assertEquals("Farid Hassan", text(details, R.id.branch_details_managerName));
        assertEquals("4 reviews", text(details, R.id.branch_details_reviewCount));
        ListView products = details.findViewById(R.id.branch_details_productList);
        assertEquals(3, products.getAdapter().getCount());
        // Position 2 is the third product row; the text is read from the adapter's own row view.
        assertEquals("Paint Protection",
                ((TextView) products.getAdapter().getView(2, null, products).findViewById(R.id.expandedListItem2)).getText().toString());
        assertEquals(2, ((ViewPager) details.findViewById(R.id.branch_details_viewpager)).getAdapter().getCount());

        details.findViewById(R.id.branch_details_call).performClick();
        Intent dial = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:03-55110001", dial.getDataString());
        details.findViewById(R.id.branch_details_message).performClick();
        Intent sms = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:03-55110001", sms.getDataString());

        // No map app: directions do nothing. With one: a chooser for the geo intent.
        details.findViewById(R.id.branch_details_direction).performClick();
        assertNull(shadowOf(details).getNextStartedActivity());
        Intent geo = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:3.0733,101.5185?q=GGuard Shah Alam"));
        installMapApp(details, geo);
        details.findViewById(R.id.branch_details_direction).performClick();
        Intent chooser = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the geo intent and carries the title "Navigate with".
        assertEquals("Navigate with", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        assertEquals(geo.getData(), ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData());

        details.findViewById(R.id.branch_details_bookNow).performClick();
        Intent book = started(details, New_Booking_Activity.class);
        // Book Now passes the branch name and id, branchSelection true and pageOnClick "branch" to
        // the new-booking screen.
        assertEquals("branch", book.getStringExtra("pageOnClick"));
        assertEquals("GGuard Shah Alam", book.getStringExtra("branch"));
        assertEquals("1", book.getStringExtra("branchId"));
        assertTrue(book.getBooleanExtra("branchSelection", false));
    }

    @Test
    public void filterChoicesFromTheListReloadItWithTheMatchingBranches() throws Exception {
        signIn();
        MainActivity main = open("homepage");
        showing(main, 4);
        main.findViewById(R.id.homepage_filterButton).performClick();
        Filter_Activity filter = Robolectric.buildActivity(Filter_Activity.class, started(main, Filter_Activity.class)).setup().get();
        ListView products = filter.findViewById(R.id.filter_tosListView);
        ListView states = filter.findViewById(R.id.filter_stateListView);
        assertEquals(3, products.getAdapter().getCount());
        assertEquals(2, states.getAdapter().getCount());

        filter.findViewById(R.id.filter_typeOfService).performClick();
        // Clicking the type-of-service field opens the list; row 2 (Paint Protection) maps to
        // productId "3" in the intent sent back.
        products.performItemClick(null, 2, 2);
        assertEquals("Paint Protection", text(filter, R.id.filter_typeOfService));
        filter.findViewById(R.id.filter_state).performClick();
        // Row 1 of the states is Pulau Pinang; together with Paint Protection it matches a single
        // branch.
        states.performItemClick(null, 1, 1);
        assertEquals("Pulau Pinang", text(filter, R.id.filter_state));
        filter.findViewById(R.id.filter_submitButton).performClick();
        Intent back = started(filter, MainActivity.class);
        assertEquals("homepage", back.getStringExtra("fragment"));
        assertEquals("3", back.getStringExtra("productId"));
        assertEquals("Pulau Pinang", back.getStringExtra("stateName"));

        // The new MainActivity reads the filter from the back intent's extras and loads only the
        // matching branches.
        MainActivity filtered = open(back);
        showing(filtered, 1);
        assertEquals("GGuard George Town", cardText(card(cards(filtered), 0), R.id.cardview_branch_name));
    }

    @Test
    public void mapMenuShowsOneMarkerPerBranchFiltersAndOpensDetailsAndListMenuSwapsBack() throws Exception {
        signIn();
        MainActivity main = open("homepage");
        showing(main, 4);
        shadowOf(main).clickMenuItem(R.id.homepage_maps);
        // The menu item swaps in the map fragment; waiting for 4 markers means it loaded the same
        // branches as the list.
        waitFor(() -> shown(main) instanceof Homepage_GMap_Fragment && markers(main).getChildCount() == 4);
        assertEquals("[GGuard Shah Alam, GGuard Petaling Jaya, GGuard George Town, GGuard Bayan Lepas]", markerTitles(main).toString());

        // Marker order follows the list order, so index 1 is Petaling Jaya; its click puts the
        // BranchData in the "branch" extra.
        markers(main).getChildAt(1).performClick();
        BranchData branch = started(main, Branch_Details_Activity.class).getParcelableExtra("branch");
        assertEquals("GGuard Petaling Jaya", branch.getBranchName());

        // The map's own filter button: the state alone, then back on the map
        shown(main).getView().findViewById(R.id.homepage_gmap_filterButton).performClick();
        Filter_Activity filter = Robolectric.buildActivity(Filter_Activity.class, started(main, Filter_Activity.class)).setup().get();
        ((ListView) filter.findViewById(R.id.filter_stateListView)).performItemClick(null, 0, 0);
        filter.findViewById(R.id.filter_submitButton).performClick();
        Intent back = started(filter, MainActivity.class);
        // Filtering from the map sends the user back to the map ("gmap"), not to the list.
        assertEquals("gmap", back.getStringExtra("fragment"));
        MainActivity filtered = open(back);
        waitFor(() -> markers(filtered).getChildCount() == 2);
        assertEquals("[GGuard Shah Alam, GGuard Petaling Jaya]", markerTitles(filtered).toString());

        // The menu click acts on the first, unfiltered MainActivity, so the list shows all four
        // branches again.
        shadowOf(main).clickMenuItem(R.id.homepage_list);
        waitFor(() -> shown(main) instanceof HomePage_Fragment);
        showing(main, 4);
    }

    @Test
    public void noMatchingBranchShowsTheServerMessageAnEmptyListAndAnEmptyMap() throws Exception {
        signIn();
        // Every product/state pair of the seed has a branch: a state without one gets "No branch found."
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("fragment", "homepage").putExtra("productId", "").putExtra("stateName", "Johor");
        MainActivity main = open(intent);
        // The server's own "No branch found." text is shown as a toast and the list count drops to
        // 0.
        waitFor(() -> "No branch found.".equals(ShadowToast.getTextOfLatestToast()));
        showing(main, 0);

        // The map still gets the filter choices and shows no marker
        MainActivity map = open(new Intent(intent).putExtra("fragment", "gmap"));
        // The map still loads the two filter states even when no branch matches, and places no
        // marker.
        waitFor(() -> ((Homepage_GMap_Fragment) shown(map)).stateDataList.size() == 2);
        assertEquals(0, markers(map).getChildCount());
    }

    @Test
    public void aCardWithoutPhotoShowsThePlaceholderAndAFailedRefreshKeepsTheListWithAMessage() throws Exception {
        signIn();
        MainActivity main = open("homepage");
        showing(main, 4);
        // Waits for Glide to set a bitmap drawable on card 0, i.e. its photo has loaded, before
        // the card is rebound.
        waitFor(() -> ((ImageView) card(cards(main), 0).findViewById(R.id.cardview_branch_background)).getDrawable()
                instanceof com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable);
        // The card that showed Shah Alam's photo, bound to a branch without photos
        HomePage_Fragment home = (HomePage_Fragment) shown(main);
        // Clearing the photos of the first branch in the fragment's list and notifying the adapter
        // rebinds card 0 without a photo, so it must fall back to the placeholder resource.
        home.branchDataList.get(0).setImageList(new ArrayList<>());
        home.adapter.notifyDataSetChanged();
        ImageView image = card(cards(main), 0).findViewById(R.id.cardview_branch_background);
        assertEquals(R.drawable.image_placeholder, shadowOf(image.getDrawable()).getCreatedFromResId());

        server.stop();
        // With the server stopped the refresh fails with a timeout toast, and the four branches
        // already loaded stay shown.
        refresh(main.findViewById(R.id.homepage_refreshLayout));
        waitFor(() -> "Connection timeout".equals(ShadowToast.getTextOfLatestToast()));
        showing(main, 4);
    }

    @Test
    public void homeListAndMapLeftBeforeTheirRequestRunsDoNotCrash() throws Exception {
        signIn();
        // Both home forms are checked: the list and the map.
        leaveBeforeTheRequestRuns("homepage");
        leaveBeforeTheRequestRuns("gmap");
    }
}
