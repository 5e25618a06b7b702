/*
 * Drives the home screen: it shows a list of screen elements read from the stored home page
 * definition over a remotely loaded background, and walks linked landing pages so each one is on
 * disk. Startup in onCreate chooses between building from stored data and fetching it first, shows
 * any push message passed in the launching intent, and may ask for a login. The login dialog, a
 * background thread and a main-thread Handler form a loop that repeats until the server accepts
 * the credentials or the user cancels. AppPreferences is the shared state between these paths: it
 * holds credentials, member number, session id, registration token and setup status. Background
 * tasks fetch the member number and session id and update the action bar subtitle when they
 * finish, and the messaging token is sent to the backend once for each new token.
 */
package com.quamelia;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.quamelia.adapters.ScreenAdapter;
import com.quamelia.databinding.ActivityHomeBinding;
import com.quamelia.entity.Screen;
import com.quamelia.entity.ScreenElement;
import com.quamelia.net.ApiService;
import com.quamelia.net.ApiServiceAdapter;
import com.quamelia.net.NetUtils;
import com.quamelia.storage.AppPreferences;
import com.quamelia.storage.FileHandler;
import com.quamelia.utils.StringUtils;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import retrofit.RetrofitError;

public class HomeActivity extends BasicActivity {

    private static final String TAG = "HomeActivity";

    /**
     * View binding inflated in onCreate; every other method reaches the list, banner, version
     * label and background image through it, so none of them may run before onCreate assigns it.
     */
    ActivityHomeBinding binding;
    private ScreenAdapter adapter;
    /**
     * Screen file names already visited by cachePage, created on first use; a name is added before
     * its screen is read, which stops endless recursion through landing pages that link back to
     * each other.
     */
    private Set<String> pages;
    private String url;
    public String externalRegistrationId;

    /**
     * Version number that downloadAppUpdate puts into the download link; as an int field it starts
     * at 0.
     */
    public int versionNumberfromDB;

    public String versionfetched = "N";

    // Request code for the notification permission request.
    int REQUEST_CODE_NOTIFICATION_PERMISSION = 123;


