/*
 * Shows a paged list of articles read from a JSON service, six to a page, and opens one article's
 * content when its row is tapped. Tapping the forward or back arrow moves currentPage and the
 * offset start by one page, then calls fetch(). fetch() hands the work to a thread in which
 * getData() builds the request from the field start, parses the reply and wraps the rows in an
 * adapter. The handler, on the UI thread, shows a spinner and attaches the adapter only while its
 * offset still equals start. The progress dialog is created on first use, hidden after each reply
 * and dismissed in onDestroy.
 */
package org.vv.constellation.fortune;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.vv.async.ImageAndText;
import org.vv.async.ImageAndTextListAdapter;
import org.vv.business.DialogUtils;
import org.vv.business.HttpService;
import org.vv.business.NetworkDetector;

public class NewsActivity extends Activity {
    /**
     * Offset of the first article on the current page; each arrow tap moves it by perSize, so page
     * 3 has start 12.
     */
    int start = 0;
    /**
     * Used only to step start; the URL asks for cnt=6 on its own, so changing this alone shifts
     * offsets without changing how many rows come back.
     */
    int perSize = 6;
    int currentPage = 1;
    /**
     * Fixed page count, not read from the server; it sets the "n/10" label and the page at which
     * the forward arrow is disabled.
     */
    int countPage = 10;
    Button btnBack;
    ImageView ivBackward;
    ImageView ivForward;
    TextView tvPageNO;
    ListView lvNews;
    ImageAndTextListAdapter adapter;
    /**
     * Filled once in onCreate and sent with every list request.
     */
    Map<String, String> headers = new HashMap<String, String>();
    HttpService httpService;
    Handler handler;
    ProgressDialog progressDialog;

