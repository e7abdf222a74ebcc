/*
 * Shows five HTML description pages for the sign named in the launching intent, one per toggle
 * button. Checking a toggle starts a background thread that fetches that page through the shared
 * HttpService.doGet and posts the text to the handler. The handler renders it on the UI thread
 * only if that toggle is still checked. clickListener makes the five toggles act as a
 * single-choice group, and both the back button and the back key finish the activity with the same
 * slide animation.
 */
package org.vv.constellation.fortune;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.vv.business.DialogUtils;
import org.vv.business.HttpService;
import org.vv.business.NetworkDetector;

public class CharacteristicActivity extends Activity {

    /**
     * Message code for a finished fetch: arg1 holds the id of the toggle that asked, and obj holds
     * the page text.
     */
    private static final int FETCH_DATA_COMPLETE = 0x1000;

    // 星座名称
    String name;
    // 星座图片
    int image;

    HttpService httpService;

    int[] colors = { 0xFFFF008C, 0xFFFF6800, 0xFFFFCF00, 0xFF9EFF00,
            0xFF00C7FF, 0xFFA200E7, 0xFF228D00, 0xFF0086DF };
    // 像素和DP的转换比例
    float scale;

    /**
     * Holds the HTML last shown; the initial "<p>" is replaced by the first delivered page.
     */
    String html = "<p>";

    LinearLayout llTop;
    ToggleButton tbLegend;
    ToggleButton tbSource;
    ToggleButton tbMale;
    ToggleButton tbFemale;
    ToggleButton tbLove;
    TextView tvDescription;
    Button btnBack;

    /**
     * Created with the no-argument constructor during activity construction, so it is bound to the
     * main looper and may update tvDescription.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case FETCH_DATA_COMPLETE:
                // 只显示仍选中的栏目的内容，先点的栏目晚到的内容不显示
                if (((CompoundButton) findViewById(msg.arg1)).isChecked()) {
                    html = (String) msg.obj;
                    tvDescription.setText(Html.fromHtml(html));
                }
                break;
            default:
                break;
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.characteristic);
        // When offline, the dialog is shown but setup continues. Only its cancel path finishes the
        // activity.
        boolean isOnLine = NetworkDetector.detect(this);
        if (!isOnLine) {
            DialogUtils.showOnlineDialog(this, "提示", "本应用需要在联网状态下才能使用，是否现在设置网络？",
                    new DialogUtils.IButtonCancelClick() {

                        @Override
                        public void doCancelButton() {
                            finish();
                            overridePendingTransition(
                                    R.anim.view_move_right_show,
                                    R.anim.view_move_right_hide);
                        }
                    });
        }
        Bundle extras = getIntent().getExtras();
        // name becomes a path segment in every fetch URL, so the extras must carry it.
        name = extras.getString("name");
        image = extras.getInt("image");
        // 创建httpService，用类似浏览器的方式访问http资源
        httpService = new HttpService();
        scale = getResources().getDisplayMetrics().density;

        tbLegend = (ToggleButton) findViewById(R.id.tb_legend);
        tbSource = (ToggleButton) findViewById(R.id.tb_source);
        tbMale = (ToggleButton) findViewById(R.id.tb_male);
        tbFemale = (ToggleButton) findViewById(R.id.tb_female);
        tbLove = (ToggleButton) findViewById(R.id.tb_love);

        tvDescription = (TextView) findViewById(R.id.tv_description);
        // Lets links inside the rendered HTML respond to taps.
        tvDescription.setMovementMethod(LinkMovementMethod.getInstance());

        // Each toggle gets both a click listener and a check-change listener. The click handles
        // exclusivity, and the check change starts the fetch.
        tbLegend.setOnClickListener(clickListener);
        tbSource.setOnClickListener(clickListener);
        tbMale.setOnClickListener(clickListener);
        tbFemale.setOnClickListener(clickListener);
        tbLove.setOnClickListener(clickListener);

        tbLegend.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                // Only a transition to checked fetches; unchecking a toggle does nothing.
                if (isChecked) {
                    // doGet blocks on the network, so it runs off the UI thread and hands its
                    // result back through handler.
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            String page = httpService.doGet("http://appx.qq.com/app/astrobox/resource/"
                                    + name + "/legend.htm?1.0", null, "utf-8");
                            // arg2 is unused. The page string, which may also be an error text or
                            // null from doGet, travels in obj.
                            handler.obtainMessage(FETCH_DATA_COMPLETE, buttonView.getId(), 0, page).sendToTarget();
                        }
                    }).start();
                }
            }
        });
        tbSource.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                if (isChecked) {
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            // Same flow as the legend toggle; only the page name in the path
                            // differs, here and in the three listeners below.
                            String page = httpService.doGet("http://appx.qq.com/app/astrobox/resource/"
                                    + name + "/source.htm?1.0", null,
                                    "utf-8");
                            handler.obtainMessage(FETCH_DATA_COMPLETE, buttonView.getId(), 0, page).sendToTarget();
                        }
                    }).start();
                }
            }
        });
        tbMale.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                if (isChecked) {
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            String page = httpService.doGet("http://appx.qq.com/app/astrobox/resource/"
                                    + name + "/male.htm?1.0", null, "utf-8");
                            handler.obtainMessage(FETCH_DATA_COMPLETE, buttonView.getId(), 0, page).sendToTarget();
                        }
                    }).start();
                }
            }
        });
        tbFemale.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                if (isChecked) {
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            String page = httpService.doGet("http://appx.qq.com/app/astrobox/resource/"
                                    + name + "/famale.htm?1.0", null, "utf-8");
                            handler.obtainMessage(FETCH_DATA_COMPLETE, buttonView.getId(), 0, page).sendToTarget();
                        }
                    }).start();
                }
            }
        });
        tbLove.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                if (isChecked) {
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            String page = httpService.doGet("http://appx.qq.com/app/astrobox/resource/"
                                    + name + "/love.htm?1.0", null, "utf-8");
                            handler.obtainMessage(FETCH_DATA_COMPLETE, buttonView.getId(), 0, page).sendToTarget();
                        }
                    }).start();
                }
            }
        });

        // Fires the legend listener at once, so the first page loads as soon as the screen opens.
        tbLegend.setChecked(true);

        btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.view_move_right_show,
                        R.anim.view_move_right_hide);
            }
        });
    }

    /**
     * Clears all five toggles and then rechecks the tapped one. Since setChecked(true) on an
     * unchecked toggle fires onCheckedChanged, each tap ends with the tapped toggle checked and a
     * fresh fetch started for it, even when it was already checked.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            tbLegend.setChecked(false);
            tbSource.setChecked(false);
            tbMale.setChecked(false);
            tbFemale.setChecked(false);
            tbLove.setChecked(false);
            if (v == tbLegend) {
                tbLegend.setChecked(true);
            } else if (v == tbSource) {
                tbSource.setChecked(true);
            } else if (v == tbMale) {
                tbMale.setChecked(true);
            } else if (v == tbFemale) {
                tbFemale.setChecked(true);
            } else {
                tbLove.setChecked(true);
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key on ACTION_DOWN and exits with the same animation as btnBack; other
        // keys fall through to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            finish();
            overridePendingTransition(R.anim.view_move_right_show,
                    R.anim.view_move_right_hide);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
