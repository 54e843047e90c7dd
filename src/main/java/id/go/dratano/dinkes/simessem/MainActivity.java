/*
 * Hosts a stack of web views, one per drawer section plus a message view and a login view, and
 * shows only one at a time while the others keep their pages. The drawer handler hides every view,
 * shows the chosen one, loads its page on first use and stores its index in selected; clickNotif
 * uses the notif flag to toggle the message view over that section. While the activity is resumed,
 * a handler repeats a background request every few seconds that sends the stored cookie and the
 * current coordinates to a notification endpoint, and the returned count is written into a toolbar
 * badge. Location permission is requested at start, and GPS updates are registered once it is
 * granted. A shared page client hides a view while the first page loads and shows a finished page
 * only if it belongs to the view on screen.
 */
package id.go.dratano.dinkes.simessem;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Shared by every web view's client. It starts as "show" so the first page start hides its
     * view, and the first finished page sets it to "hide"; after that, later loads stay visible
     * while loading.
     */
    String ShowOrHideWebViewInitialUse = "show";
    /**
     * Index of the last drawer section, 0 to 6, in the order of current_panel's array; clickNotif
     * returns to it when leaving the messages.
     */
    private Integer selected = 0;
    /**
     * Each flag becomes 1 once its section has been opened, so later selections show the existing
     * page and history instead of reloading.
     */
    private Integer klik_home = 0;
    private Integer klik_bumil = 0;
    private Integer klik_bulin = 0;
    private Integer klik_bufas = 0;
    private Integer klik_pasca = 0;
    private Integer klik_buled = 0;
    private Integer klik_login = 0;
    private Integer klik_chat = 0;

    private WebView webview;
    private WebView webviewbumil;
    private WebView webviewbulin;
    private WebView webviewbufas;
    private WebView webviewpasca;
    private WebView webviewbuled;
    private WebView webviewlogin;
    private WebView webviewchat;

    private LocationManager locationManager;
    private LocationListener listener;
    /**
     * Filled by getLocation from the last known fix and sent as part of the notification request
     * path.
     */
    public double latitude;
    public double longitude;
    public Criteria criteria;
    public String bestProvider;

    HttpURLConnection conn;
    String kuki;
    Intent intentThatCalled;

    TextView textCartItemCount;
    /**
     * Latest count from the server, written on the executor thread and read by setupBadge on the
     * main thread; it keeps its last value when a request fails or returns non-numeric text.
     */
    int mCartItemCount = 0;
    /**
     * True while the message view is on screen in place of the selected section.
     */
    boolean notif = false;
    String url_notif = "http://203.0.113.10/simessem/index.php/C_notification";

    URL url = null;
    /**
     * Created during field initialisation on the thread that builds the activity, so runnables
     * posted through it run there; it drives the repeating poll and hands badge updates back from
     * the executor.
     */
    Handler h = new Handler ();
    /**
     * Milliseconds between polls, and also the wait before the first poll after each onResume.
     */
    int delay = 15000; //15 seconds
    Runnable runnable;
    /**
     * Static and single-threaded, so requests from any instance of the activity run one after
     * another in submission order and never overlap.
     */
    static final ExecutorService notifExecutor = Executors.newSingleThreadExecutor();

    private Context mContext;

    /**
     * Milliseconds: the connection gets 10 s to open and each read gets 15 s before get_notif logs
     * an error.
     */
    public static final int CONNECTION_TIMEOUT = 10000;
    public static final int READ_TIMEOUT = 15000;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The no-title feature has to be requested before setContentView, which is why it comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // All eight views get the same setup: their own client, JavaScript, DOM storage, no
        // overscroll effect, and the app cache in the app's cache directory.
        webview = findViewById(R.id.webView);
        // WebView settings
        mContext = this.getApplicationContext();
        webview.setWebViewClient(new CustomWebViewClient());
        webview.getSettings().setJavaScriptEnabled(true);

        webview.getSettings().setDomStorageEnabled(true);
        webview.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setAppCacheEnabled(true);
        webview.getSettings().setAppCachePath(mContext.getCacheDir().getPath());
        webview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        webviewbumil = findViewById(R.id.webViewBumil);
        webviewbumil.setWebViewClient(new CustomWebViewClient());
        webviewbumil.getSettings().setJavaScriptEnabled(true);

        webviewbumil.getSettings().setDomStorageEnabled(true);
        webviewbumil.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        webviewbumil.getSettings().setJavaScriptEnabled(true);
        webviewbumil.getSettings().setAppCacheEnabled(true);
        webviewbumil.getSettings().setAppCachePath(mContext.getCacheDir().getPath());
        webviewbumil.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);


        webviewbulin = findViewById(R.id.webViewBulin);
        webviewbulin.setWebViewClient(new CustomWebViewClient());
        webviewbulin.getSettings().setJavaScriptEnabled(true);

        webviewbulin.getSettings().setDomStorageEnabled(true);
        webviewbulin.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        webviewbulin.getSettings().setJavaScriptEnabled(true);
        webviewbulin.getSettings().setAppCacheEnabled(true);
        webviewbulin.getSettings().setAppCachePath(mContext.getCacheDir().getPath());
        webviewbulin.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        // The home and first section views are not hidden here; the section views have no page
        // until they are picked in the drawer.
        webviewbulin.setVisibility(View.INVISIBLE);

        webviewbufas = findViewById(R.id.webViewBufas);
        webviewbufas.setWebViewClient(new CustomWebViewClient());
        webviewbufas.getSettings().setJavaScriptEnabled(true);

        webviewbufas.getSettings().setDomStorageEnabled(true);
        webviewbufas.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        webviewbufas.getSettings().setJavaScriptEnabled(true);
        webviewbufas.getSettings().setAppCacheEnabled(true);
        webviewbufas.getSettings().setAppCachePath(mContext.getCacheDir().getPath());
        webviewbufas.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        webviewbufas.setVisibility(View.INVISIBLE);

        webviewpasca = findViewById(R.id.webViewPasca);
        webviewpasca.setWebViewClient(new CustomWebViewClient());
        webviewpasca.getSettings().setJavaScriptEnabled(true);

        webviewpasca.getSettings().setDomStorageEnabled(true);
        webviewpasca.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        webviewpasca.getSettings().setJavaScriptEnabled(true);
        webviewpasca.getSettings().setAppCacheEnabled(true);
        webviewpasca.getSettings().setAppCachePath(mContext.getCacheDir().getPath());
        webviewpasca.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        webviewpasca.setVisibility(View.INVISIBLE);

        webviewbuled = findViewById(R.id.webViewBuled);
        webviewbuled.setWebViewClient(new CustomWebViewClient());
        webviewbuled.getSettings().setJavaScriptEnabled(true);

        webviewbuled.getSettings().setDomStorageEnabled(true);
        webviewbuled.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        webviewbuled.getSettings().setJavaScriptEnabled(true);
        webviewbuled.getSettings().setAppCacheEnabled(true);
        webviewbuled.getSettings().setAppCachePath(mContext.getCacheDir().getPath());
        webviewbuled.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        webviewbuled.setVisibility(View.INVISIBLE);

        webviewchat = findViewById(R.id.webViewChat);
        webviewchat.setWebViewClient(new CustomWebViewClient());
        webviewchat.getSettings().setJavaScriptEnabled(true);

        webviewchat.getSettings().setDomStorageEnabled(true);
        webviewchat.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        webviewchat.getSettings().setJavaScriptEnabled(true);
        webviewchat.getSettings().setAppCacheEnabled(true);
        webviewchat.getSettings().setAppCachePath(mContext.getCacheDir().getPath());
        webviewchat.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        // The message and login pages load right away while hidden, so they are ready when
        // clickNotif or the manage entry shows them.
        webviewchat.loadUrl("http://203.0.113.10/simessem/index.php/C_pesan");

        webviewchat.setVisibility(View.INVISIBLE);

        webviewlogin = findViewById(R.id.webViewLogin);
        webviewlogin.setWebViewClient(new CustomWebViewClient());
        webviewlogin.getSettings().setJavaScriptEnabled(true);

        webviewlogin.getSettings().setDomStorageEnabled(true);
        webviewlogin.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        webviewlogin.getSettings().setJavaScriptEnabled(true);
        webviewlogin.getSettings().setAppCacheEnabled(true);
        webviewlogin.getSettings().setAppCachePath(mContext.getCacheDir().getPath());
        webviewlogin.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        webviewlogin.loadUrl("http://203.0.113.10/simessem/index.php/C_login/login_mobile");

        webviewlogin.setVisibility(View.INVISIBLE);


        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // The cookie is read once here and reused as the Cookie header in every notification
        // request; cookies the web views set later are not picked up until onCreate runs again.
        try {
            String link = "http://203.0.113.10/simessem/index.php/C_data_dasar/map_profil";
            kuki = getCookieFromAppCookieManager(link);
            Log.d("cookie", "" + (kuki != null));
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
        }

        // First poll runs right away; onResume then keeps repeating it.
        update_notif();

        // Updates are only logged, because getLocation reads the last known fix itself. Turning
        // the provider off opens the system location settings screen.
        listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                Log.d("long", "" + location.getLongitude());
                Log.d("lat", "" + location.getLatitude());
            }

            @Override
            public void onStatusChanged(String s, int i, Bundle bundle) {

            }

            @Override
            public void onProviderEnabled(String s) {

            }

            @Override
            public void onProviderDisabled(String s) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            }
        };
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Needs locationManager and listener set above, since it may register updates at once.
        configure_button();

    }

    /**
     * Picks the best enabled provider and reads its last known fix without waiting for a new one.
     * Returns "lat/long", for example "-7.25/112.75"; "0/0" when that provider has no fix yet; and
     * empty text only when a SecurityException is thrown because location permission is missing.
     */
    String getLocation() {
        String hasil = "";
        try {
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            criteria = new Criteria();

            bestProvider = String.valueOf(locationManager.getBestProvider(criteria, true));

            Location location = locationManager.getLastKnownLocation(bestProvider);
            if (location != null) {
                Log.e("TAG", "GPS is on");

                latitude = location.getLatitude();
                longitude = location.getLongitude();
                hasil = Double.toString(latitude) + "/" + Double.toString(longitude);
            } else {
                hasil = "0/0";
            }
        }catch (SecurityException e){
            e.printStackTrace();
        }
        return hasil;
    }

    /**
     * Called before a view is shown, so only the one shown afterwards remains visible.
     */
    void set_invisible(){
        webview.setVisibility(View.INVISIBLE);
        webviewbumil.setVisibility(View.INVISIBLE);
        webviewbulin.setVisibility(View.INVISIBLE);
        webviewbufas.setVisibility(View.INVISIBLE);
        webviewpasca.setVisibility(View.INVISIBLE);
        webviewbuled.setVisibility(View.INVISIBLE);
        webviewchat.setVisibility(View.INVISIBLE);
        webviewlogin.setVisibility(View.INVISIBLE);
    }

    // the section on screen: the messages, or else the one picked last (as clickNotif shows it)
    WebView current_panel() {
        // Array positions must match the indices stored by onNavigationItemSelected: 0 is home, 1
        // to 5 are the sections and 6 is login.
        WebView[] panels = {webview, webviewbumil, webviewbulin, webviewbufas, webviewpasca, webviewbuled, webviewlogin};
        return notif ? webviewchat : panels[selected];
    }

    /**
     * If neither location permission is held, it asks for both with request code 10 on API 23 and
     * up, and does nothing on older versions. Otherwise it registers GPS updates with no minimum
     * time or distance. onRequestPermissionsResult calls back into this method after a grant.
     */
    void configure_button()
    {
        // first check if permissions was granted
        if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) && (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            // Check Permissions Now
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.INTERNET}, 10);
            }
        } else {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, listener);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, which is the coarse permission given the order
        // requested in configure_button.
        if (requestCode == 10 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            configure_button();
        }
    }

    public static String getCookieFromAppCookieManager(String urlToGetCookie) throws MalformedURLException {
        CookieManager cookieManager = CookieManager.getInstance();
        if (cookieManager == null) {
            return null;
        }
        String host = "";
        URL url = new URL(urlToGetCookie);
        host = url.getHost();
        String cookies = cookieManager.getCookie(host);
        if (cookies == null) {
            return null;
        }
        return cookies;
    }

    /**
     * Runs on the executor thread and can block for up to the connect and read timeouts combined.
     */
    private void get_notif() {
        String lokasi = getLocation();
        try {
            // With no location text the plain endpoint is used; otherwise the coordinates become
            // trailing path segments, for example ".../get_popup/-7.25/112.75".
            if (lokasi == "") {
                url_notif = "http://203.0.113.10/simessem/index.php/C_notification";
            } else {
                url_notif = "http://203.0.113.10/simessem/index.php/C_notification/get_popup/" + lokasi;
            }
            url = new URL(url_notif);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        try {
            conn = (HttpURLConnection) url.openConnection();

            conn.setRequestProperty("Cookie", kuki);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setConnectTimeout(CONNECTION_TIMEOUT);
            conn.setRequestMethod("GET");
            conn.setDoOutput(false);

        } catch (IOException e) {
            e.printStackTrace();
            Log.d("error", "" + e.toString());
        }
        try {
            // getResponseCode sends the request and waits for the reply.
            int responseCode = conn.getResponseCode();
            Log.d("error_stream", "" + conn.getErrorStream());
            // 200 represents HTTP OK
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream responseContent = conn.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(responseContent));

                StringBuilder resultat = new StringBuilder();
                String line;
                // Lines are joined without separators, so a body of "5\n" becomes "5". The whole
                // body must parse as one integer, or the NumberFormatException is caught and the
                // old count stays.
                while ((line = reader.readLine()) != null) {
                    resultat.append(line);
                }
                mCartItemCount = Integer.parseInt(resultat.toString());
                Log.d("cetak", "" + resultat.toString());
            } else {
                Log.d("error", "unsuccess" + responseCode);
            }

        } catch (IOException | NumberFormatException e) {
            e.printStackTrace();
            Log.d("error", "" + e.toString());
        } finally {
            conn.disconnect();
        }
    }

    @Override
    public void onBackPressed() {

        if (current_panel().canGoBack()) {
            current_panel().goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        // The cart item uses a custom action view that takes the taps itself, so its click is
        // forwarded to onOptionsItemSelected by hand.
        final MenuItem menuItem = menu.findItem(R.id.action_cart);

        View actionView = MenuItemCompat.getActionView(menuItem);
        textCartItemCount = actionView.findViewById(R.id.cart_badge);

        // Shows the count fetched so far, because polls that finished before the menu existed
        // found textCartItemCount null and skipped the badge.
        setupBadge();

        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(menuItem);
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_cart) {
            // A tap on the badge item is consumed with no further action here.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Each section branch follows the same pattern: hide all views, show one, load its page on
        // first use only, then record its index for current_panel and clickNotif.
        if (id == R.id.nav_home) {

            set_invisible();

            webview.setVisibility(View.VISIBLE);

            if (klik_home==0) {
                webview.loadUrl("http://203.0.113.10/simessem/index.php/C_data_dasar/map_profil");
            }
            klik_home = 1;
            selected = 0;

        } else if (id == R.id.nav_bumil) {
            set_invisible();
            webviewbumil.setVisibility(View.VISIBLE);

            if (klik_bumil==0){
                webviewbumil.loadUrl("http://203.0.113.10/simessem/index.php/C_bumil_risti/dashboard_bumil");
            }
            klik_bumil = 1;
            selected = 1;

        } else if (id == R.id.nav_bulin) {
            set_invisible();

            webviewbulin.setVisibility(View.VISIBLE);

            if(klik_bulin==0) {
                webviewbulin.loadUrl("http://203.0.113.10/simessem/index.php/C_bumil_risti/dashboard_bulin");
            }
            klik_bulin = 1;
            selected = 2;

        } else if (id == R.id.nav_bufas) {
            set_invisible();
            webviewbufas.setVisibility(View.VISIBLE);

            if(klik_bufas==0) {
                webviewbufas.loadUrl("http://203.0.113.10/simessem/index.php/C_bumil_risti/dashboard_bufas");
            }
            klik_bufas = 1;
            selected = 3;

        } else if (id == R.id.nav_pasca_nifas) {
            set_invisible();
            webviewpasca.setVisibility(View.VISIBLE);

            if(klik_pasca==0) {
                webviewpasca.loadUrl("http://203.0.113.10/simessem/index.php/C_bumil_risti/dashboard_bufas_paripurna");
            }
            klik_pasca = 1;
            selected = 4;

        } else if (id == R.id.nav_monitor) {
            set_invisible();
            webviewbuled.setVisibility(View.VISIBLE);
            if(klik_buled==0) {
                webviewbuled.loadUrl("http://203.0.113.10/simessem/index.php/C_bumil_risti/dashboard_buled");
            }
            klik_buled = 1;
            selected = 5;

        } else if (id == R.id.nav_manage) {
            // The login page was already loaded in onCreate, so this branch only shows it and
            // records index 6.
            set_invisible();
            webviewlogin.setVisibility(View.VISIBLE);
            selected = 6;

        }

        // Any other item id falls through to here and only closes the drawer.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * The poll restarts on every resume, with its first run one delay later. The runnable reposts
     * itself after each run, and keeping it in the runnable field lets onPause remove the pending
     * post.
     */
    @Override
    protected void onResume() {
        //start handler as activity become visible

        h.postDelayed(runnable = new Runnable() {
            public void run() {
                update_notif();

                h.postDelayed(runnable, delay);
            }
        }, delay);

        super.onResume();
    }

    @Override
    protected void onPause() {
        h.removeCallbacks(runnable); //stop handler when activity not visible
        super.onPause();
    }

    /**
     * The work is split: get_notif runs on the executor, then setupBadge is posted through h.
     */
    private void update_notif() {
        // the request waits up to its timeouts: it runs away from the screen's thread, the badge on it
        notifExecutor.execute(new Runnable() {
            public void run() {
                get_notif();
                // Views may only be changed on the main thread, hence the post back through h
                // after the blocking request.
                h.post(new Runnable() {
                    public void run() {
                        setupBadge();

                        Log.d("notif_time", "" + mCartItemCount);
                    }
                });
            }
        });
    }

    /**
     * Does nothing until onCreateOptionsMenu has set textCartItemCount. A count of zero hides the
     * badge; any other count is shown capped at 99, so 150 shows "99". Visibility is only set when
     * it changes.
     */
    private void setupBadge() {

        if (textCartItemCount != null) {
            if (mCartItemCount == 0) {
                if (textCartItemCount.getVisibility() != View.INVISIBLE) {
                    textCartItemCount.setVisibility(View.INVISIBLE);
                }
            } else {
                textCartItemCount.setText(String.valueOf(Math.min(mCartItemCount, 99)));
                if (textCartItemCount.getVisibility() != View.VISIBLE) {
                    textCartItemCount.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Toggles between the message view and the last selected section, flipping notif each time.
     * The message page loads again on the first tap even though onCreate already loaded it; later
     * taps keep its state.
     */
    public void clickNotif(View view){
        if(klik_chat==0) {
            webviewchat.loadUrl("http://203.0.113.10/simessem/index.php/C_pesan");
            klik_chat = 1;
        }
        if(notif) {
            Log.d("SELECTED", ""+selected);
            set_invisible();
            // Home is the only section reached here that may still have no page. In that case it
            // is loaded but not made visible here; onPageFinished shows it, because by then notif
            // is false and it is the current panel.
            if(selected==0){
                if(klik_home==0){
                    webview.loadUrl("http://203.0.113.10/simessem/index.php/C_data_dasar/map_profil");
                    klik_home = 1;
                }else {
                    webview.setVisibility(View.VISIBLE);
                }
            }else if(selected==1){
                webviewbumil.setVisibility(View.VISIBLE);

            }else if(selected==2) {
                webviewbulin.setVisibility(View.VISIBLE);
            }else if (selected==3){
                webviewbufas.setVisibility(View.VISIBLE);
            }else if (selected==4){
                webviewpasca.setVisibility(View.VISIBLE);
            }else if (selected==5){
                webviewbuled.setVisibility(View.VISIBLE);
            }else{
                webviewlogin.setVisibility(View.VISIBLE);
            }
            notif = false;
        }else {
            set_invisible();
            webviewchat.setVisibility(View.VISIBLE);
            notif = true;
        }
    }

    /**
     * Each view gets its own instance, but all of them share ShowOrHideWebViewInitialUse through
     * the activity.
     */
    private class CustomWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            super.onPageStarted(view, url, favicon);

            // This holds only until some view finishes its first page; after that, a loading view
            // keeps its visibility.
            if (ShowOrHideWebViewInitialUse.equals("show")) {

                // Hide webView when loading start for first time.
                view.setVisibility(View.INVISIBLE);

            }

        }

        @Override
        public void onPageFinished(WebView view, String url) {

            ShowOrHideWebViewInitialUse = "hide";

            // Showing, once page is completely loaded, if it is the section on screen.
            if (view == current_panel()) {
                // Pages that finish in hidden views, such as the login page loaded at start, stay
                // hidden so they do not cover the current section.
                view.setVisibility(View.VISIBLE);
            }

            super.onPageFinished(view, url);

        }

    }

}
