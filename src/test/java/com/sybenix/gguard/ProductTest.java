/*
 * Checks the product list, a product's package list and the package details screen. The main focus
 * is how one, two or three price tiers fill the M, L and XL columns, and how normal prices are
 * struck through or hidden. packagesOf signs in, opens the products screen, lays out the card list
 * by hand, taps one card and builds the Subproduct_Activity it starts. details then checks a
 * single package row and builds its details screen. The two-tier case builds PackageData itself
 * and passes it in the "packageDetail" extra, with no server call. The last tests cover empty,
 * failed and unreachable product answers, and leaving before the request runs.
 */
package com.sybenix.gguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.sybenix.gguard.Data.PackageData;
import com.sybenix.gguard.Data.PriceDetailData;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProductTest extends TestSupport {

    private static TextView view(Activity a, int id) {
        return (TextView) a.findViewById(id);
    }

    private static String text(Activity a, int id) {
        return view(a, id).getText().toString();
    }

    private static boolean struck(Activity a, int id) {
        // True when the strike-through bit is set in the paint flags, as it is for normal prices
        // shown beside a promo price.
        return (view(a, id).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0;
    }

    /** Opens the products page, picks a product card, returns its packages screen. */
    private Subproduct_Activity packagesOf(int product) throws Exception {
        signIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("fragment", "product");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        RecyclerView cards = main.findViewById(R.id.product_listview);
        waitFor(() -> cards.getAdapter().getItemCount() == 3);
        // Nothing gives the list a size here, so it is measured exactly at 1080×5000 and laid out.
        // That lets findViewHolderForAdapterPosition find the holder for any of the three cards.
        cards.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        cards.layout(0, 0, 1080, 5000);
        View card = cards.findViewHolderForAdapterPosition(product).itemView;
        // The name is read before the click so it can be matched against both the "name" extra and
        // the packages screen title.
        String name = ((TextView) card.findViewById(R.id.cardview_product_name)).getText().toString();
        card.performClick();
        Intent opened = started(main, Subproduct_Activity.class);
        assertEquals(name, opened.getStringExtra("name"));
        Subproduct_Activity packages = Robolectric.buildActivity(Subproduct_Activity.class, opened).setup().get();
        assertEquals(name, text(packages, R.id.subproduct_title));
        return packages;
    }

    /** The package row's name and price, then a click on it opens its details. */
    private static Subproduct_Details_Activity details(Subproduct_Activity packages, int row, String name, String price) {
        ListView list = packages.findViewById(R.id.subproduct_listView);
        // getView with no recycled view inflates the row on its own, whatever the ListView has
        // laid out.
        View view = list.getAdapter().getView(row, null, list);
        assertEquals(name, ((TextView) view.findViewById(R.id.cardview_subproduct_name)).getText().toString());
        assertEquals(price, ((TextView) view.findViewById(R.id.cardview_subproduct_price)).getText().toString());
        view.performClick();
        return Robolectric.buildActivity(Subproduct_Details_Activity.class, started(packages, Subproduct_Details_Activity.class)).setup().get();
    }

    @Test
    public void productPackagePricesAndDetailsWithThreeTiersThenBookNow() throws Exception {
        Subproduct_Activity packages = packagesOf(1);
        assertEquals(2, ((ListView) packages.findViewById(R.id.subproduct_listView)).getAdapter().getCount());
        // The row's price, RM 150.00, equals the lowest promo tier shown on the details screen.
        Subproduct_Details_Activity d = details(packages, 0, "Interior Deep Clean", "RM 150.00");

        assertEquals("Interior Deep Clean", text(d, R.id.subproduct_details_name));
        assertEquals("M L XL", text(d, R.id.subproduct_details_Msize) + " " + text(d, R.id.subproduct_details_Lsize)
                + " " + text(d, R.id.subproduct_details_XLsize));
        assertEquals("RM 180.00 RM 200.00 RM 230.00", text(d, R.id.subproduct_details_Mprice) + " "
                + text(d, R.id.subproduct_details_Lprice) + " " + text(d, R.id.subproduct_details_XLprice));
        // Each normal price has a promo price beside it, so all three are struck through.
        assertTrue(struck(d, R.id.subproduct_details_Mprice) && struck(d, R.id.subproduct_details_Lprice)
                && struck(d, R.id.subproduct_details_XLprice));
        assertEquals("RM 150.00 RM 170.00 RM 200.00", text(d, R.id.subproduct_details_Mpromoprice) + " "
                + text(d, R.id.subproduct_details_Lpromoprice) + " " + text(d, R.id.subproduct_details_XLpromoprice));
        assertTrue(text(d, R.id.subproduct_details_content).startsWith("Seats, carpets and roof lining shampooed.\nDashboard and trims dressed."));
        assertEquals(1, ((ViewPager) d.findViewById(R.id.subproduct_details_viewpager)).getAdapter().getCount());

        // Book now passes "product" as the caller, along with the package name and its id as a
        // string.
        d.findViewById(R.id.subproduct_details_bookNow).performClick();
        Intent book = started(d, New_Booking_Activity.class);
        assertEquals("product", book.getStringExtra("pageOnClick"));
        assertEquals("Interior Deep Clean", book.getStringExtra("product"));
        assertEquals("3", book.getStringExtra("packageId"));
    }

    @Test
    public void oneTierPackageUsesTheMiddleColumnAndAZeroNormalPriceIsHidden() throws Exception {
        Subproduct_Activity packages = packagesOf(1);
        Subproduct_Details_Activity d = details(packages, 1, "Odour Removal", "RM 60.00");
        // With a single tier, the M and XL columns are INVISIBLE rather than GONE, so they keep
        // their space and the tier sits in the middle column labelled ALL.
        assertEquals(View.INVISIBLE, d.findViewById(R.id.subproduct_details_MLayout).getVisibility());
        assertEquals(View.INVISIBLE, d.findViewById(R.id.subproduct_details_XLLayout).getVisibility());
        assertEquals("ALL", text(d, R.id.subproduct_details_Lsize));
        // A normal price of zero is GONE instead of struck, leaving only the promo price.
        assertEquals(View.GONE, d.findViewById(R.id.subproduct_details_Lprice).getVisibility());
        assertEquals("RM 60.00", text(d, R.id.subproduct_details_Lpromoprice));
    }

    private static PriceDetailData tier(String size, String normal, String promo) {
        PriceDetailData tier = new PriceDetailData();
        tier.setSize(size);
        tier.setPriceNormal(normal);
        tier.setPricePromo(promo);
        return tier;
    }

    @Test
    public void twoTierPackageUsesTheMAndLColumnsAndHidesXL() {
        PackageData p = new PackageData();
        p.setPackageName("Headlight Restore");
        p.setPackageDescription("Lenses sanded and sealed.");
        p.setImageList(new ArrayList<>());
        // M's normal price is "0.00" and L's is not, so only L should show a normal price.
        p.setPriceDetailDataList(Arrays.asList(tier("M", "0.00", "40.00"), tier("L", "60.00", "50.00")));
        Subproduct_Details_Activity d = Robolectric.buildActivity(Subproduct_Details_Activity.class,
                new Intent().putExtra("packageDetail", p)).setup().get();
        // The expected string reads M's size and promo only, then L's size, normal and promo; XL's
        // layout is checked separately.
        assertEquals("M RM 40.00 L RM 60.00 RM 50.00", text(d, R.id.subproduct_details_Msize) + " " + text(d, R.id.subproduct_details_Mpromoprice)
                + " " + text(d, R.id.subproduct_details_Lsize) + " " + text(d, R.id.subproduct_details_Lprice) + " " + text(d, R.id.subproduct_details_Lpromoprice));
        assertEquals(View.INVISIBLE, d.findViewById(R.id.subproduct_details_XLLayout).getVisibility());
    }

    @Test
    public void anAnswerWithoutProductsEmptiesTheListAndAFailedOneShowsTheTimeoutMessage() throws Exception {
        signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("fragment", "product")).setup().get();
        RecyclerView cards = main.findViewById(R.id.product_listview);
        // Waits until every visible card has its picture, so a later image load cannot lay the
        // list out again while the children are being counted.
        waitFor(() -> cards.getChildCount() > 0 && pictured(cards));
        // status is true but there is no data field; the refresh that follows must empty the list.
        serve("product", 200, request -> new JSONObject().put("status", true).put("message", "Products found."));
        refresh(main.findViewById(R.id.product_refreshLayout));
        waitFor(() -> cards.getChildCount() == 0);

        // HttpServer refuses a second context on the same path, so the handler installed above is
        // removed before a new one is registered.
        server.httpServer().removeContext("/api/product");
        serve("product", 500, request -> new JSONObject().put("status", false).put("message", "Server error"));
        refresh(main.findViewById(R.id.product_refreshLayout));
        waitFor(() -> "Connection timeout".equals(ShadowToast.getTextOfLatestToast()));
        // With the server stopped the request cannot connect, and the app shows a toast for that
        // too. That makes two toasts in total, counting the one from the 500 answer.
        server.stop();
        refresh(main.findViewById(R.id.product_refreshLayout));
        waitFor(() -> ShadowToast.shownToastCount() == 2);
    }

    /** Whether every card shown has its picture: no image load that comes later lays the list out again. */
    private static boolean pictured(RecyclerView cards) {
        // Any card whose image is not yet a loaded Glide bitmap, such as one still empty or
        // showing a placeholder, makes this return false.
        for (int i = 0; i < cards.getChildCount(); i++) {
            if (!(((ImageView) cards.getChildAt(i).findViewById(R.id.cardview_product_image)).getDrawable() instanceof GlideBitmapDrawable)) return false;
        }
        return true;
    }

    @Test
    public void productsLeftBeforeTheirRequestRunsDoNotCrash() throws Exception {
        signIn();
        leaveBeforeTheRequestRuns("product");
    }
}
