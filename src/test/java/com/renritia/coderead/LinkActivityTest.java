/*
 * Checks under Robolectric that LinkActivity loads a fixed page when it opens. It also checks that
 * the go button loads the chosen spinner prefix joined to the typed address.
 */
package com.renritia.coderead;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** LinkActivity joins the chosen prefix and the typed address and loads it. */
@RunWith(RobolectricTestRunner.class)
public class LinkActivityTest {

    @Test
    public void choosingPrefixAndLoadingLink() {
        LinkActivity activity = Robolectric.buildActivity(LinkActivity.class).setup().get();
        WebView web = activity.findViewById(R.id.wb);
        // This page is loaded during setup, before anything is typed.
        assertEquals("https://github.com/kbiakov/CodeView-Android", shadowOf(web).getLastLoadedUrl());
        EditText address = activity.findViewById(R.id.ed);

        // Without a choice the first prefix is used.
        address.setText("example.org/a");
        activity.findViewById(R.id.go).performClick();
        // The typed text has no scheme; the first spinner entry supplies the leading part of this
        // address.
        assertEquals("https://example.org/a", shadowOf(web).getLastLoadedUrl());

        Spinner prefix = activity.findViewById(R.id.ht);
        prefix.setSelection(2);
        // Runs pending main-thread work so the selection of index 2 takes effect before the next
        // click.
        shadowOf(Looper.getMainLooper()).idle();
        address.setText("jsmith/todo-web");
        activity.findViewById(R.id.go).performClick();
        // The same go button now joins the entry at index 2 with the typed path.
        assertEquals("https://github.com/jsmith/todo-web", shadowOf(web).getLastLoadedUrl());
    }
}
