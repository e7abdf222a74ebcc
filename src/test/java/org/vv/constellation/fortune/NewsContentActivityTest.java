/*
 * Opens the article with id 105 and checks that its HTML content, fetched in the background, is
 * handed to the WebView with loadDataWithBaseURL. It then checks that back finishes the screen.
 */
package org.vv.constellation.fortune;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class NewsContentActivityTest {

    @ClassRule
    public static final Hosts HOSTS = new Hosts();

    @Test
    public void showsTheArticleHtml() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsContentActivity.class).putExtra("id", "105");
        NewsContentActivity activity = Robolectric.buildActivity(NewsContentActivity.class, intent).setup().get();
        ShadowWebView webView = shadowOf(activity.webView);
        // Polls until the WebView has been given data, since nothing is loaded before the fetch
        // finishes.
        Poll.until(() -> webView.getLastLoadDataWithBaseURL() != null);
        // The loaded data is the article's content as it was fetched, with no surrounding page.
        assertEquals("<p>巨蟹座本周适合多陪伴家人。</p>", webView.getLastLoadDataWithBaseURL().data);

        activity.btnBack.performClick();
        assertTrue(activity.isFinishing());
    }
}
