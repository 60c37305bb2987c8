/*
 * Polls the server for challenges newer than the last stored serial number and posts one
 * notification about them. The alarm set in TalraNix.onCreate starts this service, and
 * onHandleIntent runs on the IntentService worker thread. It first reads "sn" from the
 * "challengesdata" preferences and requests challengesdata.php with that value. It then parses the
 * "challenges" array, stores the serial of the last entry back as "sn", and notifies with either
 * the last entry's name or a count. Tapping the notification opens TalraNix.
 */
package com.talranix.www2.talranix;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.NotificationCompat;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChallengeNotify extends IntentService {


    /**
     * IntentService needs a no-argument constructor; the string names its worker thread.
     */
    public ChallengeNotify() {
        super("ChallengeNotify");
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {
        String result ="";
        // Defaults to 0 when nothing is stored yet, so the first poll asks for every challenge
        // after serial 0.
        int lastsn=0;

        ConnectivityManager connMgr = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // Without a connected network nothing is fetched, stored or notified.
        if (networkInfo != null && networkInfo.isConnected()) {

            InputStream in = null;
            try {

                SharedPreferences prefs = getSharedPreferences(
                        "challengesdata", Context.MODE_PRIVATE);
                lastsn = prefs.getInt("sn", 0);

                // The server is told the last serial seen; for example, a stored 12 sends
                // ?lastsn=12.
                URL url = new URL(TalraNix.appurl+"/challengesdata.php?lastsn="+lastsn);
                URLConnection urlConnection = url.openConnection();
                in = new BufferedInputStream(urlConnection.getInputStream());
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                StringBuilder sb = new StringBuilder();
                String line = null;
                String newLine = System.getProperty("line.separator");
                // readLine drops line terminators, so the platform separator is appended again;
                // trailing whitespace does not upset the JSON parser.
                while ((line = reader.readLine()) != null) {
                    sb.append(line + newLine);
                }
                // sb to String
                result = sb.toString();

            } catch (Exception e) {
                // Any failure while fetching leaves result at its initial value.
                System.out.println("Exception" + e);
            } finally {
                try {
                    // Closing in finally releases the stream even when reading throws; errors from
                    // close are ignored.
                    if (in != null) in.close();
                } catch (Exception e) {
                }
            }

            if (result != "") {
                // Starts equal to lastsn, so an empty array or an early parse failure leaves the
                // stored serial untouched.
                int newlastsn=lastsn;
                int challengescount=0;
                String notimessage="";

                try {
                    JSONObject jObject = new JSONObject(result);

                    JSONArray jsonArray = jObject.getJSONArray("challenges");

                    // The count is kept for choosing between the single-name message and the
                    // plural message below.
                    challengescount = jsonArray.length();

                    // Each pass overwrites the message and serial, so the last element wins:
                    // entries with sn 13, 14 and 15 give newlastsn 15 and a message naming entry
                    // 15.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String sn = jsonObject.getString("sn");
                        String name = jsonObject.getString("name");

                        notimessage="\"" + name + "\" posted. Do not miss out.";
                        newlastsn = Integer.parseInt(sn);

                    }

                } catch (JSONException e) {
                    // Values set before a malformed element survive; if the second element fails,
                    // the first element's name and serial are kept.
                    e.printStackTrace();
                }

                // Persisted only on change, so the next poll asks for challenges after the newest
                // one seen.
                if(newlastsn != lastsn){
                    SharedPreferences prefs = getSharedPreferences(
                            "challengesdata", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor=prefs.edit();
                    editor.putInt("sn",newlastsn);
                    editor.commit();
                }

                // With more than one new entry the message names the count instead, e.g. three
                // entries give "3 New challenges posted. Do not miss out.".
                if(challengescount > 1 && newlastsn != lastsn){
                    notimessage=challengescount+" New challenges posted. Do not miss out.";
                }

                if(notimessage != ""){
                    NotificationCompat.Builder mBuilder =
                            new NotificationCompat.Builder(this)
                                    .setSmallIcon(R.drawable.ic_launcher)
                                    .setContentTitle("New Challenge posted")
                                    .setContentText(notimessage);
                    // The notification is dismissed when the user taps it.
                    mBuilder.setAutoCancel(true);

                    Intent resultIntent = new Intent(this, TalraNix.class);
                    // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across
                    // polls and updates its extras.
                    PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                    mBuilder.setContentIntent(resultPendingIntent);
                    // A fixed id means each new notification replaces the previous one instead of
                    // stacking.
                    int mNotificationId = 1;
                    NotificationManager mNotifyMgr =
                            (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    mNotifyMgr.notify(mNotificationId, mBuilder.build());

                }

            }
        }
    }

}
