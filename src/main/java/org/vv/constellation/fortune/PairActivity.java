/*
 * Matches two zodiac signs chosen in two spinners and shows the result text. Each selection stores
 * a name in name1 or name2 and calls pair(), which numbers the request and starts a thread. The
 * thread sends a GET with both names encoded in GBK, keeps the div.result and div.content parts of
 * the page with Jsoup, and posts them with the request number. On the UI thread the handler
 * renders the HTML with Html.fromHtml only when that number is the newest. When there is no
 * network the spinners get no adapters, so no selection fires and no request is made.
 */
package org.vv.constellation.fortune;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.message.BasicNameValuePair;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.vv.business.DialogUtils;
import org.vv.business.HttpService;
import org.vv.business.NetworkDetector;

public class PairActivity extends Activity {
    Spinner spn1;
    Spinner spn2;
    String name1;
    String name2;
    TextView tvResult;
    /**
     * Screen density, read in onCreate and used by px().
     */
    float scale;
    LinearLayout llResult;
    HttpService httpService;
    Button btnBack;
    private static final int FETCH_DATA_COMPLETE = 4096;
    int[] colors = new int[]{0xFFFF008C, 0xFFFF6800, 0xFFFFCF00,
            0xFF9EFF00, 0xFF00C7FF, 0xFFA200E7,
            0xFF228D00, 0xFF0086DF};
    /**
     * Several request threads can write the Host entry at the same time, one per started pair().
     */
    Map<String, String> headers = new ConcurrentHashMap<String, String>();
    /**
     * The names shown in both spinners and sent to the server; a spinner position indexes this
     * array.
     */
    String[] chineseNames = {"水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座",
            "天蝎座", "射手座", "摩羯座"};
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FETCH_DATA_COMPLETE:
                    // Only the newest request's reply is shown. An older one that arrives late is
                    // dropped.
                    if (msg.arg1 == requests) {
                        content = (String) msg.obj;
                        tvResult.setText(Html.fromHtml(content));
                    }
                    break;
            }
        }
    };
    /**
     * The reply of the newest request, set and read only in the handler.
     */
    String content = "";
    /**
     * Number of the newest request. Each reply carries its request's number in arg1.
     */
    int requests;

    /**
     * Runs on every selection in either spinner, so each change starts its own request thread,
     * once both spinners have given a name.
     */
    private void pair(){
        if (name1 == null || name2 == null) {
            return;
        }
        // Numbered on the UI thread, where the listeners call pair(); after a second selection the
        // number is 2, so a late reply carrying 1 is dropped.
        final int request = ++requests;
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<BasicNameValuePair> nvps = new ArrayList<BasicNameValuePair>();
                nvps
                        .add(new BasicNameValuePair(
                                "t",
                                "6"));
                nvps
                        .add(new BasicNameValuePair(
                                "a",
                                name1+":"+name2));
                // Set before each request; the same map is shared by all request threads.
                headers.put("Host", "app.jinminghong.com");
                String url = "";
                // The names are encoded in GBK, the same charset the reply is read with; if the
                // encoding were missing, url would stay empty.
                try {
                    url = "http://app.jinminghong.com/kysm/qinglv/xingzuo.asp?act=ok" +
                            "&p1="+URLEncoder.encode(name1,"GBK")+
                            "&p2="+URLEncoder.encode(name2,"GBK");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                String data = httpService.doGet(url, null, headers, "GBK");

                // When neither div is found, both selections turn into empty strings, so the reply
                // is empty and an accepted one clears the result text.
                Document document = Jsoup.parse(data);
                String reply = document.select("div.result").toString()
                        +document.select("div.content").toString();
                handler.obtainMessage(FETCH_DATA_COMPLETE, request, 0, reply).sendToTarget();
            }
        }).start();
    }

    /**
     * Converts dp to pixels rounded to the nearest one: at density 1.5, 3 dp gives 4.5 + 0.5 = 5
     * px.
     */
    private int px(int dp) {
        return (int) (dp * scale + 0.5f);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pair);
        tvResult=(TextView)this.findViewById(R.id.tv_result);
        httpService = new HttpService();
        httpService.getHttpClient();

        // Must be set before px() is used, since px() scales by this value.
        scale = getResources().getDisplayMetrics().density;
        btnBack=(Button)findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                PairActivity.this.finish();
                PairActivity.this.overridePendingTransition(R.anim.view_move_right_show, R.anim.view_move_right_hide);
            }
        });

        spn1=(Spinner)findViewById(R.id.spn1);
        spn2=(Spinner)findViewById(R.id.spn2);
        llResult=(LinearLayout) findViewById(R.id.ll_result);

        // Each spinner gets its own adapter over the same names array.
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, chineseNames);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        ArrayAdapter<String> arrayAdapter2 = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, chineseNames);
        arrayAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Attaching the adapter fires an initial selection in each spinner. The first fetch starts
        // once both have set their names.
        spn1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int position, long id) {
                // The position maps straight into chineseNames, because the adapter was built from
                // that array.
                name1 = chineseNames[position];
                pair();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        spn2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int position, long id) {
                name2 = chineseNames[position];
                pair();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        // Offline, the adapters are never set, so no initial selection fires and pair() never
        // runs; cancelling the dialog closes the screen.
        if (!NetworkDetector.detect(this)) {//无网络连接
            DialogUtils.showOnlineDialog(this, "提示", "本应用需要在联网状态下才能使用，是否现在设置网络？", new DialogUtils.IButtonCancelClick() {
                @Override
                public void doCancelButton() {
                    PairActivity.this.finish();
                    PairActivity.this.overridePendingTransition(R.anim.view_move_right_show, R.anim.view_move_right_hide);
                }
            });
        }else{
            spn1.setAdapter(arrayAdapter);
            spn2.setAdapter(arrayAdapter2);
        }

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
            PairActivity.this.finish();
            PairActivity.this.overridePendingTransition(R.anim.view_move_right_show, R.anim.view_move_right_hide);
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }
}