    /**
     * Builds the home screen and runs the startup checks in a fixed order: binding, layout and
     * background first, then screen data, then a pending push message, the member number and login
     * checks, token registration and finally the notification permission request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The binding must exist before setContentView and before loadClientBackground and
        // moveListViewDown, which both read views from it.
        binding = ActivityHomeBinding.inflate(getLayoutInflater());

        // Only the side effect of getInstance is used; the returned object is not kept.
        FirebaseAnalytics.getInstance(this);

        setContentView(binding.getRoot());
        loadClientBackground();
        moveListViewDown();


        AppPreferences appPreferences = new AppPreferences(this);
        boolean isSetupDone = appPreferences.isSetupDone();
        // With setup done, the stored home page is shown at once and setupInitialData is still
        // called with false; on a first run setupInitialData gets true and only the background is
        // set here, because setupData, which builds the list, is not called on this path.
        if (isSetupDone) {
            setupData("home.plist");
            setupInitialData("home.plist", false);
        } else {
            setupInitialData("home.plist", true);
            setupBackground(binding.mainLayout);
        }

        // A push notification that starts the activity carries its text under the title extra,
        // which is shown in a dialog that only its OK button can close.
        if (getIntent() != null && getIntent().getExtras() != null ) {
            if(getIntent().getExtras().containsKey("title")) {
                String alertTitle = getIntent().getExtras().getString("title");
                Log.d(getClass().getName(), "Push message: " + alertTitle);
                promptAlert(alertTitle);
            }
        }

        // The member number lookup runs only when the lowercased client code literal contains the
        // substring checked here.
        if("local1468".toLowerCase().contains("amfa")) {
            checkForMemberNumber();
        }


        // Some clients require the user to log in at startup
        if("local1468".equalsIgnoreCase("gojetibt618") || "local1468".equalsIgnoreCase("dcsea") || "local1468".equalsIgnoreCase("ibewlocal531") || "local1468".equalsIgnoreCase("testsite016")) {
            // The login dialog is skipped when isCredentialAvailable reports stored credentials.
            if(!isCredentialAvailable()) {
                promptForCredentials();
            }
        }
        // The home screen definition can also demand a login: the value must equal login=homepage
        // exactly, and a null value leaves this check off.
        String loginPage = Screen.getLoginPage();
        if(loginPage != null && loginPage.equals("login=homepage") && !isCredentialAvailable()) {
                promptForCredentials();
        }

        //PUSH NOTIFICATIONS
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(tokenTask -> {
            // Runs once the token request completes; a successful non-null token goes to
            // sendRegistrationIdToBackend, otherwise only the failure's stack trace is printed and
            // no registration happens on this launch.
            if(tokenTask.isSuccessful() && tokenTask.getResult()!=null) {
                sendRegistrationIdToBackend(tokenTask.getResult());
            } else{
                Exception exception = tokenTask.getException();
                if (exception != null) {
                    exception.printStackTrace();
                }
            }
        });

       // Ask for push notification permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                        != PackageManager.PERMISSION_GRANTED) {
            // On Android 13 and later the request is made only when no rationale is due. That
            // holds before the first request and after a permanent denial, when the system answers
            // without a dialog; after a single denial the rationale flag is true and nothing is
            // asked.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.POST_NOTIFICATIONS)) {
                // The answer comes back with REQUEST_CODE_NOTIFICATION_PERMISSION as its request
                // code.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.POST_NOTIFICATIONS},
                        REQUEST_CODE_NOTIFICATION_PERMISSION);
            }
        }



    }

    @Override
    protected void onNewIntent(Intent intent) {
        // super.onNewIntent does not replace what getIntent returns, so only the intent argument
        // holds the new message.
        super.onNewIntent(intent);

        // onNewIntent is called when the screen is not killed,
        // opened by a push notification. If the screen was killed,
        // the data will be consumed in onCreate.
        if (intent != null && intent.getExtras() != null ) {
            if(intent.getExtras().containsKey("title")) {
                String alertTitle = intent.getExtras().getString("title");
                Log.d(getClass().getName(), "Push message: " + alertTitle);
                promptAlert(alertTitle);
            }
        }

    }

    /**
     * Tells the base class whether stored screen data exists, using the same setup flag that
     * onCreate checks.
     */
    @Override
    protected boolean hasData() {
        AppPreferences appPreferences = new AppPreferences(this);
        return appPreferences.isSetupDone();
    }

