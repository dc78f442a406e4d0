/*
 * Checks that KGWebView.callJSApi builds a javascript: URL calling the named function. The
 * argument is put in single quotes with backslash, quote and newline escaped, and no argument is
 * passed when the string is empty.
 */
package com.lorlabex.tools.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.ixlevia.shoot22.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KGWebViewTest {
    @Test
    public void callJSApiQuotesAndEscapesTheArgument() {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        KGWebView view = new KGWebView(activity);
        view.callJSApi("onPay", "it's");
        assertEquals("javascript:onPay('it\\'s')", shadowOf(view).getLastEvaluatedJavascript());
        view.callJSApi("onPay", "a\\'\n");
        // Worked case: the characters a, backslash, quote, newline become a\\\'\n inside the
        // quotes, so the backslash is doubled, the quote gets a backslash and the newline is
        // written as \n.
        assertEquals("javascript:onPay('a\\\\\\'\\n')", shadowOf(view).getLastEvaluatedJavascript());
        view.callJSApi("onPay", "");
        assertEquals("javascript:onPay()", shadowOf(view).getLastEvaluatedJavascript());
    }
}
