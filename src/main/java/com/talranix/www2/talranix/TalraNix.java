/*
 * Main activity: a navigation drawer swaps the content frame between a WebView fragment for site
 * pages and a login fragment. onCreate schedules the half-hourly ChallengeNotify alarm, shows or
 * hides ads from the "premium" preference, and builds the drawer. The activity, the static
 * fragments and the CheckLogin task share static fields for context, premium state, login flags
 * and the ad view. A login, whether typed or automatic, runs CheckLogin, which posts the
 * credentials and stores the returned Set-Cookie value as "sessionid". WebPageFragment then sends
 * that value to the WebView. Automatic login runs at most once between onStop calls.
 */
package com.talranix.www2.talranix;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreProtocolPNames;
import org.json.JSONException;
import org.json.JSONObject;

public class TalraNix extends Activity {
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Set in onCreate; autologin uses it for preferences and for the progress dialog.
     */
    static Context currentcontext;
    static AdView mAdView;
    InterstitialAd mInterstitialAd;
    CheckLogin clogin = new CheckLogin();

    // nav drawer title
    private CharSequence mDrawerTitle;

    // used to store app title
    private CharSequence mTitle;

    // slide menu items
    private String[] mPageTitles;

    /**
     * Full base for HTTP requests and page URLs; appurlbase is the host-only form used as the
     * CookieManager key.
     */
    static String appurl="https://www.triviahub.example";
    static String appurlbase="triviahub.example";
    /**
     * 1 hides ads; it is set from the "premium" preference at startup or by a successful manual
     * login, and cleared on logout.
     */
    static int premaccount=0;
    static ProgressDialog LoginDialog;
    /**
     * 1 while a silent login runs; CheckLogin reads it to skip the form handling and instead
     * dismiss the dialog and reload page 0.
     */
    static int autologin=0;
    static int userloggedin=0;
    /**
     * Counts autologin passes since the last onStop; only a value of 0 lets a pass run.
     */
    static int firstrun=0;
    /**
     * The alphabet for randomString: 10 digits, 26 upper-case letters, 26 lower-case letters and
     * '-', 63 characters in all.
     */
    static final String RANDOM_STRING_CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz-";
    static SecureRandom rnd = new SecureRandom();

    /**
     * Runs only while firstrun is 0. If no cookie is stored for the host, the user is treated as
     * logged out. Then, if both stored credentials are non-empty, it shows a blocking dialog and
     * starts CheckLogin with a null response view and remember set to false. firstrun is
     * incremented either way, so later fragment creations do not retry until onStop resets it.
     */
    public void autologin(){
       if(firstrun==0) {
           CookieManager cookieManager = CookieManager.getInstance();
           String cookieval = cookieManager.getCookie(appurlbase);
           if (cookieval == null || cookieval.equals("")) {
               userloggedin = 0;
           }

           if (userloggedin == 0) {
               autologin = 1;
               SharedPreferences prefs = currentcontext.getSharedPreferences(
                       "logindata", Context.MODE_PRIVATE);
               String uid = prefs.getString("userid", "");
               String pwd = prefs.getString("password", "");

               if (!uid.equals("") && !pwd.equals("")) {
                   LoginDialog = ProgressDialog.show(currentcontext, "Logging in.", "  Please wait ... ", true);
                   try {
                       // Argument order is uid, pwd, response view, context, remember flag;
                       // doInBackground reads them by these indexes.
                       new CheckLogin().execute(uid, pwd, null, currentcontext, false);
                   } catch (Exception e) {
                       Toast.makeText(this, "Network Connection not available", Toast.LENGTH_LONG).show();
                   }
               }
           }
           firstrun++;
       }
    }

    @Override
    protected void onStop(){
        super.onStop();
        // The reset lets the next WebPageFragment shown after returning try autologin again.
        firstrun=0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_satoshi_quiz);
        //to access it from static classes
        currentcontext=this;

