/*
 * Exercises APIHelper's list and profile calls, with members and their profiles set up directly
 * through StandIns. Each call runs asynchronously, so the tests wait until a list reaches a given
 * size and the progress bar is GONE, which marks the call as finished. Rows are checked through
 * the project adapters' getView, clicks through Robolectric's record of started activities, and
 * errors through the latest toast.
 */
package com.obvevo.cougardatingsite;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.StandIns;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// The public list calls of APIHelper, handed a ListView, the project's adapter and a list as a caller would.
public class ListCallsTest extends ServerTestBase {

    /**
     * A MainActivity that serves as the context, shows toasts and records started activities.
     */
    Activity activity;
    ListView listView;
    ProgressBar progressBar;
    List<ResultProfile> list = new ArrayList<ResultProfile>();
    ResultProfileAdapter adapter;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Created in code outside any layout, and tied to the shared list through the adapter.
        listView = new ListView(activity);
        progressBar = new ProgressBar(activity);
        adapter = new ResultProfileAdapter(activity, list);
        listView.setAdapter(adapter);
    }

    private void waitForSize(final List<?> items, final int size) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The size alone can match too early, as an empty list does before the call has
                // finished, so a GONE bar is also required.
                return items.size() == size && progressBar.getVisibility() == View.GONE;
            }
        });
    }

    private List<String> usernames() {
        List<String> names = new ArrayList<String>();
        for (ResultProfile r : list)
            names.add(r.Username);
        return names;
    }

    @Test
    public void latestProfilesWithShowMoreAndClick() throws Exception {
        // Twelve members are added in order, member0 to member11.
        for (int i = 0; i < 12; i++)
            StandIns.addMember("member" + i, "pw");
        // The place is stored as a code; the result is expected to carry the name New York for
        // code 3.
        StandIns.profile("member11").place = "3";

        APIHelper.latestProfiles(activity, progressBar, listView, adapter, list, null);
        // The first page holds ten profiles, newest first, so member11 leads.
        waitForSize(list, 10);
        assertEquals("member11", list.get(0).Username);
        assertEquals("New York", list.get(0).Place);
        View row = adapter.getView(0, null, listView);
        assertEquals("member11", ((TextView) row.findViewById(R.id.textViewUsername)).getText().toString());

        Button showMoreButton = new Button(activity);
        // With a show-more button passed, the next page is appended to the list, not put in its
        // place: member0 ends up at index 11, and the button stays visible.
        APIHelper.latestProfiles(activity, progressBar, listView, adapter, list, showMoreButton);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.size() > 10;
            }
        });
        assertEquals("member0", list.get(11).Username);
        assertEquals(View.VISIBLE, showMoreButton.getVisibility());

        // Position 1 holds member10, so the click should open ShowProfileActivity with that
        // username.
        listView.performItemClick(null, 1, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowProfileActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("member10", intent.getStringExtra("username"));
    }

    @Test
    public void profileSearchAppliesTheCriteria() throws Exception {
        // Each row gives username, gender, birth date and place code.
        String[][] members = {{"ada", "f", "1960-05-01", "1"}, {"ben", "m", "1960-05-01", "1"},
                {"cleo", "f", "1985-05-01", "1"}, {"dora", "f", "1962-05-01", "2"}};
        for (String[] m : members) {
            StandIns.addMember(m[0], "pw");
            StandIns.profile(m[0]).gender = m[1];
            StandIns.profile(m[0]).birthDate = m[2];
            StandIns.profile(m[0]).place = m[3];
        }
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("gender", "f");
        map.put("birth_date_start", "1950-01-01");
        // Women born in this range are ada and dora; ben is male and cleo was born too late.
        map.put("birth_date_end", "1970-01-01");

        APIHelper.profileSearch(activity, progressBar, map, listView, adapter, list, null);
        waitForSize(list, 2);
        // The order is checked as well: dora first.
        assertEquals(Arrays.asList("dora", "ada"), usernames());

        // The same map with place 1 added leaves only ada, because dora's place is 2.
        map.put("place", "1");
        APIHelper.profileSearch(activity, progressBar, map, listView, adapter, list, null);
        waitForSize(list, 1);
        assertEquals("ada", list.get(0).Username);
    }

    @Test
    public void searchProfileWithUsername() throws Exception {
        for (String name : new String[]{"Anna", "joanne", "bert"})
            StandIns.addMember(name, "pw");
        // "ann" must match regardless of case and anywhere in the name, so Anna and joanne are
        // found and bert is not.
        APIHelper.searchProfileWithUsername(activity, "ann", list, adapter, progressBar);
        waitForSize(list, 2);
        assertEquals(Arrays.asList("joanne", "Anna"), usernames());
    }

    @Test
    public void favoritesBothWaysAndTheNotification() throws Exception {
        // Element 1 of addMember's result is the simple token that the API calls take.
        String alice = StandIns.addMember("alice", "pw")[1];
        String bob = StandIns.addMember("bob", "pw")[1];
        final Button add = new Button(activity);
        final Button delete = new Button(activity);
        APIHelper.addToFavorites(activity, alice, "bob", add, delete);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Adding a favorite swaps the buttons: delete is shown and add is hidden.
                return delete.getVisibility() == View.VISIBLE && add.getVisibility() == View.GONE;
            }
        });

        APIHelper.favoriteList(activity, alice, progressBar, listView, adapter, list);
        waitForSize(list, 1);
        assertEquals("bob", list.get(0).Username);
        // The list is shared, so it is cleared before the second call's result is counted.
        list.clear();
        APIHelper.peopleFavoritedMeList(activity, bob, progressBar, listView, adapter, list);
        waitForSize(list, 1);
        assertEquals("alice", list.get(0).Username);

        List<Notification> notifications = new ArrayList<Notification>();
        NotificationAdapter notificationAdapter = new NotificationAdapter(activity, notifications);
        // Being favorited gives bob a notification that points at alice's profile.
        APIHelper.notificationList(activity, bob, notifications, notificationAdapter, progressBar);
        waitForSize(notifications, 1);
        assertEquals("profile", notifications.get(0).ClickType);
        assertEquals("alice", notifications.get(0).ClickValue);
        View row = notificationAdapter.getView(0, null, listView);
        assertEquals(notifications.get(0).Text, ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
    }

    @Test
    public void aListCallWithABadTokenShowsTheError() throws Exception {
        APIHelper.favoriteList(activity, "no-such-token", progressBar, listView, adapter, list);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The bad token must show up as this toast text.
                return "Connection or other problems(#5)".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // Nothing is added to the list when the call fails.
        assertTrue(list.isEmpty());
    }

    @Test
    public void profilePhotoUpdateUploadsTheFile() throws Exception {
        String token = StandIns.addMember("uma", "pw")[1];
        File file = File.createTempFile("profile", ".jpg");
        // The upload must store exactly these bytes, which assertArrayEquals compares below.
        byte[] photo = {(byte) 0xff, (byte) 0xd8, 1, 2, 3, 0, 13, 10, 45, 45, (byte) 0xff, (byte) 0xd9};
        Files.write(file.toPath(), photo);

        APIHelper.profilePhotoUpdate(activity, new TextView(activity), progressBar, token, file.getPath());
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The call finishes the activity on success, and that is what this wait looks for.
                return activity.isFinishing();
            }
        });
        assertArrayEquals(photo, StandIns.profile("uma").photo);
    }

    @Test
    public void updateLastSeenRegistersForPush() throws Exception {
        final String[] tokens = StandIns.addMember("vera", "pw");
        // The simple token comes first and the melon token second, matching MainActivity's call.
        APIHelper.updateLastSeen(activity, tokens[1], tokens[0]);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return StandIns.profile("vera").lastSeen != null && StandIns.profile("vera").gcmRegId != null;
            }
        });
        // Only the package prefix of the push registration id is checked.
        assertTrue(StandIns.profile("vera").gcmRegId.startsWith(SimpleConstants.PACKAGE));
    }
}
