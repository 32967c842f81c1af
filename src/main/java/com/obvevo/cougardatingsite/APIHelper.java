/*
 * Wraps every network call of the app in static methods that post form fields with Ion, parse the
 * JSON reply and write the outcome into the views, lists, adapters and preferences that the caller
 * passes in. Two servers are involved. Login or signup first gets a "melon_token" from the account
 * server, and loginUser and melonCreateUser then hand it to simpleGetToken, which trades it with
 * the profile server for the "simple_token" kept in default SharedPreferences and opens
 * MainActivity. Later calls take one of these tokens as a parameter. Every callback treats a null
 * result as a connection failure, and the list loaders fill caller-owned lists in place before
 * calling notifyDataSetChanged.
 */
package com.obvevo.cougardatingsite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state of its own. Every public method returns before its request completes, and results
 * reach the app only through the views, lists, adapters and preference keys it is given, so a
 * caller must create and keep these objects before calling in.
 */
public class APIHelper {
    /**
     * Posts the credentials. On a reply without an "error" key it stores the returned token under
     * "melon_token" and the username under "username", then chains straight into simpleGetToken.
     * The progress bar is hidden on every failure path but left visible on success, because
     * simpleGetToken hides it when the second step ends.
     */
    public static void loginUser(final Context context, final ProgressBar progressBarCenter, final String username, final String password){

        // Taken before the request is sent so that the callback can write the tokens into it.
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        Ion.with(context)
                .load("https://accounts.example/api/1/get_user_token")
                .setBodyParameter("username", username)
                .setBodyParameter("password", password)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // Ion passes a null result when the request fails. The exception e is
                        // never inspected, so every transport failure gets the same alert whatever
                        // its cause.
                        if (result == null) {
                            showAlert(context, "Login Error", "Network or other error.");
                            progressBarCenter.setVisibility(View.GONE);
                            return;
                        }

                        try {
                            JSONObject jo = new JSONObject(result);

                            // A server-side failure is recognised only by the presence of an
                            // "error" key; its value is not read, so all login errors show the
                            // same toast.
                            if (jo.has("error")) {
                                progressBarCenter.setVisibility(View.GONE);
                                Toast.makeText(context, "Error, check your username or password.", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            // getString throws JSONException when "token" is missing, which lands
                            // in the catch below and shows the generic "Error." toast instead of
                            // the login-error one.
                            String token = jo.getString("token");

                            // Both keys are written before the exchange in simpleGetToken starts,
                            // so they remain stored even if that second step fails.
                            sp.edit().putString("melon_token", token).commit();
                            sp.edit().putString("username", username).commit();
                            // The token is passed on directly rather than read back from
                            // preferences, and the same progress bar is handed along so the second
                            // request can hide it.
                            simpleGetToken(context, progressBarCenter, token);

                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            progressBarCenter.setVisibility(View.GONE);
                            Toast.makeText(context, "Error.", Toast.LENGTH_SHORT).show();
                        }

                    }

                });
     }

    /**
     * Exchanges a melon token for the profile server's token, stores it as "simple_token" and
     * opens MainActivity. Both loginUser and melonCreateUser call it only after storing the melon
     * token, and it is the step that ends the login progress indicator on success.
     */
    public static void simpleGetToken(final Context context, final ProgressBar progressBarCenter, String melon_token) {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        Ion.with(context)
                .load("https://profiles.example:8081/api/1/simple_cougar/melon_signin")
                .setBodyParameter("melon_token", melon_token)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // Same failure handling as the first login step: a null result means the
                        // request failed, and the progress bar is hidden before returning.
                        if (result == null) {
                            showAlert(context, "Login Error", "Network or other error.");
                            progressBarCenter.setVisibility(View.GONE);
                            return;
                        }

                        try {
                            JSONObject jo = new JSONObject(result);

                            // Any "error" key stops the flow before anything is stored, so
                            // "simple_token" keeps whatever value it held before.
                            if (jo.has("error")) {
                                progressBarCenter.setVisibility(View.GONE);
                                Toast.makeText(context, "Error, check your username or password?", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            String token = jo.getString("token");

                            // The profile token is stored before MainActivity is started, so it is
                            // already in preferences when that activity is created.
                            sp.edit().putString("simple_token", token).commit();

                            progressBarCenter.setVisibility(View.GONE);

                            Intent i = new Intent(context, MainActivity.class);
                            // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started
                            // from a Context that is not an Activity; CLEAR_TOP removes any
                            // activities above an existing MainActivity in the task, so the login
                            // screens do not remain below it.
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(i);

                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            progressBarCenter.setVisibility(View.GONE);
                            Toast.makeText(context, "Error.", Toast.LENGTH_SHORT).show();
                        }

                    }

                });
    }

    /**
     * Creates an account on the account server, also sending "shuffle_available" with the fixed
     * value "2". On success it stores the token and username exactly as loginUser does and chains
     * into simpleGetToken, so a new user ends up in MainActivity without a separate login.
     */
    public static void melonCreateUser(final Context c, final ProgressBar progressBarCenter, final String username, final String password, final String email) {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(c);
        Ion.with(c)
                .load("https://accounts.example/api/1/create_user")
                .setBodyParameter("username", username)
                .setBodyParameter("password", password)
                .setBodyParameter("email", email)
                .setBodyParameter("shuffle_available", "2")
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // Failure messages carry numbers (#3, #4, #5) so the three failure kinds
                        // in this method can be told apart on screen.
                        if (result == null) {
                            showAlert(c, "Account Creation", "Connection or other problems(#3)");
                            progressBarCenter.setVisibility(View.GONE);
                            return;
                        }

                        try {
                            JSONObject jo = new JSONObject(result);

                            // Success is judged by the presence of "token", not the absence of
                            // "error"; a reply holding neither falls into the generic (#4) alert.
                            if (!jo.has("token")) {

                                progressBarCenter.setVisibility(View.GONE);

                                // Only the "username_not_available" code has its own message. Any
                                // other error code, for example {"error":"bad_email"}, gets the
                                // (#4) alert.
                                if (jo.has("error") && jo.getString("error").equals("username_not_available")) {
                                    showAlert(c, "Username Not Available", "Please choose another username.");
                                }
                                else {
                                    showAlert(c, "Account Creation", "Connection or other problems(#4)");
                                }

                                return;
                            }

                            String token = jo.getString("token");

                            // The toast appears before the token exchange, so it is shown even if
                            // simpleGetToken later fails.
                            Toast.makeText(c, "Signup Complete!", Toast.LENGTH_SHORT).show();

                            sp.edit().putString("melon_token", token).commit();
                            sp.edit().putString("username", username).commit();

                            APIHelper.simpleGetToken(c, progressBarCenter, token);

                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            progressBarCenter.setVisibility(View.GONE);
                            showAlert(c, "Account Creation", "Connection or other problems(#5)");
                        }

                    }
                });
    }

    /**
     * Sends only the profile fields present in map, together with the profile token; keys other
     * than the nine checked below are never sent. On success it shows a toast and finishes
     * activity when it is not null, so a null activity leaves the current screen open.
     */
    public static void profileUpdate(final Context c, final ProgressBar progressBarCenter, String simple_token, final HashMap<String, String> map, final Activity activity) {

        // The builder is kept in a variable so optional parameters can be added conditionally
        // before asString sends the request.
        Builders.Any.U b = Ion.with(c)
                .load("https://profiles.example:8081/api/1/simple_cougar/profile_update")
                .setBodyParameter("token", simple_token);

        // containsKey decides, not the value: a key mapped to an empty string is still sent,
        // whereas an absent key sends nothing for that field.
        if (map.containsKey("bio"))
            b.setBodyParameter("bio", map.get("bio"));

        if (map.containsKey("gender"))
            b.setBodyParameter("gender", map.get("gender"));

        if (map.containsKey("looking_for_male"))
            b.setBodyParameter("looking_for_male", map.get("looking_for_male"));

        if (map.containsKey("looking_for_female"))
            b.setBodyParameter("looking_for_female", map.get("looking_for_female"));

        if (map.containsKey("place"))
            b.setBodyParameter("place", map.get("place"));

        if (map.containsKey("looking_for_age_start"))
            b.setBodyParameter("looking_for_age_start", map.get("looking_for_age_start"));

        if (map.containsKey("looking_for_age_end"))
            b.setBodyParameter("looking_for_age_end", map.get("looking_for_age_end"));

        if (map.containsKey("birth_date"))
            b.setBodyParameter("birth_date", map.get("birth_date"));

        // The registration id can be sent with a profile update here, as well as by
        // updateLastSeen.
        if (map.containsKey("gcm_reg_id"))
            b.setBodyParameter("gcm_reg_id", map.get("gcm_reg_id"));

        b.asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // Both logs run before the null check, so a failed request logs "->null"
                        // as its result.
                        Log.d("API UPDATE PROFILE MAP", "->" + map.toString());
                        Log.d("API UPDATE PROFILE RESULT", "->" + result);
                        if (result == null) {
                            showAlert(c, "Profile Update", "Connection or other problems(#3)");
                            progressBarCenter.setVisibility(View.GONE);
                            return;
                        }

                        try {
                            JSONObject jo = new JSONObject(result);
                            // A server "error" key shows the (#2) alert and keeps the screen open
                            // so the user can retry.
                            if (jo.has("error")) {
                                showAlert(c, "Error.", "Error occurred(#2)");
                                progressBarCenter.setVisibility(View.GONE);
                                return;
                            }
                            progressBarCenter.setVisibility(View.GONE);
                            Toast.makeText(c, "Update Complete!", Toast.LENGTH_SHORT).show();
                            // Finishing happens only after the toast is queued; Toast does not
                            // depend on the activity staying open.
                            if (activity != null)
                                activity.finish();

                        } catch (JSONException e1) {
                            showAlert(c, "Error.", "Unpredicted error.");
                            progressBarCenter.setVisibility(View.GONE);
                            e1.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Runs in an AsyncTask because GoogleCloudMessaging.register blocks while it contacts the
     * messaging service. It then posts a last-seen update with the profile token, adding the
     * registration id when one was obtained, and in that case also registers the id with the
     * account server under the melon token. Neither reply is examined.
     */
    public static void updateLastSeen(final Context c, final String simple_token, final String melon_token) {

        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {

                GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(c);

                // obtain a GCM registration id
                String gcm_reg_id = "";
                try {
                      gcm_reg_id = gcm.register("GCM_SENDER_ID_1", "GCM_SENDER_ID_2", "GCM_SENDER_ID_3");
                } catch (IOException ex) {
                    // A registration failure is only logged; the last-seen update below is still
                    // sent, without the id.
                    Log.d("GCM_ERROR", "error", ex);
                    ex.printStackTrace();
                }

                // send gcm_reg_id
                Builders.Any.U simpleBuilder = Ion.with(c)
                        .load("https://profiles.example:8081/api/1/simple_cougar/update_last_seen")
                        .setBodyParameter("token", simple_token);

                // The id is added only when registration returned a non-empty value, so the
                // profile server never receives an empty one.
                if (!TextUtils.isEmpty(gcm_reg_id)) {
                    simpleBuilder.setBodyParameter("gcm_reg_id", gcm_reg_id);
                }


                // The callback is empty and Ion runs the request asynchronously, so doInBackground
                // does not wait for it and its outcome is never checked.
                simpleBuilder.asString()
                        .setCallback(new FutureCallback<String>() {
                            @Override
                            public void onCompleted(Exception e, String result) {

                            }
                        });

                // The account-server call runs only with a real id and has no callback at all; it
                // is started and its result is dropped.
                if (!TextUtils.isEmpty(gcm_reg_id)) {

                    // register the GCM id with the account service
                    Ion.with(c)
                            .load("https://accounts.example/api/1/update_gcm_id_with_namespace")
                            .setBodyParameter("token", melon_token)
                            .setBodyParameter("namespace", SimpleConstants.MELON_NAMESPACE)
                            .setBodyParameter("gcm_reg_id", gcm_reg_id)
                            .asString();
                }


                // The task produces no result and overrides nothing else, so nothing runs on
                // completion.
                return null;
            }
        }.execute();

    }

    /**
     * Uploads a photo as a multipart form with the profile token. On success it shows a toast and
     * finishes c, which it casts to Activity, so c must be an Activity. The text view is hidden
     * together with the progress bar once the request completes, whatever the outcome.
     */
    public static void profilePhotoUpdate(final Context c, final TextView textView, final ProgressBar progressBarCenter, String simple_token, String pic_file_path)
    {
        // Multipart is used rather than plain body parameters because a file part is added next.
        Builders.Any.M b = Ion.with(c)
                .load("https://profiles.example:8081/api/1/simple_cougar/profile_photo_update")
                .setMultipartParameter("token", simple_token);

        File file = new File(pic_file_path);
        // When the path does not point to an existing file, the request is still sent with only
        // the token part.
        if (file.exists()) {
            b.setMultipartFile("photo", file);
        }

        b.asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {

                        // Both views are hidden first so they also disappear on every failure path
                        // below.
                        progressBarCenter.setVisibility(View.GONE);
                        textView.setVisibility(View.GONE);

                        if (result == null)
                        {
                            showAlert(c, "Profile Photo Update", "Connection or other problems(#3)");
                            return;
                        }

                        try {
                            JSONObject jo = new JSONObject(result);
                            if (jo.has("error")) {
                                showAlert(c, "Error.", "Error occurred(#2)");
                                return;
                            }
                            Toast.makeText(c, "Update Complete!", Toast.LENGTH_SHORT).show();
                            ((Activity) c).finish();

                        } catch (JSONException e1) {
                            showAlert(c, "Error.", "Unpredicted error.");
                            e1.printStackTrace();
                        }
                    }
                });

    }

    /**
     * Fills list with the places returned by the server, prefixed by a "choose place" entry with
     * code "0", refreshes the adapter and selects the entry whose Code equals selected_place_code.
     */
    public static void getPlaces(final Context c, final String token, final Spinner spinner, final ProfilePlaceAdapter adapter, final List<ProfilePlace> list, final String selected_place_code)
    {

        Ion.with(c)
                .load("https://profiles.example:8081/api/1/simple_cougar/get_places")
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        if (result == null)
                        {
                            Toast.makeText(c, "Connection or other problems(#4)", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        try {
                            // Parsing happens before list.clear(), so a reply that is not a JSON
                            // array leaves the previous entries in place.
                            JSONArray ja = new JSONArray(result);
                            int length = ja.length();

                            list.clear();
                            // The prompt entry always takes index 0, so server places start at
                            // index 1 and spinner positions are offset by one from the array.
                            ProfilePlace pp = new ProfilePlace();
                            pp.Code = "0";
                            pp.Name = c.getString(R.string.choose_place);
                            list.add(pp);

                            for (int i = 0; i < length; i++)
                            {
                                ProfilePlace pp1 = new ProfilePlace();
                                // Unlike the profile loaders, Code and Name are required:
                                // getString throws for a missing key and the catch shows the (#5)
                                // toast.
                                pp1.Code = ja.getJSONObject(i).getString("Code");
                                pp1.Name = ja.getJSONObject(i).getString("Name");
                                list.add(pp1);
                            }

                            // The adapter is notified before setSelection so the spinner already
                            // knows the new entries when a position is chosen.
                            adapter.notifyDataSetChanged();

                            if (!TextUtils.isEmpty(selected_place_code))
                            {
                                int index = -1;
                                // The loop has no break, so with duplicate codes the last match
                                // wins. Example: codes ["0","12","7"] with selected "7" give index
                                // 2; passing "0" selects the prompt.
                                for (int i = 0; i < list.size(); i++)
                                {
                                    if(list.get(i).Code.equals(selected_place_code))
                                    {
                                        index = i;
                                    }
                                }

                                // An unknown code leaves index at -1 and the current selection
                                // unchanged.
                                if (index != -1) {
                                    // The second argument false makes the selection without
                                    // animation.
                                    spinner.setSelection(index, false);
                                }
                            }

                        } catch (JSONException e1) {
                            Toast.makeText(c, "Connection or other problems(#5)", Toast.LENGTH_SHORT).show();
                            e1.printStackTrace();
                        }
                    }

                });
    }

    /**
     * Searches profiles with the criteria in map. showMoreButton also selects the mode: when
     * non-null, the next page is requested with offset equal to the current list size and
     * appended; when null, a new search replaces the list.
     */
    public static void profileSearch(final Context c, final ProgressBar progressBar, final HashMap<String, String> map, final ListView listView, final ResultProfileAdapter adapter, final List<ResultProfile> list, final Button showMoreButton)
    {

        Builders.Any.B b = Ion.with(c)
                .load("https://profiles.example:8081/api/1/simple_cougar/search_profiles");

        if (showMoreButton != null)
        {
            showMoreButton.setVisibility(View.GONE);
            // The offset is the number of items already shown. Example: with 20 loaded the request
            // sends "20", and the new results are appended after index 19.
            b.setBodyParameter("offset", String.valueOf(list.size()));
        }

        if (map.containsKey("gender"))
            b.setBodyParameter("gender", map.get("gender"));

        if (map.containsKey("looking_for_male"))
            b.setBodyParameter("looking_for_male", map.get("looking_for_male"));

        if (map.containsKey("looking_for_female"))
            b.setBodyParameter("looking_for_female", map.get("looking_for_female"));

        if (map.containsKey("place"))
            b.setBodyParameter("place", map.get("place"));

        // The two birth-date bounds are sent independently, so a search can have only a lower or
        // only an upper bound.
        if (map.containsKey("birth_date_start"))
            b.setBodyParameter("birth_date_start", map.get("birth_date_start"));
        if (map.containsKey("birth_date_end"))
            b.setBodyParameter("birth_date_end", map.get("birth_date_end"));

        if (map.containsKey("looking_for_age"))
            b.setBodyParameter("looking_for_age", map.get("looking_for_age"));

        b.asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // The progress bar is hidden and the button restored before the result is
                        // checked, so both also happen on failure and the user can retry the page.
                        progressBar.setVisibility(View.GONE);

                        if (showMoreButton != null)
                        {
                            showMoreButton.setVisibility(View.VISIBLE);
                        }

                        if (result == null)
                        {
                            Toast.makeText(c, "Connection or other problems(#4)", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        try {
                            JSONArray ja = new JSONArray(result);
                            int length = ja.length();

                            // Clearing happens only after a successful parse, so a failed new
                            // search leaves the old results on screen.
                            if (showMoreButton == null)
                            {
                                list.clear();
                            }

                            for (int i = 0; i < length; i++) {
                                ResultProfile r = new ResultProfile();
                                // optString with a "" default turns missing fields into empty
                                // strings instead of errors.
                                r.Username = ja.getJSONObject(i).optString("username", "");
                                r.Bio = ja.getJSONObject(i).optString("bio", "");
                                r.BirthDate = ja.getJSONObject(i).optString("birth_date", "");
                                r.Photo= ja.getJSONObject(i).optString("photo", "");
                                r.Place= ja.getJSONObject(i).optString("place", "");
                                list.add(r);
                            }

                            adapter.notifyDataSetChanged();

                            // The listener is registered again after every successful load; it
                            // reads list at click time, so appended pages are covered without
                            // extra work.
                            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    String username = list.get(position).Username;
                                    Intent intent = new Intent(c, ShowProfileActivity.class);
                                    intent.putExtra("username", username);
                                    c.startActivity(intent);
                                }
                            });

                        } catch (JSONException e1) {
                            Toast.makeText(c, "Connection or other problems(#5)", Toast.LENGTH_SHORT).show();
                            e1.printStackTrace();
                        }
                    }
                });

    }
    /**
     * Same paging contract as profileSearch (non-null button appends from offset list.size(), null
     * replaces the list), but no filter criteria and no token are sent.
     */
    public static void latestProfiles(final Context c, final ProgressBar progressBar, final ListView listView, final ResultProfileAdapter adapter, final List<ResultProfile> list, final Button showMoreButton)
    {
        Builders.Any.B b = Ion.with(c)
                .load("https://profiles.example:8081/api/1/simple_cougar/latest_profiles");

        // The offset and the button hiding both happen before asString, so their order here does
        // not matter.
        if (showMoreButton != null)
        {
            b.setBodyParameter("offset", String.valueOf(list.size()));
            showMoreButton.setVisibility(View.GONE);
        }

        b.asString()
            .setCallback(new FutureCallback<String>() {
                @Override
                public void onCompleted(Exception e, String result) {
                    progressBar.setVisibility(View.GONE);

                    if (showMoreButton != null)
                    {
                        showMoreButton.setVisibility(View.VISIBLE);
                    }

                    if (result == null)
                    {
                        Toast.makeText(c, "Connection or other problems(#4)", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    try {
                        JSONArray ja = new JSONArray(result);
                        int length = ja.length();

                        if (showMoreButton == null)
                        {
                            list.clear();
                        }

                        for (int i = 0; i < length; i++)
                        {
                            ResultProfile r = new ResultProfile();
                            r.Username = ja.getJSONObject(i).optString("username", "");
                            r.Bio = ja.getJSONObject(i).optString("bio", "");
                            r.BirthDate = ja.getJSONObject(i).optString("birth_date", "");
                            r.Photo = ja.getJSONObject(i).optString("photo", "");
                            r.Place = ja.getJSONObject(i).optString("place", "");
                            list.add(r);
                        }

                        adapter.notifyDataSetChanged();

                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                String username = list.get(position).Username;
                                Intent intent = new Intent(c, ShowProfileActivity.class);
                                intent.putExtra("username", username);
                                c.startActivity(intent);
                            }
                        });

                    } catch (JSONException e1) {
                        Toast.makeText(c, "Connection or other problems(#5)", Toast.LENGTH_SHORT).show();
                        e1.printStackTrace();
                    }
                }
            });


    }

    /**
     * Loads the favorites of the token's owner. The list is never cleared, so results are appended
     * to whatever it holds; a caller that wants a fresh view passes an empty list.
     */
    public static void favoriteList(final Context c, final String token, final ProgressBar progressBar, final ListView listView, final ResultProfileAdapter adapter, final List<ResultProfile> list)
    {
        Builders.Any.B b = Ion.with(c)
                .load("https://profiles.example:8081/api/1/simple_cougar/favorite_list");

        b.setBodyParameter("token", token);

        b.asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // Hidden before any check, so the progress bar disappears on failure too.
                        progressBar.setVisibility(View.GONE);

                        if (result == null)
                        {
                            Toast.makeText(c, "Connection or other problems(#4)", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        try {
                            JSONArray ja = new JSONArray(result);
                            int length = ja.length();

                            for (int i = 0; i < length; i++)
                            {
                                ResultProfile r = new ResultProfile();
                                r.Username = ja.getJSONObject(i).optString("username", "");
                                r.Bio = ja.getJSONObject(i).optString("bio", "");
                                r.BirthDate = ja.getJSONObject(i).optString("birth_date", "");
                                r.Photo = ja.getJSONObject(i).optString("photo", "");
                                r.Place = ja.getJSONObject(i).optString("place", "");
                                list.add(r);
                            }

                            adapter.notifyDataSetChanged();

                            // Same click handling as the search loaders: the tapped position
                            // indexes the shared list and opens ShowProfileActivity for that
                            // username.
                            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    String username = list.get(position).Username;
                                    Intent intent = new Intent(c, ShowProfileActivity.class);
                                    intent.putExtra("username", username);
                                    c.startActivity(intent);
                                }
                            });

                        } catch (JSONException e1) {
                            Toast.makeText(c, "Connection or other problems(#5)", Toast.LENGTH_SHORT).show();
                            e1.printStackTrace();
                        }
                    }
                });


    }

    /**
     * Loads the users who added the token's owner to their favorites, with the same append-only
     * filling and click handling as favoriteList.
     */
    public static void peopleFavoritedMeList(final Context c, final String token, final ProgressBar progressBar, final ListView listView, final ResultProfileAdapter adapter, final List<ResultProfile> list)
    {
        Builders.Any.B b = Ion.with(c)
                .load("https://profiles.example:8081/api/1/simple_cougar/favorited_me_list");

        b.setBodyParameter("token", token);

        b.asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        progressBar.setVisibility(View.GONE);

                        if (result == null)
                        {
                            Toast.makeText(c, "Connection or other problems(#4)", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        try {
                            JSONArray ja = new JSONArray(result);
                            int length = ja.length();

                            for (int i = 0; i < length; i++) {
                                ResultProfile r = new ResultProfile();
                                r.Username = ja.getJSONObject(i).optString("username", "");
                                r.Bio = ja.getJSONObject(i).optString("bio", "");
                                r.BirthDate = ja.getJSONObject(i).optString("birth_date", "");
                                r.Photo = ja.getJSONObject(i).optString("photo", "");
                                r.Place = ja.getJSONObject(i).optString("place", "");
                                list.add(r);
                            }

                            adapter.notifyDataSetChanged();

                            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    String username = list.get(position).Username;
                                    Intent intent = new Intent(c, ShowProfileActivity.class);
                                    intent.putExtra("username", username);
                                    c.startActivity(intent);
                                }
                            });

                        } catch (JSONException e1) {
                            Toast.makeText(c, "Connection or other problems(#5)", Toast.LENGTH_SHORT).show();
                            e1.printStackTrace();
                        }
                    }
                });


    }

    /**
     * Adds favorited_username to the token owner's favorites and on success swaps the visible
     * button from add to delete. Every failure path shows the add button again, while the delete
     * button changes only on success.
     */
    public static void addToFavorites(final Context c, String token, String favorited_username, final Button addToFavoritesButton, final Button deleteFromFavoritesButton)
    {
        Builders.Any.B b = Ion.with(c)
                .load("https://profiles.example:8081/api/1/simple_cougar/favorite_add");
        b.setBodyParameter("token", token);
        b.setBodyParameter("favorited_username", favorited_username);
        b.asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {

                        if (result == null)
                        {
                            // Restoring the add button lets the user retry after a failed request.
                            addToFavoritesButton.setVisibility(View.VISIBLE);
                            Toast.makeText(c, "Connection or other problems(#4)", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        try {
                            JSONObject jo = new JSONObject(result);
                            // A missing or non-boolean "success" reads as false and is handled as
                            // a failure.
                            boolean success = jo.optBoolean("success", false);

                            if (success) {
                                addToFavoritesButton.setVisibility(View.GONE);
                                deleteFromFavoritesButton.setVisibility(View.VISIBLE);
                            }
                            else {
                                addToFavoritesButton.setVisibility(View.VISIBLE);
                            }

                        } catch (JSONException e1) {
                            addToFavoritesButton.setVisibility(View.VISIBLE);
                            Toast.makeText(c, "Connection or other problems(#5)", Toast.LENGTH_SHORT).show();
                            e1.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Mirror of addToFavorites: on success the delete button is hidden and the add button shown,
     * and a failed reply shows the delete button again.
     */
    public static void deleteFromFavorites(final Context c, String token, String favorited_username, final Button addToFavoritesButton, final Button deleteFromFavoritesButton)
    {
        Builders.Any.B b = Ion.with(c)
                .load("https://profiles.example:8081/api/1/simple_cougar/favorite_delete");
        b.setBodyParameter("token", token);
        b.setBodyParameter("favorited_username", favorited_username);
        b.asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {

                        if (result == null)
                        {
                            deleteFromFavoritesButton.setVisibility(View.VISIBLE);
                            Toast.makeText(c, "Connection or other problems(#4)", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        try {
                            JSONObject jo = new JSONObject(result);
                            // As in addToFavorites, an absent "success" counts as failure.
                            boolean success = jo.optBoolean("success", false);

                            if (success) {
                                addToFavoritesButton.setVisibility(View.VISIBLE);
                                deleteFromFavoritesButton.setVisibility(View.GONE);
                            }
                            else {
                                deleteFromFavoritesButton.setVisibility(View.VISIBLE);
                            }

                        } catch (JSONException e1) {
                            Toast.makeText(c, "Connection or other problems(#5)", Toast.LENGTH_SHORT).show();
                            e1.printStackTrace();
                        }

                    }
                });

    }

    /**
     * Asks whether favorited_username is already a favorite and shows exactly one of the two
     * buttons. On a null result or an unparseable reply neither button's visibility changes.
     */
    public static void isFavorited(final Context c,final String token, final String favorited_username, final Button addToFavoritesButton, final Button deleteFromFavoritesButton)
    {
        Builders.Any.B b = Ion.with(c)
                .load("https://profiles.example:8081/api/1/simple_cougar/is_favorited");
        b.setBodyParameter("token", token);
        b.setBodyParameter("favorited_username", favorited_username);
        b.asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {

                        if (result == null)
                        {
                            Toast.makeText(c, "Connection or other problems(#4)", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        try {
                            JSONObject jo = new JSONObject(result);
                            // A missing flag reads as false, so the add button is shown.
                            boolean is_favorited = jo.optBoolean("is_favorited", false);

                            if (is_favorited)
                            {
                                addToFavoritesButton.setVisibility(View.GONE);
                                deleteFromFavoritesButton.setVisibility(View.VISIBLE);
                            }
                            else {
                                addToFavoritesButton.setVisibility(View.VISIBLE);
                                deleteFromFavoritesButton.setVisibility(View.GONE);
                            }

                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }

                    }

                });
    }

    /**
     * Posts feedback text with the profile token. The parameter is typed as SendFeedbackActivity
     * so it serves both as the Context and as the screen finished on success. A reply with success
     * false gets the same (#5) toast as a parse failure and keeps the screen open.
     */
    public static void sendFeedback(final SendFeedbackActivity activity, String token, String text, final ProgressBar progressBar) {
        Builders.Any.B b = Ion.with(activity)
                .load("https://profiles.example:8081/api/1/simple_cougar/feedback_add");
        b.setBodyParameter("token", token);
        b.setBodyParameter("text", text);
        b.asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result)
                    {
                        progressBar.setVisibility(View.GONE);

                        if (result == null)
                        {
                            Toast.makeText(activity, "Connection or other problems(#4)", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        try {
                            JSONObject jo = new JSONObject(result);
                            boolean success = jo.optBoolean("success", false);

                            if (success)
                            {
                                Toast.makeText(activity, "Feedback sent.", Toast.LENGTH_SHORT).show();
                                activity.finish();
                            }
                            else {
                                Toast.makeText(activity, "Connection or other problems(#5)", Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            Toast.makeText(activity, "Connection or other problems(#5)", Toast.LENGTH_SHORT).show();
                        }

                    }

                });
    }

    /**
     * Searches profiles by part of a username. Matches are appended without clearing the list and
     * without a click listener, so the caller prepares the list and handles taps itself.
     */
    public static void searchProfileWithUsername(final Context c, String username_part, final List<ResultProfile> list, final ResultProfileAdapter adapter, final ProgressBar progressBar)
    {

        Builders.Any.B b = Ion.with(c)
                .load("https://profiles.example:8081/api/1/simple_cougar/search_profile_with_username");
        b.setBodyParameter("username", username_part);
        b.asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result)
                    {
                        progressBar.setVisibility(View.GONE);

                        if (result == null)
                        {
                            Toast.makeText(c, "Connection or other problems(#4)", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        try {
                            JSONArray ja = new JSONArray(result);
                            int length = ja.length();

                            for (int i = 0; i < length; i++) {
                                ResultProfile r = new ResultProfile();
                                r.Username = ja.getJSONObject(i).optString("username", "");
                                r.Bio = ja.getJSONObject(i).optString("bio", "");
                                r.BirthDate = ja.getJSONObject(i).optString("birth_date", "");
                                r.Photo = ja.getJSONObject(i).optString("photo", "");
                                r.Place = ja.getJSONObject(i).optString("place", "");
                                list.add(r);
                            }

                            adapter.notifyDataSetChanged();

                        } catch (JSONException e1) {
                            Toast.makeText(c, "Connection or other problems(#5)", Toast.LENGTH_SHORT).show();
                            e1.printStackTrace();
                        }

                    }

                });
    }

    /**
     * Loads the token owner's notifications and appends them to list; each of the four fields
     * defaults to "" when absent, and the list is not cleared first.
     */
    public static void notificationList(final Context c, final String token, final List<Notification> list, final NotificationAdapter adapter, final ProgressBar progressBar)
    {

        Builders.Any.B b = Ion.with(c)
                .load("https://profiles.example:8081/api/1/simple_cougar/notification_list");
        b.setBodyParameter("token", token);
        b.asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result)
                    {
                        progressBar.setVisibility(View.GONE);

                        if (result == null)
                        {
                            Toast.makeText(c, "Connection or other problems(#4)", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        try {
                            JSONArray ja = new JSONArray(result);
                            int length = ja.length();

                            for (int i = 0; i < length; i++) {
                                Notification n = new Notification();
                                n.Text= ja.getJSONObject(i).optString("text", "");
                                n.ClickType= ja.getJSONObject(i).optString("click_type", "");
                                n.ClickValue= ja.getJSONObject(i).optString("click_value", "");
                                n.CreatedAt= ja.getJSONObject(i).optString("created_at", "");
                                list.add(n);
                            }

                            adapter.notifyDataSetChanged();

                        } catch (JSONException e1) {
                            Toast.makeText(c, "Connection or other problems(#5)", Toast.LENGTH_SHORT).show();
                            e1.printStackTrace();
                        }

                    }

                });
    }

    /**
     * Sets the username label at once, then fetches the public profile with the username placed in
     * the URL path, fills the bio, builds a one-line description and loads the photo.
     */
    public static void showProfile(final Context c, String username, final ImageView imageView, TextView usernameTextView, final TextView bioTextView, final TextView descriptionTextView)
    {

        // Set before the request so the label shows even if the fetch fails.
        usernameTextView.setText(username);

        Ion.with(c)
                .load("https://profiles.example:8081/api/1/simple_cougar/get_profile_info/"+username)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        if (result == null)
                        {
                            Toast.makeText(c, "Connection or other problems(#4)", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        try {
                            JSONObject jo = new JSONObject(result);

                            bioTextView.setText(jo.optString("bio",""));

                            String birth_date = jo.optString("birth_date", "");
                            String gender = jo.optString("gender", "");
                            String place = jo.optString("place", "");
                            String photo = jo.optString("photo", "");

                            // Parts are joined in the fixed order gender, age, place, and empty
                            // parts are skipped. Example: gender "f", empty birth_date and place
                            // "Lyon" give the female string followed by ", Lyon".
                            List<String> descList = new ArrayList<String>();

                            // Only "m" and "f" are recognised; any other value leaves gender out
                            // of the description.
                            if (gender.equals("m"))
                                descList.add(c.getString(R.string.male));

                            if (gender.equals("f"))
                                descList.add(c.getString(R.string.female));

                            // The age text is whatever Helper.BirthDateToAge returns for the raw
                            // birth_date string.
                            if (!TextUtils.isEmpty(birth_date))
                                descList.add(Helper.BirthDateToAge(birth_date));

                            if (!TextUtils.isEmpty(place))
                                descList.add(place);

                            descriptionTextView.setText(TextUtils.join(", ", descList));

                            // The photo URL from the reply is loaded by a second Ion request
                            // straight into imageView, which shows the launcher icon while it
                            // loads.
                            Ion.with(c)
                                    .load(photo)
                                    .withBitmap()
                                    .placeholder(R.drawable.ic_launcher)
                                    .intoImageView(imageView);

                        } catch (JSONException e1) {
                            Toast.makeText(c, "Connection or other problems(#5)", Toast.LENGTH_SHORT).show();
                            e1.printStackTrace();
                        }

                    }

                });
    }

    /**
     * Shows a modal alert with a single OK button. setCancelable(false) means a back press or an
     * outside tap cannot dismiss it, only OK can. The Context must be able to host a dialog, such
     * as an Activity.
     */
    private static void showAlert(Context c, String title, String message) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(c);
        alertDialogBuilder.setTitle(title);

        alertDialogBuilder
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK",new DialogInterface.OnClickListener() {
                    // Empty on purpose: AlertDialog dismisses itself when a button is clicked, so
                    // nothing else is needed.
                    public void onClick(DialogInterface dialog,int id) {

                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
}
