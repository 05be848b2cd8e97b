/*
 * Runs short examples of the library pieces. A HomeUpListener built from a ToolbarHost ignores
 * home clicks until menuPrepared is set. After that it hands an android.R.id.home item to the
 * window callback, here the help screen, which then finishes. The other test chains StringUtil
 * helpers and checks the position text read from an XML pull parser.
 */
package com.fc2.blog9.zze128.poffxtwinkle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.util.Xml;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

import compat.core.TextPart;
import util.text.StringUtil;
import widget.toolbar.HomeUpListener;
import widget.toolbar.ToolbarHost;

/** The README's examples of the library pieces. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    @Test
    public void homeUpListenerReachesTheWindowCallbackOnceTheMenuIsPrepared() {
        Intent intent = new Intent().putExtra("DISPLAY_MODE", "HELP");
        DisplayActivity activity = Robolectric.buildActivity(DisplayActivity.class, intent).setup().get();

        ToolbarHost host = new ToolbarHost();
        host.toolbar = new Toolbar(activity);
        host.title = "Help";
        host.windowCallback = activity;
        HomeUpListener listener = new HomeUpListener(host);
        host.toolbar.setNavigationOnClickListener(listener);

        // With menuPrepared still false, this click must not reach the activity.
        listener.onClick(host.toolbar);
        assertFalse(activity.isFinishing());
        host.menuPrepared = true;
        listener.onClick(host.toolbar);
        assertEquals(android.R.id.home, listener.homeItem.getItemId());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void stringUtilBuildsTexts() throws Exception {
        StringBuilder builder = StringUtil.newBuilder("Name: ");
        assertEquals("Name: toolbar", StringUtil.appendName(() -> "toolbar", builder));
        assertEquals("left | right", StringUtil.join3("left", new TextPart(" | "), "right"));
        assertEquals("ab", StringUtil.concat("a", "b"));

        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader("<help/>"));
        // next() moves to the start tag of help, so the position description names that element.
        parser.next();
        StringBuilder log = new StringBuilder("at ");
        // appendPosition appends the parser position, then the suffix, to the given builder.
        assertEquals("at " + parser.getPositionDescription() + ": start", StringUtil.appendPosition(parser, log, ": start"));
        assertTrue(parser.getPositionDescription().contains("help"));
    }
}