        // poll the site for new challenges now and from time to time
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // RTC does not wake the device. The first run is due now and later runs about every half
        // hour. The same intent and request code replace any earlier alarm, so each onCreate does
        // not add another one.
        alarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis(), AlarmManager.INTERVAL_HALF_HOUR,
                PendingIntent.getService(this, 0, new Intent(this, ChallengeNotify.class), PendingIntent.FLAG_UPDATE_CURRENT));

        SharedPreferences settings = getSharedPreferences("premium", Context.MODE_PRIVATE);
        // A missing preference defaults to "0", meaning a free account with ads shown.
        String premiumvalue = settings.getString("premiumvalue", "0");
        mAdView= findViewById(R.id.adView);


        if(premiumvalue.equals("0")){
            premaccount=0;
            if(mAdView!=null){
                mAdView.setVisibility(View.VISIBLE);
            }

        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // The interstitial is created and loaded only for free accounts; onDestroy shows it.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");


            AdRequest iadRequest = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(iadRequest);
        }
        else{
            // Any stored value other than "0" counts as premium.
            premaccount=1;
            if(mAdView!=null){
            mAdView.setVisibility(View.GONE);
            }
        }
        // Both start as the activity title; mTitle then follows the selected page, and
        // mDrawerTitle is shown while the drawer is open.
        mTitle = mDrawerTitle = getTitle();
        mPageTitles = getResources().getStringArray(R.array.planets_array);
        mDrawerLayout = findViewById(R.id.drawer_layout);
        mDrawerList = findViewById(R.id.left_drawer);

        // set a custom shadow that overlays the main content when the drawer opens
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        // set up the drawer's list view with items and click listener
        mDrawerList.setAdapter(new ArrayAdapter<String>(this,
                R.layout.drawer_list_item, mPageTitles));
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

        // enable ActionBar app icon to behave as action to toggle nav drawer
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);

        // ActionBarDrawerToggle ties together the the proper interactions
        // between the sliding drawer and the action bar app icon
        mDrawerToggle = new ActionBarDrawerToggle(
                this,                  /* host Activity */
                mDrawerLayout,         /* DrawerLayout object */
                R.drawable.ic_drawer,  /* nav drawer image to replace 'Up' caret */
                R.string.drawer_open,  /* "open drawer" description for accessibility */
                R.string.drawer_close  /* "close drawer" description for accessibility */
        ) {
            public void onDrawerClosed(View view) {
                getActionBar().setTitle(mTitle);
                // calling onPrepareOptionsMenu() to show action bar icons
                invalidateOptionsMenu();
            }

            public void onDrawerOpened(View drawerView) {
                getActionBar().setTitle(mDrawerTitle);
                // calling onPrepareOptionsMenu() to hide action bar icons
                invalidateOptionsMenu();
            }
        };
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        // On recreation the FragmentManager restores the existing fragment, so page 0 is selected
        // only on a fresh start.
        if (savedInstanceState == null) {
            // on first time display view for first nav item
            selectItem(0);
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_satoshi_quiz, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /* Called whenever we call invalidateOptionsMenu() */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        mDrawerLayout.isDrawerOpen(mDrawerList);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event


        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        // Every menu item is reported as handled, whether or not the drawer toggle consumed it.
        return true;

    }
    /* The click listner for ListView in the navigation drawer */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectItem(position);
        }
    }
    /**
     * Position 4 logs out and shows the login form, and position 7 closes the app. Every other
     * position opens WebPageFragment with that position as "URLSelected". The position must also
     * index mPageTitles for the title update.
     */
    private void selectItem(int position) {
        // update the main content by replacing fragments

        if(position == 4 || position==7){

            if (position!=7) {
                // update the main content by replacing fragments
                Fragment fragment = new LoginFragment();
                Bundle args = new Bundle();
                fragment.setArguments(args);
                // Logout clears the in-memory flags, removes the stored session cookie and premium
                // flag, and makes ads visible again. The "logindata" credentials are kept, so the
                // login form is prefilled.
                userloggedin=0;
                autologin=0;
                SharedPreferences settings = getSharedPreferences("cookiedata", Context.MODE_PRIVATE);
                settings.edit().remove("sessionid").commit();
                SharedPreferences settings2 = getSharedPreferences("premium", Context.MODE_PRIVATE);
                settings2.edit().remove("premiumvalue").commit();
                if(mAdView!=null){
                    mAdView.setVisibility(View.VISIBLE);
                }
                premaccount=0;

                FragmentManager fragmentManager = getFragmentManager();
                // Tags let onBackPressed find the web fragment by "webviewfragment".
                fragmentManager.beginTransaction()
                        .replace(R.id.content_frame, fragment,"loginfragment")
                        .commit();
            }
            else{
                finish();
                // The process ends here, so the title and drawer updates below never run for this
                // position.
                System.exit(0);
            }


        }
        else {
            // update the main content by replacing fragments
            Fragment fragment = new WebPageFragment();
            Bundle args = new Bundle();
            args.putInt("URLSelected", position);
            fragment.setArguments(args);

            FragmentManager fragmentManager = getFragmentManager();
            fragmentManager.beginTransaction()
                    .replace(R.id.content_frame, fragment, "webviewfragment")
                    .commit();
        }

        // update selected item and title, then close the drawer
        mDrawerList.setItemChecked(position, true);
        setTitle(mPageTitles[position]);
        mDrawerLayout.closeDrawer(mDrawerList);
    }
    @Override
    public void setTitle(CharSequence title) {
        // Stored so that onDrawerClosed can restore the page title.
        mTitle = title;
        getActionBar().setTitle(mTitle);
    }

    /**
     * When using the ActionBarDrawerToggle, you must call it during
     * onPostCreate() and onConfigurationChanged()...
     */

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggle
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

   @Override
    protected void onDestroy() {
    // Shown as the activity is destroyed, and only for free accounts whose interstitial has
    // finished loading.
    if (mInterstitialAd != null && premaccount!=1) {
        if (mInterstitialAd.isLoaded()) {
       // show the ad only if ad is loaded
        mInterstitialAd.show();
            }
        }
            super.onDestroy();
    }

    public void onBackPressed() {

            // Back first closes the drawer, then steps back through the web page history, and only
            // then falls back to the default behaviour.
            if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
                mDrawerLayout.closeDrawer(Gravity.LEFT);
            } else {
                Fragment currentfragment = getFragmentManager().findFragmentByTag("webviewfragment");

                if (currentfragment != null) {
                    WebView wvmain = currentfragment.getView().findViewById(R.id.wvmain);
                    if (wvmain.canGoBack()){
                        wvmain.goBack();
                    }
else{
                            super.onBackPressed();
                        }
                    }
                else
                    {
                        super.onBackPressed();
                    }
                }

    }

    /**
     * Raw AsyncTask for login: doInBackground posts the credentials on a worker thread and returns
     * the HttpResponse, or null on failure. onPostExecute then handles cookie, body and UI on the
     * main thread. Its fields are filled in doInBackground and read in onPostExecute.
     */
    private class CheckLogin extends AsyncTask {
        TextView responseview=null;
        Context con=null;
        String uid="";
        String pwd="";
        Boolean rememberlogin=false;
        @Override

        protected void onPostExecute(Object response) {
            // Null means the request threw ClientProtocolException or IOException.
            if(response==null){
                Toast.makeText(con, "Network connection not available", Toast.LENGTH_LONG).show();
                if(responseview!=null){
                responseview.setText("");
                }
                if(LoginDialog!=null) {
                    LoginDialog.dismiss();
                }
            }
            else {
                //get the response headers
                Header[] cookieHeader = ((HttpResponse) response).getHeaders("Set-Cookie");
                // Only the first Set-Cookie header is kept, and its whole value is stored.
                // WebPageFragment later uses that value both as a Cookie header and in
                // CookieManager.
                if (cookieHeader.length > 0) {
                    //retrieve cookie value
                    String cookievalue = cookieHeader[0].getValue();

                    //Save cookies value in sharedpreference
                    SharedPreferences settings = con.getSharedPreferences("cookiedata", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("sessionid", cookievalue);
                    editor.commit();
                }

                //get the response content
                HttpEntity entity = ((HttpResponse) response).getEntity();
                //StringBuilder for storing the response content
                StringBuilder sb = new StringBuilder();
                //buffer reader for reading json responses coming in the entity
                BufferedReader reader;

                try {
                    // Lines are joined without separators; a JSON body still parses.
                    reader = new BufferedReader(new InputStreamReader(entity.getContent()), 65728);
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Boolean loginsuccess=false;
                String serverresponse = sb.toString();

                // Defaults apply when the body is not JSON or lacks a key. For example,
                // {"result":true} gives success but keeps the message "Unable to login", because
                // getString throws after getBoolean has set the flag.
                String loginmessage="Unable to login";
                try {
                    JSONObject jsonobject = new JSONObject(serverresponse);
                    loginsuccess = jsonobject.getBoolean("result");
                    loginmessage = jsonobject.getString("message");

                } catch (JSONException e) {
                }
                if(loginsuccess){
                    userloggedin=1;
                }

                // Manual login (autologin 0): the message goes into the form's response view.
                // Success also marks the account premium and hides ads.
                if(autologin==0) {
                    responseview.setText(loginmessage);
                    if (loginsuccess) {
                        SharedPreferences settings = con.getSharedPreferences("premium", Context.MODE_PRIVATE);

                        SharedPreferences.Editor editor = settings.edit();
                        editor.putString("premiumvalue", "1");
                        editor.commit();
                        premaccount = 1;
                        if(mAdView!=null){
                            mAdView.setVisibility(View.GONE);
                        }
                    }

                    // Credentials are saved when remember is checked and either the login
                    // succeeded or both fields are empty. Submitting an empty form with remember
                    // checked therefore stores empty strings, and autologin then skips.
                    if ((loginsuccess || (uid.equals("") && pwd.equals(""))) && rememberlogin) {
                        //Save login details in sharedpreference
                        SharedPreferences settings = con.getSharedPreferences("logindata", Context.MODE_PRIVATE);

                        SharedPreferences.Editor editor = settings.edit();
                        editor.putString("userid", uid);
                        editor.commit();

                        editor.putString("password", pwd);
                        editor.commit();
                    }
                }
                else{
                    // Silent login: the flag is cleared, the dialog closed, and page 0 rebuilt so
                    // WebPageFragment picks up the newly stored session cookie.
                    autologin=0;
                    LoginDialog.dismiss();
                    TalraNix.this.selectItem(0);
                }
            }
        }


        @Override

        protected Object doInBackground(Object... params) {
            try {
                uid = params[0].toString();
                pwd = params[1].toString();

                // Only a manual login supplies the response view and remember flag; autologin
                // passes null and false.
                if (autologin == 0) {
                    rememberlogin = (Boolean) params[4];
                    responseview = (TextView) params[2];
                }
                con = (Context) params[3];
                HttpClient httpclient = new DefaultHttpClient();

                // The form fields method=checkLoginApp, userid and password are posted to
                // getresponse.php.
                HttpPost httppost = new HttpPost(appurl+"/getresponse.php");

                // This is the same User-Agent string the WebView sets, so the server sees one
                // agent for both.
                httppost.setHeader("User-Agent", "sqandroidapp2");
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
                nameValuePairs.add(new BasicNameValuePair("method", "checkLoginApp"));
                nameValuePairs.add(new BasicNameValuePair("userid", params[0].toString()));
                nameValuePairs.add(new BasicNameValuePair("password", params[1].toString()));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                httpclient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, System.getProperty("sqandroidapp2"));
                // The response entity is not read here; onPostExecute reads the body.
                return httpclient.execute(httppost);

            } catch (ClientProtocolException e) {
            } catch (IOException e) {
            }
            return null;
        }

    }

    /**
     * Builds a string of len characters, each drawn uniformly from the 63-character alphabet by
     * SecureRandom; len 30 gives a 30-character id.
     */
    static String randomString( int len ){
        StringBuilder sb = new StringBuilder( len );
        for( int i = 0; i < len; i++ )
            sb.append( RANDOM_STRING_CHARS.charAt( rnd.nextInt(RANDOM_STRING_CHARS.length()) ) );
        return sb.toString();
    }

    /**
     * Fragment that appears in the "content_frame", shows a web page
     */
    public static class WebPageFragment extends Fragment {

        public WebPageFragment() {
            // Empty constructor required for fragment subclasses
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            View rootView = inflater.inflate(R.layout.fragment_webpage, container, false);
            // Maps the drawer index to a page path; index 0, and any index not listed, loads the
            // site root.
            int i = getArguments().getInt("URLSelected");
            String loadurl=TalraNix.appurl;

            if (i==0) {
                loadurl=TalraNix.appurl;
            }
            else if(i==1) {
                loadurl = TalraNix.appurl + "/solochallenge.php";
            }
            else if(i==2) {
                loadurl = TalraNix.appurl + "/my_account.php";
            }
            else if(i==3) {
                loadurl = TalraNix.appurl + "/award.php";
            }
            else if(i==4) {
                loadurl = TalraNix.appurl + "/";
            }
            else if(i==5) {
                loadurl = TalraNix.appurl + "/register.php";
            }
            else if(i==6) {
                loadurl = TalraNix.appurl + "/help.php";
            }

            // The ad view is static and shared, so premium accounts hide it again on each page.
            if(premaccount==1){
                if(mAdView!=null){
                mAdView.setVisibility(View.GONE);
                }
            }

            SharedPreferences settings = getActivity().getSharedPreferences("cookiedata", Context.MODE_PRIVATE);
            String randomSessionId = randomString(30);
            // With no stored session, a cookie string built from a fresh random 30-character
            // PHPSESSID is used instead.
            String cookievalue = settings.getString("sessionid", "PHPSESSID="+randomSessionId+"; _gat=1");
            final WebView wvmain = rootView.findViewById(R.id.wvmain);

            //if user is not already logged in it will login automatically
            ((TalraNix) getActivity()).autologin();

            final ProgressBar progressBar = rootView.findViewById(R.id.progressBar);

            WebSettings webSettings = wvmain.getSettings();

            //cookie code start
            CookieManager cookieManager = CookieManager.getInstance();
            // The cookie is registered with the WebView cookie store under the host key, and the
            // headers map also carries it explicitly for loads made here.
            cookieManager.setCookie(TalraNix.appurlbase, cookievalue);
            //to set the cookies
            final Map<String, String> headers = new HashMap<String, String>();
            // An empty stored session value sends no Cookie header.
            if(!cookievalue.equals("")) {
                headers.put("Cookie", cookievalue);
            }

            webSettings.setJavaScriptEnabled(true);

            // Returning true means the app performs every navigation itself. Links with the same
            // scheme and authority as appurl get the Cookie header, and others load without it; a
            // link to appurl plus "/help.php" carries the cookie, while a link to another host
            // does not.
            wvmain.setWebViewClient(new WebViewClient() {
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Uri link = Uri.parse(url), site = Uri.parse(TalraNix.appurl);
                    //the session cookie goes to the site alone
                    if (site.getScheme().equalsIgnoreCase(link.getScheme()) && site.getAuthority().equalsIgnoreCase(link.getAuthority())) {
                        view.loadUrl(url, headers);
                    } else {
                        view.loadUrl(url);
                    }
                    return true;
                }
            });

            wvmain.setWebChromeClient(new WebChromeClient() {
                public void onProgressChanged(WebView view, int progress) {
                    progressBar.setProgress(progress);
                    // The bar is hidden once a load reports 100 percent.
                    if (progress == 100) {
                        progressBar.setVisibility(View.GONE);
                    }
                }

            });

//set the userAgent here
            wvmain.getSettings().setUserAgentString("sqandroidapp2");
            //set whether you want to load at overview mode the webpage...
            wvmain.getSettings().setLoadWithOverviewMode(true);
//set whether you want to use wideViewport...
            wvmain.getSettings().setUseWideViewPort(true);


            wvmain.loadUrl(loadurl, headers);
            return rootView;
        }
    }
    //View for login screen
    public static class LoginFragment extends Fragment {

        public LoginFragment() {
            // Empty constructor required for fragment subclasses
        }
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // Shows the login form prefilled from "logindata" and starts CheckLogin with the typed
            // values when the button is pressed.
            View rootView = inflater.inflate(R.layout.activity_login, container, false);
            final Button loginbutton = rootView.findViewById(R.id.loginbutton);
            final EditText userid = rootView.findViewById(R.id.editTextid);
            final EditText passwd = rootView.findViewById(R.id.editTextpwd);
            final CheckBox remembercheckbox = rootView.findViewById(R.id.checkBox);
            final TextView responseview=rootView.findViewById(R.id.textViewresponse);
            SharedPreferences prefs = getActivity().getSharedPreferences(
                    "logindata", Context.MODE_PRIVATE);
            String uid= prefs.getString("userid", "");
            String pwd= prefs.getString("password", "");
            userid.setText(uid);
            passwd.setText(pwd);

            loginbutton.setOnClickListener(
                    new android.view.View.OnClickListener() {
                        public void onClick(View v) {

                            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                            // Set before the request starts; onPostExecute replaces it with the
                            // server message or clears it on network failure.
                            responseview.setText("Loggin in ...");
                            String uid = userid.getText().toString();
                            String pwd = passwd.getText().toString();
                            Boolean rememberlogin = remembercheckbox.isChecked();
                            TalraNix sq = (TalraNix) getActivity();
                            try {
                                // CheckLogin is an inner class, so it needs the activity instance;
                                // it receives the response view and remember flag, which
                                // doInBackground reads because logout leaves autologin at 0.
                                sq.new CheckLogin().execute(uid, pwd, responseview, getActivity(), rememberlogin);
                            } catch (Exception e) {
                                Toast.makeText(sq, "Network Connection not available", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
            return rootView;
        }
    }


}
