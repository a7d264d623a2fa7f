/*
 * End-to-end Robolectric tests of the shop run against a local ShopServer started on a free port
 * for each test, with the app pointed at it through the system properties gymapp.shop.url and
 * gymapp.shop.order.url. Before that a second server is started and stopped at once, leaving
 * deadUrl, an address where nothing listens, which tests use to make the catalog or the order
 * server unreachable. Network answers are awaited with waitFor, which polls while running the main
 * looper, and the catalog and brand lists are read by asking their adapters for group and child
 * views. Checks cover visible texts, the JSON orders the server recorded and the ShopOrder and
 * pending OrderItem rows left in the database.
 */
package ru.sollenix.gymapplib.shop;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Spinner;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import ru.sollenix.gymapp.TestSupport;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.shop.OrderItem;
import ru.sollenix.gymapplib.db.entity.shop.ShopOrder;
import ru.sollenix.gymapplib.main.StartTrainingActivity;
import ru.sollenix.gymapplib.shop.cart.CartActivity;
import ru.sollenix.gymapplib.shop.cart.CheckoutActivity;
import ru.sollenix.gymapplib.shop.cart.OrderDetailsActivity;
import ru.sollenix.gymapplib.shop.catalog.ShopActivity;
import ru.sollenix.gymapplib.shop.catalog.ShopBrandFragment;
import ru.sollenix.gymapplib.shop.catalog.ShopCatalogFragment;
import ru.sollenix.gymapplib.shop.catalog.ShopDetailsActivity;
import ru.sollenix.gymapplib.shop.catalog.ShopKeeper;
import standin.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shop -- catalog, brands, search, details, cart, checkout, orders -- against the shop stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    private ShopServer server;
    /**
     * Address of a server already stopped, so connections to it fail until something binds that
     * port again, as one test does on purpose.
     */
    private String deadUrl;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server pick a free port; stopping it right away frees that port for
        // deadUrl.
        ShopServer dead = ShopServer.start(0);
        deadUrl = dead.url();
        dead.stop();
        server = ShopServer.start(0);
        // Both the catalog and the order requests go to the live server unless a test repoints one
        // of them at deadUrl.
        System.setProperty("gymapp.shop.url", server.url());
        System.setProperty("gymapp.shop.order.url", server.url());
        // The catalogs are kept in a static field, so without this reset a test could reuse data
        // loaded by an earlier one.
        ShopKeeper.setDefaultShopCatalogs(null); // a new process: nothing loaded yet
        TestSupport.freshDb();
    }

    @After
    public void stopServer() {
        // The properties are process-wide; clearing them keeps later tests from reaching a stopped
        // server.
        server.stop();
        System.clearProperty("gymapp.shop.url");
        System.clearProperty("gymapp.shop.order.url");
    }

    @Test
    public void bannerOpensTheShopWhereTwoItemsAreBoughtAndTheOrderIsListed() {
        // Russian is chosen so the checkout error toast and the order status appear in Russian
        // later; the banner flag and counter make the start screen show the shop banner.
        PreferenceManager.getDefaultSharedPreferences(TestSupport.app()).edit().putString("lang", "ru")
                .putBoolean("should_show_banner", true).putInt("shop_banner_counter", 19).commit();
        StartTrainingActivity start = TestSupport.start(StartTrainingActivity.class);
        View banner = start.findViewById(R.id.shop_banner_layout);
        assertEquals(View.VISIBLE, banner.getVisibility());
        banner.performClick();
        Intent shopIntent = shadowOf(start).getNextStartedActivity();
        assertEquals(ShopActivity.class.getName(), shopIntent.getComponent().getClassName());

        ShopActivity shop = TestSupport.start(ShopActivity.class, shopIntent);
        // Waits for the catalog tab to get its adapter, then reads the brand tab the same way.
        ExpandableListView catalogs = list(shop, ShopCatalogFragment.class);
        assertEquals("[Protein, Gainers, Amino acids]", groups(catalogs).toString());
        ExpandableListView brands = list(shop, ShopBrandFragment.class);
        assertEquals("[Iron Line, Peak Form]", groups(brands).toString());
        assertEquals("[Bulk Up 5 kg, Mass Builder 3 kg]", children(catalogs, 1).toString());
        // Child view index 2 of a row is its add-to-cart control; for an unavailable product it is
        // disabled.
        assertFalse("Bulk Up is not available", childRow(catalogs, 1, 0).getChildAt(2).isEnabled());
        TestSupport.idle(); // the catalog is cached in the database

        // Submitting a query filters the lists asynchronously, so the group count is polled:
        // "vanilla" leaves 2 groups, "casein" 1.
        shop.getSearchView().setQuery("vanilla", true);
        waitFor(() -> catalogs.getExpandableListAdapter().getGroupCount() == 2);
        shop.getSearchView().setQuery("casein", true);
        waitFor(() -> catalogs.getExpandableListAdapter().getGroupCount() == 1);
        assertEquals("[Casein Night 1 kg]", children(catalogs, 0).toString());
        catalogs.expandGroup(0);
        // With group 0 expanded, flat position 0 is the group header and 1 its first child, the
        // casein product.
        catalogs.performItemClick(null, 1, 0);
        ShopDetailsActivity details = TestSupport.start(ShopDetailsActivity.class, shadowOf(shop).getNextStartedActivity());
        List<String> shown = TestSupport.texts(details.findViewById(R.id.viewPager));
        assertTrue(shown.toString(), shown.contains("Casein Night 1 kg") && shown.contains("2500 RUB"));
        Spinner flavor = details.findViewById(R.id.spinner_flavor);
        // Index 1 of the flavor spinner is Banana, the flavor later expected in the cart and in
        // the sent order.
        flavor.setSelection(1);
        assertEquals("Banana", flavor.getSelectedItem());
        details.findViewById(R.id.btn_add_to_cart).performClick();
        // Lets the cart write finish before switching tabs.
        TestSupport.idle();

        ((ViewPager) shop.findViewById(R.id.viewPager)).setCurrentItem(1);
        childRow(brands, 0, 0).getChildAt(2).performClick(); // Mass Builder of Iron Line, its first flavor
        TestSupport.idle();
        // The floating button opens the cart; total 4300 = 2500 for the casein plus 1800 for the
        // gainer.
        shop.findViewById(R.id.fab).performClick();
        CartActivity cart = TestSupport.start(CartActivity.class, shadowOf(shop).getNextStartedActivity());
        List<String> inCart = TestSupport.texts(cart.findViewById(R.id.order_list));
        assertTrue(inCart.toString(), inCart.containsAll(List.of("Casein Night 1 kg", "Mass Builder 3 kg", "Banana", "Chocolate")));
        assertEquals("4300", TestSupport.texts(cart.findViewById(R.id.tv_sum)).get(0));

        cart.findViewById(R.id.btn_checkout).performClick();
        CheckoutActivity checkout = TestSupport.start(CheckoutActivity.class, shadowOf(cart).getNextStartedActivity());
        // An empty name must block sending with a toast; the other fields are already valid.
        fill(checkout, "", "+7 900 123-45-67");
        checkout.findViewById(R.id.btn_checkout).performClick();
        assertEquals("Введите имя", ShadowToast.getTextOfLatestToast());
        fill(checkout, "Anna", "+7 900 123-45-67");
        checkout.findViewById(R.id.btn_checkout).performClick();
        // The checkout screen finishes only after the order was sent, so the server's list is read
        // after this wait.
        waitFor(checkout::isFinishing);
        assertEquals(1, server.orders().size());
        JsonObject order = server.orders().get(0);
        assertEquals("Anna", order.getAsJsonObject("order").get("customer_name").getAsString());
        assertEquals(4300, order.getAsJsonObject("order").get("sum").getAsInt());
        // Two items, the casein with Banana first, matching the order they were added in.
        JsonArray items = order.getAsJsonObject("ordercard").getAsJsonArray("items");
        assertEquals(2, items.size());
        assertEquals("Banana", items.get(0).getAsJsonObject().get("flavor").getAsString());

        // The my-orders menu entry opens CartActivity with its orders page (pager position 1).
        shadowOf(shop).clickMenuItem(R.id.menu_shop_my_orders);
        CartActivity orders = TestSupport.start(CartActivity.class, shadowOf(shop).getNextStartedActivity());
        RecyclerView orderList = (RecyclerView) page(orders, 1).getView();
        List<String> listed = TestSupport.texts(orderList);
        assertTrue(listed.toString(), listed.contains("4300 RUB") && listed.contains("Заказ направлен в магазин"));
        orderList.getChildAt(0).performClick();
        OrderDetailsActivity detailsOfOrder = TestSupport.start(OrderDetailsActivity.class, shadowOf(orders).getNextStartedActivity());
        List<String> ofOrder = TestSupport.texts(detailsOfOrder.getWindow().getDecorView());
        assertTrue(ofOrder.toString(), ofOrder.contains("Casein Night 1 kg") && ofOrder.contains("Banana, 1 x 2500 RUB = 2500 RUB"));
        // A sent order's details hide the checkout button, and the pending cart is empty after
        // sending.
        assertEquals(View.GONE, detailsOfOrder.findViewById(R.id.btn_checkout).getVisibility());
        assertTrue(DBHelper.getInstance(TestSupport.app()).READ.getPendingOrderItems().isEmpty());
    }

    @Test
    public void anOrderThatCouldNotBeSentIsKeptAndResentFromItsDetails() {
        // Leaves one order with status ERROR; its items are no longer pending, so resending has to
        // work from the stored order.
        checkoutWhileTheServerIsDown();
        DBHelper db = DBHelper.getInstance(TestSupport.app());
        ShopOrder order = db.READ.getShopOrders().get(0);
        assertEquals(ShopOrder.ERROR, order.getStatus());
        assertTrue(db.READ.getPendingOrderItems().isEmpty());

        Intent detailsIntent = new Intent().putExtra(OrderDetailsActivity.SHOP_ORDER_ID, order.getId());
        OrderDetailsActivity details = TestSupport.start(OrderDetailsActivity.class, detailsIntent);
        // An order that failed to send offers the checkout button again in its details.
        assertEquals(View.VISIBLE, details.findViewById(R.id.btn_checkout).getVisibility());
        // A second failed attempt must not add a copy of the order; the toast shows the attempt
        // has finished.
        resend(details); // the server is still unreachable: the order stays one order
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        TestSupport.idle();
        assertEquals(1, db.READ.getShopOrders().size());

        // Only the order URL was dead; pointing it back at the live server lets the resend
        // succeed.
        System.setProperty("gymapp.shop.order.url", server.url());
        CheckoutActivity resent = resend(details);
        waitFor(resent::isFinishing);
        TestSupport.idle();
        assertEquals(1, server.orders().size());
        assertEquals("BCAA 2:1:1 200 caps", server.orders().get(0).getAsJsonObject("ordercard")
                .getAsJsonArray("items").get(0).getAsJsonObject().get("name").getAsString());
        List<ShopOrder> orders = db.READ.getShopOrders();
        assertEquals(1, orders.size());
        // The resend updates the existing row to SEND instead of adding a new one.
        assertEquals(ShopOrder.SEND, orders.get(0).getStatus());
    }

    @Test
    public void aCheckoutTriedAgainOnTheSameScreenSendsTheOneOrder() throws Exception {
        CheckoutActivity checkout = checkoutWhileTheServerIsDown();
        DBHelper db = DBHelper.getInstance(TestSupport.app());

        // A server bound to deadUrl's port makes the still-configured dead order URL reachable
        // again without changing any property.
        ShopServer back = ShopServer.start(java.net.URI.create(deadUrl).getPort()); // the server is back
        try {
            // Same checkout screen, tapped again: the stored failed order is sent, not a second
            // one.
            checkout.findViewById(R.id.btn_checkout).performClick();
            waitFor(checkout::isFinishing);
            TestSupport.idle();
            assertEquals(1, back.orders().size());
        } finally {
            back.stop();
        }
        List<ShopOrder> orders = db.READ.getShopOrders();
        assertEquals(1, orders.size());
        assertEquals(ShopOrder.SEND, orders.get(0).getStatus());
    }

    @Test
    public void theCartChangesAnAmountAndRemovesAnItemAndKeepsItsTotal() {
        ShopActivity shop = TestSupport.start(ShopActivity.class);
        ExpandableListView catalogs = list(shop, ShopCatalogFragment.class);
        TestSupport.idle();
        // Child index 2 is the add control of each row; prices 2500 and 1200 give the 3700 total
        // checked below.
        childRow(catalogs, 0, 0).getChildAt(2).performClick(); // Casein Night, 2500
        childRow(catalogs, 2, 0).getChildAt(2).performClick(); // BCAA, 1200
        TestSupport.idle();

        CartActivity cart = TestSupport.start(CartActivity.class);
        RecyclerView rows = cart.findViewById(R.id.order_list);
        assertEquals("3700", TestSupport.texts(cart.findViewById(R.id.tv_sum)).get(0));
        Spinner amount = rows.getChildAt(0).findViewById(R.id.spinner_amount);
        // Index 2 of the first row's amount spinner means amount 3: 3700 + 2 × 2500 = 8700; the
        // 100 ms idle lets the selection callback update the sum.
        amount.setSelection(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("8700", TestSupport.texts(cart.findViewById(R.id.tv_sum)).get(0));
        // Removing the BCAA row: 8700 − 1200 = 7500.
        rows.getChildAt(1).findViewById(R.id.btn_remove).performClick();
        assertEquals("7500", TestSupport.texts(cart.findViewById(R.id.tv_sum)).get(0));

        List<OrderItem> pending = DBHelper.getInstance(TestSupport.app()).READ.getPendingOrderItems();
        assertEquals(1, pending.size());
        assertEquals(3, pending.get(0).getAmount());
        // Only the casein row remains pending, with amount 3 and its default flavor, since none
        // was chosen.
        assertEquals("Cookies", pending.get(0).getChosenFlavor());
    }

    @Test
    public void theCatalogComesFromTheDatabaseWhenTheServerCantBeReached() {
        // The first start loads the catalog from the server and caches it in the database.
        list(TestSupport.start(ShopActivity.class), ShopCatalogFragment.class);
        TestSupport.idle();
        // Clearing the static copy and making the catalog URL unreachable forces the next start to
        // fall back to the database copy.
        ShopKeeper.setDefaultShopCatalogs(null);
        System.setProperty("gymapp.shop.url", deadUrl);

        ShopActivity offline = TestSupport.start(ShopActivity.class);
        ExpandableListView catalogs = list(offline, ShopCatalogFragment.class);
        assertEquals(3, catalogs.getExpandableListAdapter().getGroupCount());
        // The cached catalog still has all three groups and the casein group's two products.
        assertEquals("[Casein Night 1 kg, Whey Gold 900 g]", children(catalogs, 0).toString());
    }

    /** BCAA in the cart and a checkout sent while the order server can't be reached: one order is kept. */
    private CheckoutActivity checkoutWhileTheServerIsDown() {
        ShopActivity shop = TestSupport.start(ShopActivity.class);
        ExpandableListView catalogs = list(shop, ShopCatalogFragment.class);
        TestSupport.idle();
        // Added while the catalog server still answers; only the order URL is made unreachable
        // below.
        childRow(catalogs, 2, 0).getChildAt(2).performClick(); // BCAA, no flavors
        TestSupport.idle();
        System.setProperty("gymapp.shop.order.url", deadUrl);

        CheckoutActivity checkout = TestSupport.start(CheckoutActivity.class);
        fill(checkout, "Anna", "+7 900 123-45-67");
        checkout.findViewById(R.id.btn_checkout).performClick();
        // The failed send still stores the order, so the wait ends once its row exists.
        waitFor(() -> DBHelper.getInstance(TestSupport.app()).READ.getShopOrders().size() == 1);
        return checkout;
    }

    private static CheckoutActivity resend(OrderDetailsActivity details) {
        // Clears the last toast so a wait for a toast sees only the one from this attempt.
        ShadowToast.reset();
        details.findViewById(R.id.btn_checkout).performClick();
        // The order details start a checkout screen, which is tapped without refilling the form.
        CheckoutActivity checkout = TestSupport.start(CheckoutActivity.class, shadowOf(details).getNextStartedActivity());
        checkout.findViewById(R.id.btn_checkout).performClick(); // the form keeps the last contact details
        return checkout;
    }

    private static void fill(CheckoutActivity checkout, String name, String phone) {
        // Fields and values are paired by index; all five are filled so only the name decides
        // validation.
        int[] fields = {R.id.et_name, R.id.et_phone, R.id.et_mail, R.id.et_city, R.id.et_address};
        String[] values = {name, phone, "anna@mail.example", "Rostov", "Primernaya 1"};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) checkout.findViewById(fields[i])).setText(values[i]);
        }
    }

    /**
     * Asks the pager's adapter for the fragment at a position instead of searching the fragment
     * manager.
     */
    private static Fragment page(Activity activity, int position) {
        ViewPager pager = activity.findViewById(R.id.viewPager);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(position);
    }

    /** The expandable list of the catalog or brand tab, once the shop's data has arrived. */
    private static ExpandableListView list(ShopActivity shop, Class<? extends Fragment> tab) {
        // Polls until the tab's fragment exists and its list has an adapter, which happens once
        // the shop's data has been delivered.
        waitFor(() -> {
            for (Fragment fragment : shop.getSupportFragmentManager().getFragments()) {
                if (tab.isInstance(fragment)) {
                    ExpandableListView list = fragment.getView().findViewById(R.id.expandableListView);
                    return list.getExpandableListAdapter() != null;
                }
            }
            return false;
        });
        // Runs delayed UI tasks queued after the data arrived, such as list filling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        for (Fragment fragment : shop.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(fragment)) {
                return fragment.getView().findViewById(R.id.expandableListView);
            }
        }
        // Reached only if the tab fragment vanished after the wait succeeded.
        throw new AssertionError(tab);
    }

    private static List<String> groups(ExpandableListView list) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            // Builds each group view from the adapter with no view to recycle and takes its first
            // text, the group name.
            names.add(TestSupport.texts(adapter.getGroupView(i, false, null, list)).get(0));
        }
        return names;
    }

    private static List<String> children(ExpandableListView list, int group) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getChildrenCount(group); i++) {
            // First text of each child row is the product name.
            names.add(TestSupport.texts(childRow(list, group, i)).get(0));
        }
        return names;
    }

    private static ViewGroup childRow(ExpandableListView list, int group, int child) {
        // A new row view built by the adapter, independent of what is on screen, so it works for
        // collapsed groups too.
        return (ViewGroup) list.getExpandableListAdapter().getChildView(group, child, false, null, list);
    }

    /** Runs the main looper until the condition holds (Retrofit answers on it from its own threads). */
    private static void waitFor(BooleanSupplier condition) {
        // At most 1000 rounds of idling plus 10 ms sleeps, about ten seconds, then fails if the
        // condition still does not hold.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the interruption is not lost; polling continues.
                Thread.currentThread().interrupt();
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
