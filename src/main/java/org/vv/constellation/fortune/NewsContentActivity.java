/*
 * Shows the HTML content of one article in a WebView. onCreate reads the article id from the
 * intent extras and starts a thread that fills the headers, requests the article detail and stores
 * result.data.content in html. The thread then posts LOAD_COMPLETE, and the handler loads html
 * into the WebView on the UI thread. The network check shows a dialog when offline, but the
 * request thread is started in either case.
 */
package org.vv.constellation.fortune;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.vv.business.DialogUtils;
import org.vv.business.HttpService;
import org.vv.business.NetworkDetector;

public class NewsContentActivity extends Activity {
    Button btnBack;
    WebView webView;
    HttpService httpService;
    /**
     * Filled inside the request thread just before the single request is sent.
     */
    Map<String, String> headers = new HashMap<String, String>();
    /**
     * This initial value is never rendered, because html is replaced before the handler is told to
     * load it.
     */
    String html = "<p>";

    /**
     * Created as a field while the activity is being built on the UI thread, so its messages are
     * handled there and may touch webView.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_COMPLETE:
                    // The string is loaded as text/html in utf-8, with about:blank as its base URL
                    // and no history URL.
                    webView.loadDataWithBaseURL("about:blank",
                            html, "text/html",
                            "utf-8", null);
                    break;
            }

        }
    };

    /**
     * The only message the handler acts on; the request thread sends it once, on success or on a
     * parse error.
     */
    private static final int LOAD_COMPLETE = 4096;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_content);
        if (!NetworkDetector.detect(this)) {//无网络连接
            DialogUtils.showOnlineDialog(this, "提示", "本应用需要在联网状态下才能使用，是否现在设置网络？", new DialogUtils.IButtonCancelClick() {
                @Override
                public void doCancelButton() {
                    NewsContentActivity.this.finish();
                    NewsContentActivity.this.overridePendingTransition(R.anim.view_move_right_show, R.anim.view_move_right_hide);
                }
            });
        }
        webView = (WebView) findViewById(R.id.webView1);
        WebSettings websettings = webView.getSettings();
        // Scripts in the fetched HTML are not run.
        websettings.setJavaScriptEnabled(false);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NewsContentActivity.this.finish();
                NewsContentActivity.this.overridePendingTransition(R.anim.view_move_right_show, R.anim.view_move_right_hide);
            }
        });
        // The id comes from the extras that NewsActivity puts under "id" when a row is tapped.
        Bundle extras = getIntent().getExtras();
        final String id = extras.getString("id");

        new Thread(new Runnable() {
            @Override
            public void run() {
                httpService = new HttpService();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                headers.put("Cookie",
                        "pgv_pvi=YOUR_PGV_PVI; ptui_loginuin=YOUR_LOGIN_UIN; pt2gguin=YOUR_PT2GGUIN; pgv_pvid=YOUR_PGV_PVID");
                headers.put("Host", "cgi.appx.qq.com");
                headers.put("Origin", "http://cgi.appx.qq.com");
                headers.put("Referer", "http://cgi.appx.qq.com/proxy.html");
                headers.put("User-Agent",
                        "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/535.8 (KHTML, like Gecko) Chrome/17.0.942.0 Safari/535.8");
                // The id is put into the query as received, and t carries the current time so each
                // request has a different URL.
                String url = "http://cgi.appx.qq.com/horoscope/get_information_detail?id="+id+"&t="
                        + System.currentTimeMillis();

                String response = httpService.doGet(url, null, headers, "utf-8");
                try {
                    JSONObject json = new JSONObject(response);
                    JSONObject result = json.getJSONObject("result");
                    JSONObject data = result.getJSONObject("data");
                    html = data.getString("content");
                    // Sent only after html is assigned, so the handler reads the new content. On a
                    // parse error, the answer itself is shown, such as "Error Response:...".
                    handler.sendEmptyMessage(LOAD_COMPLETE);
                } catch (JSONException e) {
                    e.printStackTrace();
                    html = response;
                    handler.sendEmptyMessage(LOAD_COMPLETE);
                }

            }
        }).start();

    }

    /**
     * A back key press closes the screen with the slide-out animation and returns true; other keys
     * go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        if ((KeyEvent.KEYCODE_BACK == keyCode) &&
                (KeyEvent.ACTION_DOWN == event.getAction())) {//捕获返回键
            NewsContentActivity.this.finish();
            NewsContentActivity.this.overridePendingTransition(R.anim.view_move_right_show, R.anim.view_move_right_hide);
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }
}
