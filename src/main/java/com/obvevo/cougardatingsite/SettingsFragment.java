/*
 * Builds the settings screen from fragment_settings and wires its three buttons: logout, send
 * feedback, and an external view link. Logout wipes the default shared preferences and the saved
 * profile picture in the app's data directory. It then returns to MainActivity and reports the
 * event through AnalyticsApplication.
 */
package com.obvevo.cougardatingsite;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import java.io.File;

public class SettingsFragment extends Fragment {

    View view;
    Button sendFeedbackButton;
    ImageButton openMelonChatButton;
    private SharedPreferences mSharedPreferences;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_settings, container, false);
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        sendFeedbackButton = (Button) view.findViewById(R.id.buttonSendFeedback);
        openMelonChatButton = (ImageButton) view.findViewById(R.id.buttonOpenMelonChat);
        Button logoutbutton = (Button) view.findViewById(R.id.button);
        logoutbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears every key in the default preferences, not only login data. commit()
                // writes synchronously, so the values are gone before MainActivity starts and
                // reads them.
                mSharedPreferences.edit().clear().commit();
                String loc = getActivity().getApplicationInfo().dataDir;

                // Builds a path inside the app-private data directory, dataDir + "/profile.jpg".
                // delete() just returns false when no picture was saved, and that result is
                // ignored.
                String pic_file = loc + "/profile.jpg";

                File file = new File(pic_file);
                file.delete();

                Intent intent = new Intent(getActivity(), MainActivity.class);
                // CLEAR_TOP closes any activities above an existing MainActivity in the task
                // instead of stacking a new screen over the settings.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                getActivity().startActivity(intent);

                // The cast throws ClassCastException unless the application object is an
                // AnalyticsApplication.
                AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
                application.sendAnalytics("/profile/logout");
            }
        });

        sendFeedbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SendFeedbackActivity.class);
                startActivity(intent);
            }
        });

        openMelonChatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // startActivity throws ActivityNotFoundException when no installed app handles the
                // VIEW intent. Catching it logs the miss instead of crashing the fragment.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("."));
                    startActivity(intent);
                } catch (Exception e) {
                    Log.d("notfound", "not found activity for", e);
                }
            }
        });
        return view;
    }
}
