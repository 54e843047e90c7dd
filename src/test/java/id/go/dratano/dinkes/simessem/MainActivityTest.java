package id.go.dratano.dinkes.simessem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import stubs.SimessemServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final String SITE = "http://203.0.113.10/simessem/index.php/";
    private static final int[] WEB_VIEWS = {R.id.webView, R.id.webViewBumil, R.id.webViewBulin, R.id.webViewBufas,
            R.id.webViewPasca, R.id.webViewBuled, R.id.webViewChat, R.id.webViewLogin};
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    private static HttpServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = SimessemServer.start(18089);
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    /** Calls the server's stand-in as a browser would, the way the app's users leave messages. */
    private static void callServer(String method, String page) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:18089/simessem/index.php/" + page).openConnection();
        conn.setRequestMethod(method);
        if (method.equals("POST")) {
            conn.setDoOutput(true);
            try (OutputStream out = conn.getOutputStream()) {
                out.write("pesan=Halo".getBytes());
            }
        }
        assertEquals(200, conn.getResponseCode());
        conn.getInputStream().readAllBytes();
    }

    /** Lets the clock run, then waits for the notification request under way and shows its answer. */
    private static void idle(int seconds) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        MainActivity.notifExecutor.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertShownAlone(MainActivity activity, int shown) {
        for (int id : WEB_VIEWS) {
            assertEquals(id == shown ? View.VISIBLE : View.INVISIBLE, activity.findViewById(id).getVisibility());
        }
    }

    private static WebView webView(MainActivity activity, int id) {
        return activity.findViewById(id);
    }

    @Test
    public void startLoadsLoginAndMessagesAndAsksForLocation() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(SITE + "C_login/login_mobile", shadowOf(webView(activity, R.id.webViewLogin)).getLastLoadedUrl());
        assertEquals(SITE + "C_pesan", shadowOf(webView(activity, R.id.webViewChat)).getLastLoadedUrl());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(10, request.requestCode);
        assertTrue(Arrays.asList(request.requestedPermissions).containsAll(Arrays.asList(LOCATION)));
    }

    @Test
    public void drawerShowsEachSectionAloneAndLoadsItOnce() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        int[] items = {R.id.nav_home, R.id.nav_bumil, R.id.nav_bulin, R.id.nav_bufas, R.id.nav_pasca_nifas,
                R.id.nav_monitor, R.id.nav_manage};
        String[] pages = {"C_data_dasar/map_profil", "C_bumil_risti/dashboard_bumil", "C_bumil_risti/dashboard_bulin",
                "C_bumil_risti/dashboard_bufas", "C_bumil_risti/dashboard_bufas_paripurna",
                "C_bumil_risti/dashboard_buled", "C_login/login_mobile"};
        int[] views = {R.id.webView, R.id.webViewBumil, R.id.webViewBulin, R.id.webViewBufas, R.id.webViewPasca,
                R.id.webViewBuled, R.id.webViewLogin};

        // the second time round each section keeps the page its user went on to
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < items.length; i++) {
                nav.getMenu().performIdentifierAction(items[i], 0);
                for (int id : WEB_VIEWS) {
                    WebView page = webView(activity, id);
                    shadowOf(page).getWebViewClient().onPageFinished(page, page.getUrl());
                }
                assertShownAlone(activity, views[i]);
                WebView shown = webView(activity, views[i]);
                assertEquals(SITE + pages[i] + (pass == 0 ? "" : "/next"), shadowOf(shown).getLastLoadedUrl());
                shown.loadUrl(SITE + pages[i] + "/next");
            }
        }
    }

    @Test
    public void notificationIconTogglesMessagesAndTheSectionBefore() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(1);
        NavigationView nav = activity.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_bulin, 0);
        View icon = ((ViewGroup) activity.findViewById(R.id.cart_badge).getParent()).getChildAt(0);

        icon.performClick();
        assertShownAlone(activity, R.id.webViewChat);

        icon.performClick();
        assertShownAlone(activity, R.id.webViewBulin);
    }

    @Test
    public void backGoesBackInTheShownSectionThenLeaves() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView home = webView(activity, R.id.webView);
        WebView bumil = webView(activity, R.id.webViewBumil);
        NavigationView nav = activity.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_home, 0);
        shadowOf(home).pushEntryToHistory(shadowOf(home).getLastLoadedUrl());
        shadowOf(home).pushEntryToHistory(SITE + "C_data_dasar/detail");
        nav.getMenu().performIdentifierAction(R.id.nav_bumil, 0);
        shadowOf(bumil).pushEntryToHistory(shadowOf(bumil).getLastLoadedUrl());
        shadowOf(bumil).pushEntryToHistory(SITE + "C_bumil_risti/detail");

        activity.onBackPressed();
        assertEquals(SITE + "C_bumil_risti/dashboard_bumil", bumil.getOriginalUrl());
        assertEquals(SITE + "C_data_dasar/detail", home.getOriginalUrl());

        nav.getMenu().performIdentifierAction(R.id.nav_home, 0);
        activity.onBackPressed();
        assertEquals(SITE + "C_data_dasar/map_profil", home.getOriginalUrl());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void badgeShowsTheServersUnreadCountWhileResumed() throws Exception {
        callServer("GET", "C_pesan");
        for (int i = 0; i < 3; i++) {
            callServer("POST", "C_pesan");
        }
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle(1);
        TextView badge = controller.get().findViewById(R.id.cart_badge);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("3", badge.getText().toString());

        for (int i = 0; i < 100; i++) {
            callServer("POST", "C_pesan");
        }
        idle(15);
        assertEquals("99", badge.getText().toString());

        callServer("GET", "C_pesan");
        idle(15);
        assertEquals(View.INVISIBLE, badge.getVisibility());

        controller.pause();
        callServer("POST", "C_pesan");
        idle(30);
        assertEquals(View.INVISIBLE, badge.getVisibility());
    }

    @Test
    public void slowOrBadNotificationAnswerNeitherHoldsTheScreenNorLosesTheCount() throws Exception {
        callServer("GET", "C_pesan");
        callServer("POST", "C_pesan");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(1);
        TextView badge = activity.findViewById(R.id.cart_badge);
        CountDownLatch answer = new CountDownLatch(1);
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        slow.createContext("/", exchange -> {
            try {
                answer.await(20, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        slow.start();
        System.setProperty("http.proxyPort", String.valueOf(slow.getAddress().getPort()));
        try {
            long start = System.nanoTime();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
            assertTrue(System.nanoTime() - start < TimeUnit.SECONDS.toNanos(5));

            answer.countDown();
            idle(0);
            assertTrue(ShadowLog.getLogsForTag("error").stream().anyMatch(log -> log.msg.contains("NumberFormatException")));
            assertEquals("1", badge.getText().toString());
        } finally {
            System.setProperty("http.proxyPort", "18089");
            slow.stop(0);
        }
    }

    @Test
    public void switchingLocationOffOpensTheLocationSettings() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertLocationOffOpensSettings(activity);
    }

    @Test
    public void locationGrantedWhenAskedListensForLocationOff() throws Exception {
        MainActivity asking = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        asking.onRequestPermissionsResult(10, shadowOf(asking).getLastRequestedPermission().requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertLocationOffOpensSettings(asking);
    }

    private static void assertLocationOffOpensSettings(MainActivity activity) throws Exception {
        LocationManager locationManager = activity.getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        idle(1);
        assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
    }
}
