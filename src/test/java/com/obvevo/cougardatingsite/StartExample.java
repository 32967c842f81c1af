/*
 * Prints MainActivity's title and the visible texts it shows at start-up, walking the view tree
 * down from the window's decor view.
 */
package com.obvevo.cougardatingsite;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

// The start: launches MainActivity as the launcher does, with the stand-in servers running, and prints
// what the screen shows. Left out of the plain test run; README names the command that runs it.
public class StartExample extends ServerTestBase {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("== " + activity.getTitle());
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A hidden view ends the walk for its whole subtree, so nothing inside a GONE or INVISIBLE
        // container is printed.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView) {
            TextView t = (TextView) view;
            // Buttons and EditTexts are TextViews too; an empty one prints its hint in brackets,
            // for example "[null]" when it has no hint either.
            System.out.println(view.getClass().getSimpleName() + ": " + (t.getText().length() > 0 ? t.getText() : "[" + t.getHint() + "]"));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
        }
    }
}