    /**
     * Message 4096 shows the spinner before the worker starts. The worker builds an adapter for
     * the page and sends it with 4097, with the page's offset in arg1, so the adapter is attached
     * and the spinner hidden on the handler's thread.
     */
    private void fetch() {
        handler.sendEmptyMessage(4096);
        // Copied on the UI thread so that the reply can carry the offset it was started for and be
        // compared with start when it arrives.
        final int from = start;
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<ImageAndText> list = getData();
                // The adapter is built on the worker thread and only attached in the handler,
                // since views may be touched only on the UI thread.
                handler.obtainMessage(4097, from, 0, new ImageAndTextListAdapter(
                        NewsActivity.this, list, lvNews, R.layout.lv_news_item)).sendToTarget();
            }
        }).start();

    }

    /**
     * Builds the URL from the current value of start, parses result.article into rows, and on a
     * JSONException returns the rows parsed so far, which may be an empty list and then shows an
     * empty page.
     */
    private List<ImageAndText> getData() {
        List<ImageAndText> list = new ArrayList<ImageAndText>();
        // The t parameter carries the current time, so two requests for the same offset still use
        // different URLs.
        String url = "http://cgi.appx.qq.com/horoscope/get_information_list?start=" + start + "&cnt=6&t="
                + System.currentTimeMillis();

        String response = httpService.doGet(url, null, headers, "utf-8");
        System.out.println(response);
        try {
            JSONObject json = new JSONObject(response);
            JSONObject result = json.getJSONObject("result");
            JSONArray articles = result.getJSONArray("article");
            for (int i = 0; i < articles.length(); i++) {
                ImageAndText iat = new ImageAndText();
                JSONObject article = articles.getJSONObject(i);
                String htmlTitle = article.getString("HtmlTitle");
                String intro = article.getString("intro");
                String id = article.getString("@article_id");
                String time = article.getString("time");
                String imageUrl = article.getString("imgurl");
                // Shortens long intros: a 45-character intro becomes its first 30 characters plus
                // "...", 33 in all; one of exactly 30 is left as it is.
                if (intro.length() > 30) {
                    intro = intro.substring(0, 30) + "...";
                }
                iat.setHtmlTitle(htmlTitle);
                iat.setIntro(intro);
                iat.setId(id);
                iat.setImageUrl(imageUrl);
                iat.setTime(time);
                list.add(iat);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news);

        btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                NewsActivity.this.finish();
                NewsActivity.this.overridePendingTransition(R.anim.view_move_right_show, R.anim.view_move_right_hide);
            }
        });

        // The handler is made on the UI thread and uses its looper, so it must exist before the
        // first fetch() at the end of onCreate.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 4096:
                        // The dialog is built on the first 4096 and reused for every later load.
                        if (progressDialog == null) {
                            progressDialog = new ProgressDialog(NewsActivity.this);
                            progressDialog.setTitle("加载内容");
                            progressDialog.setMessage("正在努力加载内容");
                            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        }
                        progressDialog.show();
                        break;
                    case 4097:
                        // A page that is no longer the current one, after quick paging, is dropped.
                        if (msg.arg1 == start) {
                            adapter = (ImageAndTextListAdapter) msg.obj;
                            lvNews.setAdapter(adapter);
                        }
                        // The spinner is hidden on every 4097, whether the page was attached or
                        // dropped.
                        progressDialog.hide();
                        break;
                }

                super.handleMessage(msg);
            }
        };

        // These headers must be in place before fetch() runs, since getData() sends them on each
        // request.
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        headers.put("Cookie",
                "pgv_pvi=YOUR_PGV_PVI; ptui_loginuin=YOUR_LOGIN_UIN; pt2gguin=YOUR_PT2GGUIN; pgv_pvid=YOUR_PGV_PVID");
        headers.put("Host", "cgi.appx.qq.com");
        headers.put("Origin", "http://cgi.appx.qq.com");
        headers.put("Referer", "http://cgi.appx.qq.com/proxy.html");
        headers.put("User-Agent",
                "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/535.8 (KHTML, like Gecko) Chrome/17.0.942.0 Safari/535.8");

        httpService = new HttpService();
        ivBackward = (ImageView) findViewById(R.id.iv_backward);
        ivForward = (ImageView) findViewById(R.id.iv_forward);
        tvPageNO = (TextView) findViewById(R.id.tv_page_no);
        lvNews = (ListView) findViewById(R.id.lv_news);

        // Forward: going from page 9 to 10 disables and greys this arrow, sets the label to
        // "10/10", enables the back arrow and moves start to 54 before loading.
        ivForward.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                currentPage++;
                if (currentPage >= countPage) { //禁用
                    ivForward.setEnabled(false);
                    ivForward.setImageResource(R.drawable.forward_gary);
                }
                tvPageNO.setText(currentPage + "/" + countPage);
                //启用左移
                ivBackward.setEnabled(true);
                ivBackward.setImageResource(R.drawable.back);
                //加载图象
                start += perSize;
                fetch();
            }
        });

        // Back: going from page 2 to 1 disables and greys this arrow, enables the forward arrow
        // and moves start from 6 to 0 before loading.
        ivBackward.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                currentPage--;
                if (currentPage <= 1) {//禁用
                    ivBackward.setEnabled(false);
                    ivBackward.setImageResource(R.drawable.back_gary);
                }
                tvPageNO.setText(currentPage + "/" + countPage);
                //启用右移
                ivForward.setEnabled(true);
                ivForward.setImageResource(R.drawable.forward);
                //加载图象
                start -= perSize;
                fetch();
            }
        });

        // The article id goes to NewsContentActivity under the key "id", which that screen reads
        // to build its request.
        lvNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The position indexes the adapter that is shown, not a page still being loaded.
                String id = ((ImageAndText) adapterView.getItemAtPosition(i)).getId();
                Intent intent = new Intent(NewsActivity.this, NewsContentActivity.class);
                Bundle extras = new Bundle();
                extras.putString("id", id);
                intent.putExtras(extras);
                startActivity(intent);
                NewsActivity.this.overridePendingTransition(R.anim.view_move_left_show, R.anim.view_move_left_hide);
            }
        });
        // Without a network no fetch is made; the dialog's cancel path closes this screen with the
        // same slide-out animation as the back button.
        if (!NetworkDetector.detect(this)) {//无网络连接
            DialogUtils.showOnlineDialog(this, "提示", "本应用需要在联网状态下才能使用，是否现在设置网络？", new DialogUtils.IButtonCancelClick() {
                @Override
                public void doCancelButton() {
                    NewsActivity.this.finish();
                    NewsActivity.this.overridePendingTransition(R.anim.view_move_right_show, R.anim.view_move_right_hide);
                }
            });
        }else {
            fetch();
        }

    }

    /**
     * A back key press closes the screen with the slide-out animation and returns true so the
     * default back handling does not run; other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        if ((KeyEvent.KEYCODE_BACK == keyCode) &&
                (KeyEvent.ACTION_DOWN == event.getAction())) {//捕获返回键
            NewsActivity.this.finish();
            NewsActivity.this.overridePendingTransition(R.anim.view_move_right_show, R.anim.view_move_right_hide);
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    @Override
    protected void onDestroy() {
        // The dialog is only hidden after each load, so its window is released here.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
}