    /**
     * Precondition: home.plist must already be stored, since the elements of the returned screen
     * are read without a null check.
     */
    private void setupUI() {

        FileHandler fileHandler = new FileHandler(this);
        Screen screen = fileHandler.getScreen("home.plist");

        adapter = new ScreenAdapter(this, screen.getScreenElements());

        // Banner shown on the home screen only
        if ("local1468".equalsIgnoreCase("stancodsa")) {
            // The banner is loaded and made visible only in this branch, for the one client code
            // checked above.
            String urlToLoad = "http://apps.mobile-portal.example/clients/stancodsa/banner2.gif";

            binding.bannerWebView.loadUrl(urlToLoad);
            binding.bannerWebView.setVisibility(View.VISIBLE);
        }


        // Convention entry visibility depends on the stored member number
        if ("local1468".equalsIgnoreCase("brs2023")) {


            // position counts every element visited; removedPosition starts at 0 and holds the
            // index removed on the no-member-number path.
            int position = 0;
            int removedPosition = 0;
            for (ScreenElement e : screen.getScreenElements()) {
                if(e.getTitle().equalsIgnoreCase("54th Regular Convention")) {
                    AppPreferences appPreferences = new AppPreferences(this);
                    String memberNumber = appPreferences.getMemberNumber();

                    // With no stored member number, the element at the current position is removed
                    // and that index is remembered; with a stored number that differs from the
                    // delegate marker, the element at the remembered index is removed instead.
                    if(memberNumber != null && !memberNumber.isEmpty()) {

                        if (!memberNumber.equalsIgnoreCase("2026 Convention Delegates")) {
                            screen.getScreenElements().remove(removedPosition);
                        }
                    } else {

                        screen.getScreenElements().remove(position);
                        removedPosition=position;
                    }


                }

                position++;
            }
        }


        // Taps are resolved through the adapter, so the element passed to handleEvent comes from
        // the same list the adapter displays.
        binding.listView.setAdapter(adapter);
        binding.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ScreenElement e = adapter.getItem(position);
                handleEvent(e);
            }
        });
    }

    /**
     * Called with a screen file name; only for home.plist does it rebuild the list before
     * cachePage walks the linked pages. The version label and update check run only when an app
     * type is set, and the update check only when that type is private.
     */
    @Override
    protected void setupData(String screen) {
        setupBackground(binding.mainLayout);
        if (screen.equals("home.plist")) {
            setupUI();
        }
        cachePage(screen);
        String appType = Screen.getAppType();
        if (null != appType ) {
            if (appType.equals("private")) {
                // getAppVersion must return a numeric string, because checkForAppUpdate parses it
                // with Integer.parseInt.
                checkForAppUpdate(new AppPreferences(HomeActivity.this).getAppVersion());
            }
            try {
                // versionCode is the integer build number of the installed package; for build 57
                // the label reads Version: 57.
                int versionCode = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                binding.txtVersion.setText("Version: " + versionCode);
                binding.txtVersion.setTextColor(getResources().getColor(R.color.list_view_text_color));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Depth-first walk over landing elements: each one names another screen file in getTypeExtra,
     * which is cached in turn. The key is added before its screen is read, so a missing screen
     * triggers setupInitialData once, and later calls with that key do nothing in this activity
     * instance. For example, if home.plist links to a.plist and a.plist links back, each file is
     * visited once.
     */
    private void cachePage(final String key) {
        if (pages == null)
            pages = new HashSet<>();
        if (pages.add(key)) {
            FileHandler fileHandler = new FileHandler(this);
            Screen screen = fileHandler.getScreen(key);

            // Not ready yet: let's set up initial data
            if (screen==null) {
                setupInitialData(key, false);
                return; //Do not proceed
            }

            // Only elements whose type is landing are followed; getType must not return null,
            // since equals is called on it.
            for (ScreenElement e : screen.getScreenElements()) {
                if (e.getType().equals("landing"))
                    cachePage(e.getTypeExtra());
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the info item is handled here; every item, that one included, is still passed on to
        // the superclass.
        int id = item.getItemId();


        if (id == R.id.action_info) {
            showInfoScreen();
        }




        return super.onOptionsItemSelected(item);
    }


    private void showInfoScreen() {
        String infoURL = "http://apps.mobile-portal.example/info/mobile_info.html";
        launchWebViewWithUrl(infoURL, "Info", false);
    }

    /**
     * Acts only for the four client codes listed, and only when a username is stored. If no member
     * number is stored it starts the background fetch; otherwise it shows the stored number as the
     * action bar subtitle.
     */
    private void checkForMemberNumber() {

        final AppPreferences appPreferences = new AppPreferences(HomeActivity.this);
        if (("local1468".equalsIgnoreCase("AMFA") || "local1468".equalsIgnoreCase("AMFA32") || "local1468".equalsIgnoreCase("AMFA14") || "local1468".equalsIgnoreCase("brs2023") ) && appPreferences.getUsername() != null && !appPreferences.getUsername().isEmpty()) {
            String memberNumber = appPreferences.getMemberNumber();
            if (memberNumber == null || memberNumber.isEmpty()) {
                // An AsyncTask instance can be executed only once; a second execute on this field
                // throws IllegalStateException, so the fetch can run at most once per activity
                // instance.
                memberNumberFetch.execute((Void)null);
            } else {
                getSupportActionBar().setSubtitle("Member#: " + appPreferences.getMemberNumber());
            }

        }

    }

    /**
     * Shows a login dialog: OK starts checkForAuthentication with the typed values and the stored
     * registration id, and Cancel closes the activity. A wrong or unreachable login reopens this
     * dialog, so the user stays in it until a login is accepted or they cancel.
     */
    private void promptForCredentials() {
        final AppPreferences appPreferences = new AppPreferences(HomeActivity.this);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle("Members Only Area");
        LayoutInflater inflater = (LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate(R.layout.dialog_credentials, null);
        dialogBuilder.setView(customView);
        final EditText etUsername = customView.findViewById(R.id.etUsername);
        final EditText etPassword = customView.findViewById(R.id.etPassword);
        dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String deviceID = appPreferences.getRegId();
                // Spaces become %20 before sending: "john doe" becomes "john%20doe", and the later
                // Uri.encode with % allowed leaves that sequence as it is. These altered strings
                // are also what gets stored on success.
                String username = etUsername.getText().toString().replaceAll(" ", "%20");
                String password = etPassword.getText().toString().replaceAll(" ", "%20");
                checkForAuthentication(username, password, deviceID);

            }
        });



        dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                HomeActivity.this.finish();
            }
        });
        // Back presses and outside touches cannot dismiss the dialog, so one of the two buttons
        // has to be pressed.
        dialogBuilder.setCancelable(false);
        dialogBuilder.create().show();
    }

    private int nbrAttempts;
    /**
     * Sends the login request on a new background thread and reports back through handler: code 1
     * for accepted, 2 for rejected and 3 for no response. The handler then runs the matching
     * method on the main thread.
     */
    private void checkForAuthentication(final String username, final String password, final String deviceID) {
        final AppPreferences appPreferences = new AppPreferences(HomeActivity.this);
        Thread threadAuth = new Thread() {
            public void run() {

                super.run();

                String loginUrl = Screen.getLoginUrl();

                String pwd = password;
                // The password is sent as an MD5 hash of the text after the space replacement, for
                // example of "my%20pass", except for the one client code that sends it unhashed.
                if(!"local1468".equalsIgnoreCase("ibewlocal531")) {
                    pwd = StringUtils.getMD5(pwd);
                }
                // The username is encoded with % left as is; deviceID and the password part are
                // appended without encoding.
                String fullURL = loginUrl + "&action=applogin&username=" + Uri.encode(username.trim(), "%") + "&password=" + pwd.trim() + "&deviceID=" + deviceID;
                Log.i(TAG, "Login URL: " + loginUrl );
                // Also fetch the SID
                if("local1468".equalsIgnoreCase("ibewlocal531")) {
                    String sidURL = "https://www.union-e.example/index_blank.cfm?zone=app/sid.cfm&action=applogin&username=" + Uri.encode(username.trim(), "%") + "&password=" +  Uri.encode(password.trim(), "%");
                    // execute returns at once and the request runs on another thread, so the SID
                    // read just below is whatever was stored before this call, not necessarily
                    // this request's result.
                    SIDFetch.execute(sidURL);

                    // When the login URL contains SID=, the stored SID is appended to the bare
                    // login URL and the request built above with its credential parameters is
                    // dropped.
                    if (loginUrl.contains("SID=")) {
                        String sid = appPreferences.getSID();
                        fullURL = loginUrl + sid;
                    }
                }

                // A blocking GET on this background thread; a null result is treated as no answer
                // from the server.
                String result = NetUtils.executeGetRequest(fullURL);

                // Standard message: be very specific to prevent a false positive
                String incorrectMessage = Screen.getIncorrectText();
                // When the screen supplies no text, a default marker is used: Incorrect for two
                // client codes and <b>Incorrect for all others.
                if (incorrectMessage.length() < 1) {

                    if ("local1468".equalsIgnoreCase("dcsea") || "local1468".equalsIgnoreCase("tcslea") ) {
                        incorrectMessage = "Incorrect";   // in case
                    } else {
                        incorrectMessage = "<b>Incorrect";   // in case
                    }
                }
                if(result !=null) {
                    // A response counts as rejected only when it contains both errortext and the
                    // marker; any other non-null body is taken as success, and the credentials are
                    // stored.
                    if (result.contains("errortext") && result.contains(incorrectMessage)) {
                        handler.sendEmptyMessage(2);
                    } else {
                        AppPreferences appPreferences = new AppPreferences(HomeActivity.this.getApplicationContext());
                        appPreferences.updateUsernamePassword(username, password);
                        handler.sendEmptyMessage(1);
                    }
                } else {
                    handler.sendEmptyMessage(3);
                }
            }
        };
        threadAuth.start();
    }

    /**
     * Built on the main thread during construction, so the no-argument constructor binds it to the
     * main looper; handleMessage therefore runs where the toasts and dialogs below may be shown.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 3) {
                couldNotAuthenticate();
            } else if (msg.what == 2) {
                authenticationFailed();
            } else if (msg.what == 1) {
                authenticationOK();
            }

        }
    };

    private void authenticationOK() {
        AppPreferences appPreferences = new AppPreferences(HomeActivity.this);
        String username = appPreferences.getUsername();
        String password = appPreferences.getPassword();
    }

    /**
     * Reached for message code 2, and its sibling below for code 3; both show a toast and then
     * open the login dialog again.
     */
    private void authenticationFailed() {
        Toast.makeText(this, "Wrong Credentials. Please try again.", Toast.LENGTH_LONG ).show();
        promptForCredentials();
    }

    private void couldNotAuthenticate() {
        Toast.makeText(this, "Could not authenticate. Please try again.", Toast.LENGTH_LONG ).show();
        promptForCredentials();
    }

    /**
     * Stores the value exactly as received, which is null when the request got no answer and empty
     * when no client branch matched, and then shows the stored number as the subtitle.
     */
    private void updateMemberNumber(String memberNumber) {

        AppPreferences appPreferences = new AppPreferences(getApplicationContext());
        appPreferences.setMemberNumber(memberNumber);
        getSupportActionBar().setSubtitle("Member#: " + appPreferences.getMemberNumber());
    }

    /**
     * Fetches the member number using the stored username and the MD5 of the stored password, and
     * parses it from the response by client code. onPostExecute then hands the result to
     * updateMemberNumber on the main thread.
     */
    private AsyncTask<Void, Void, String> memberNumberFetch = new AsyncTask<Void, Void, String>() {
        protected String doInBackground(Void... urls) {
            AppPreferences appPreferences = new AppPreferences(HomeActivity.this.getApplicationContext());
            String locationURL = "";
            if("local1468".equalsIgnoreCase("AMFA")) {
                locationURL = "https://www.union-a.example/app/user.cfm?action=applogin&username=%s&password=%s";
            }
            if("local1468".equalsIgnoreCase("AMFA32")) {
                locationURL = "https://www.union-b.example/app/user.cfm?action=applogin&username=%s&password=%s";
            }
            if("local1468".equalsIgnoreCase("AMFA14")) {
                locationURL = "https://www.union-c.example/app/user.cfm?action=applogin&username=%s&password=%s";
            }

            if("local1468".equalsIgnoreCase("brs2023")) {
                locationURL = "https://www.union-d.example/app/user.cfm?action=applogin&username=%s&password=%s";
            }

            // The two %s slots take the encoded username and the hashed password, in that order.
            String fullURL = String.format(locationURL, Uri.encode(appPreferences.getUsername(), "%"), StringUtils.getMD5(appPreferences.getPassword()));
            String result = NetUtils.executeGetRequest(fullURL);
            if (result != null) {
                if("local1468".equalsIgnoreCase("AMFA")) {
                    // The number is everything after the last comma: "ok,12345" gives "12345", and
                    // with no comma lastIndexOf returns -1, so the whole body is returned.
                    return	result.substring(result.lastIndexOf(',') + 1);
                }
                if("local1468".equalsIgnoreCase("AMFA32")) {
                    // Slices between the last comma and the last bar: for "ok,12345|" start is 3
                    // and end is 8, giving "12345". With no bar, or a bar only at index 0,
                    // everything after the comma is returned.
                    int start = result.lastIndexOf(',') + 1;
                    int end = result.lastIndexOf('|');
                    if(end > 0) {
                        return result.substring(start, end);
                    } else {
                        return result.substring(start);
                    }

                }
                if("local1468".equalsIgnoreCase("AMFA14")) {
                    int start = result.lastIndexOf(',') + 1;
                    int end = result.lastIndexOf('|');
                    if(end > 0) {
                        // The same slice as above; the replace call also strips any bar left
                        // inside it.
                        return result.substring(start, end).replace("|", "");
                    } else {
                        return result.substring(start);
                    }
                }
                if("local1468".equalsIgnoreCase("brs2023")) {
                    int start = result.lastIndexOf(',') + 1;
                    int end = result.lastIndexOf('|');
                    if(end > 0) {
                        return result.substring(start, end).replace("|", "");
                    } else {
                        return result.substring(start);
                    }
                }
                // A response for an unlisted client code yields an empty number, while the null
                // below means the request got no answer.
                return "";
            }
            return null;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            HomeActivity.this.updateMemberNumber(result);
        }
    };


    private AsyncTask<Void, Void, String> setOneSignalExternalID = new AsyncTask<Void, Void, String>() {
        protected String doInBackground(Void... urls) {

            return externalRegistrationId;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    };

    /**
     * Fetches the session id from the URL passed to execute and stores it in AppPreferences. Every
     * failure returns null: no URL, no connection, HTTP error, missing body, DNS, TLS, I/O or any
     * other exception. Only a non-null result changes the subtitle.
     */
    private AsyncTask<String, Void, String> SIDFetch = new AsyncTask<String, Void, String>() {
        protected String doInBackground(String... urls) {
            String sidURL = (urls != null && urls.length > 0) ? urls[0] : null;
            if (sidURL == null || sidURL.trim().isEmpty()) {
                return null; // nothing to do
            }

            // Optional preflight: check network availability (won't catch DNS, but useful)
            try {
                ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo ni = (cm != null) ? cm.getActiveNetworkInfo() : null;
                if (ni == null || !ni.isConnected()) {
                    Log.w("SIDFetch", "No network connection");
                    return null;
                }
            } catch (Exception ignore) { /* SecurityException if permission missing; ignore */ }

            // A new client is built for each call, with a 10 second connect limit and a 15 second
            // read limit.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .build();

            Request request = new Request.Builder().url(sidURL).build();

            // try-with-resources closes the response and its body on every path, the early returns
            // included.
            try (Response response = client.newCall(request).execute()) {
                if (!response.isSuccessful()) {
                    Log.w("SIDFetch", "HTTP " + response.code() + " for SID request");
                    return null;
                }
                ResponseBody body = response.body();
                if (body == null) {
                    Log.w("SIDFetch", "Empty body for SID request");
                    return null;
                }
                // The response body is the SID string
                String sid = body.string();
                // Persist and return
                AppPreferences appPreferences = new AppPreferences(HomeActivity.this.getApplicationContext());
                // body.string() reads the whole body, so the stored SID is that text unchanged,
                // including any surrounding whitespace.
                appPreferences.setSID(sid);
                return sid;
            } catch (UnknownHostException e) {
                Log.e("SIDFetch", "DNS failed for SID request", e);
                return null;
            } catch (SSLException e) {
                Log.e("SIDFetch", "SSL error for SID request", e);
                return null;
            } catch (IOException e) {
                Log.e("SIDFetch", "Network IO error for SID request", e);
                return null;
            } catch (Exception e) {
                Log.e("SIDFetch", "Unexpected error", e);
                return null;
            }
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null) {
                getSupportActionBar().setSubtitle("SID: " + result);
            }
        }
    };

    /**
     * Compares the installed build number with the stored one and opens the download link when the
     * stored number is higher. Installed 41 with stored 42 opens release 42; 42 and 42, or either
     * number being 0, does nothing. Integer.parseInt throws NumberFormatException when the stored
     * string is null or not an integer.
     */
    private void checkForAppUpdate(final String dbVersionNumberStr) {
        final int dbVersionNumber = Integer.parseInt(dbVersionNumberStr);
        int appVersionNumber = 0;
        try {
            appVersionNumber = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (appVersionNumber > 0 && dbVersionNumber > 0 && appVersionNumber < dbVersionNumber ) {
            Log.i(TAG, "Need to Update App"  );
            // The client code fills both the folder and the file name, and the stored number fills
            // the release suffix.
            String fullURL = String.format("https://apps.mobile-portal.example/clients/%s/app-%s-release%d.apk", "local1468", "local1468", dbVersionNumber);

            Toast.makeText(HomeActivity.this, "Your version of this app is not current with the latest version available. Please follow prompts to download and update your app.", Toast.LENGTH_LONG).show();
            // ACTION_VIEW with a web link hands the download to whichever app handles such links;
            // startActivity throws ActivityNotFoundException when none does.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(fullURL));
            startActivity(intent);

        }
    }
    private void downloadAppUpdate(String versionFetched) {
        if(versionFetched == "Y") {
            String fullURL = String.format("https://apps.mobile-portal.example/clients/%s/app-%s-release%d.apk", "local1468", "local1468", versionNumberfromDB);

            Toast.makeText(HomeActivity.this, "Your version of this app is not current with the latest version available. Please follow prompts to download and update your app.", Toast.LENGTH_LONG).show();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(fullURL));
            startActivity(intent);

        }
    }
    /**
     * The dialog can only be closed with OK, which just dismisses it.
     */
    private void promptAlert(String alertTitle) {
        new AlertDialog.Builder(this).setTitle("Message")
                .setMessage(alertTitle).setCancelable(false).setPositiveButton("OK", null).create().show();
    }

    //PUSH NOTIFICATIONS
    private void sendRegistrationIdToBackend(String registrationId) {
        // Registers the messaging token with the backend only when the device is not marked
        // registered or the stored id differs. The flag and id are saved only in the success
        // callback and failures are ignored, so the next token callback, for example on the next
        // launch, tries again.
        Log.i(TAG, "Token: " + registrationId);
        AppPreferences appPreferences = new AppPreferences(this);
        boolean registered = appPreferences.isDeviceRegistered();
        if(registered && appPreferences.getRegId().equals(registrationId) ) {
            Log.i(TAG, "Device already registered"  );

        } else {
            Log.i(TAG, "Need to register device"  );
            ApiService service = ApiServiceAdapter.getInstanceWithoutClient();
            PackageManager pm = getPackageManager();
            PackageInfo pi = null;
            try {
                pi = pm.getPackageInfo(this.getPackageName(), 0);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Sends the token, the package name, the installed long version code as a string and
            // the stored device id.
            service.registerDevice( registrationId , this.getPackageName(), String.valueOf(pi.getLongVersionCode()), appPreferences.getDeviceId(),  new retrofit.Callback<retrofit.client.Response>() {
                @Override public void failure(RetrofitError retrofitError) {
                    //NOP
                }

                @Override public void success(retrofit.client.Response response, retrofit.client.Response response2) {
                    appPreferences.setDeviceRegistered(registrationId);
                }
            });
        }

    }

    /**
     * Clears the stored credentials and confirms with a toast; nothing else on screen changes.
     */
    public void onLogout(View v) {
        AppPreferences appPreferences = new AppPreferences(HomeActivity.this);
        appPreferences.removeLoginCredential();
        Toast.makeText(HomeActivity.this,"Logged Out.", Toast.LENGTH_LONG ).show();
    }

    /**
     * This and the next three handlers take a View, the signature that layout onClick attributes
     * need; each opens a fixed page in the in-app web view under its own title.
     */
    public void onCalendar(View v) {
        String calendarURL = "https://www.union-f.example/index_app.cfm?zone=/portal/calendar.cfm&usecalsection=main";
        launchWebViewWithUrl(calendarURL, "Calendar", false);
    }

    public void onFacebook(View v) {
        String URL = "https://www.facebook.com/example-union/";
        launchWebViewWithUrl(URL, "Facebook", false);
    }

    public void onTwitter(View v) {
        String URL = "https://twitter.com/example_union/";
        launchWebViewWithUrl(URL, "Twitter", false);
    }
    public void onInstgram(View v) {
        String URL = "https://www.instagram.com/example.union/";
        launchWebViewWithUrl(URL, "Instagram", false);
    }

    /**
     * Supplies no background file name; the home background comes from loadClientBackground
     * instead.
     */
    @Override
    protected String getBackgroundFileName() {
        return null;
    }

    /**
     * Loads the client's default background image over the network into bgImage.
     * DiskCacheStrategy.DATA keeps the downloaded bytes on disk so later loads can skip the
     * download, and dontTransform shows the image without a Glide scaling transformation.
     */
    private void loadClientBackground() {
        final String url = "https://apps.mobile-portal.example/clients/" + "local1468".toLowerCase() + "/DefaultBG.png";
        Glide.with(this)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .dontTransform()
                .into(binding.bgImage);
    }


    /**
     * Converts dp to pixels, rounding to nearest: at density 2.0, dp(250) is 250*2+0.5 = 500.5,
     * cast to 500; at 2.625 it is 656.75, cast to 656.
     */
    private int dp(int dp) {
        float density = getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /** Moves the list down below the header area. */
    private void moveListViewDown() {

        // The cast requires layout params that extend MarginLayoutParams, which depends on the
        // list's parent layout; any other kind throws ClassCastException.
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) binding.listView.getLayoutParams();

        // push content down
        mlp.topMargin = dp(250);
        // Setting the params again makes the view apply the new margin on its next layout pass.
        binding.listView.setLayoutParams(mlp);

    }
}
