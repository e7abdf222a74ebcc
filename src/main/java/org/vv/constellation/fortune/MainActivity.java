/*
 * Launcher screen showing the twelve signs and two buttons. Tapping a sign starts
 * CharacteristicActivity with the sign's resource name and a star image, and the buttons start
 * PairActivity and NewsActivity. All three starts go through open(), which adds the slide-left
 * transition.
 */
package org.vv.constellation.fortune;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * 启动界面：十二星座列表(顺序同PairActivity)，以及星座配对和星座资讯两个入口
 */
public class MainActivity extends Activity {

    // 星座在资源地址中的名称，顺序同列表
    String[] names = { "aquarius", "pisces", "aries", "taurus", "gemini",
            "cancer", "leo", "virgo", "libra", "scorpio", "sagittarius",
            "capricorn" };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        ListView lvSigns = (ListView) findViewById(R.id.lv_signs);
        lvSigns.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(MainActivity.this, CharacteristicActivity.class);
                // The clicked position indexes names, so the list's rows must follow this order;
                // for example, position 6 gives "leo", which the list shows as 狮子座.
                intent.putExtra("name", names[i]);
                // Every sign is sent the same framework star drawable as its image.
                intent.putExtra("image", android.R.drawable.star_big_on);
                open(intent);
            }
        });
        findViewById(R.id.btn_pair).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                open(new Intent(MainActivity.this, PairActivity.class));
            }
        });
        findViewById(R.id.btn_news).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                open(new Intent(MainActivity.this, NewsActivity.class));
            }
        });
    }

    private void open(Intent intent) {
        startActivity(intent);
        // This call must come right after startActivity to take effect; it sets both the entering
        // and the leaving animation.
        overridePendingTransition(R.anim.view_move_left_show, R.anim.view_move_left_hide);
    }
}
