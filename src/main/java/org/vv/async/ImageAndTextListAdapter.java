/*
 * Binds news items to list rows and fills each row's picture in the background. getView reuses or
 * inflates a row, writes the three texts, then tags the ImageView with the image address and
 * clears it. loadImage starts a thread that downloads the picture into an SD-card cache file if no
 * such file exists yet, and decodes it. That thread then posts the bitmap to the UI thread, which
 * finds the matching ImageView in the ListView by its tag.
 */
package org.vv.async;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.vv.business.HttpService;
import org.vv.business.SDCardHelper;
import org.vv.constellation.fortune.R;

/**
 * 资讯列表的适配器，图片在后台线程中下载到SD卡并读回，再设置到以图片地址为tag的ImageView上
 */
public class ImageAndTextListAdapter extends ArrayAdapter<ImageAndText> {

    private Activity activity;
    private ListView listView;
    private int layout;

    public ImageAndTextListAdapter(Activity activity, List<ImageAndText> list,
            ListView listView, int layout) {
        super(activity, layout, list);
        this.activity = activity;
        this.listView = listView;
        this.layout = layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = activity.getLayoutInflater().inflate(layout, parent, false);
        }
        ImageAndText item = getItem(position);
        ((TextView) view.findViewById(R.id.tv_title)).setText(Html
                .fromHtml(item.getHtmlTitle()));
        ((TextView) view.findViewById(R.id.tv_intro)).setText(item.getIntro());
        ((TextView) view.findViewById(R.id.tv_time)).setText(item.getTime());
        ImageView ivImage = (ImageView) view.findViewById(R.id.iv_image);
        // The worker later looks the view up by this tag. A recycled row carries its new item's
        // address, so a bitmap arriving for its old item finds no view, unless another visible row
        // shows that same address, and is dropped.
        ivImage.setTag(item.getImageUrl());
        // Clearing the image keeps a recycled row from showing the previous item's picture until
        // its own arrives.
        ivImage.setImageDrawable(null);
        // A thread starts on every bind, including rebinds of the same row while scrolling; once
        // the cache file exists, those repeats only read from disk.
        loadImage(item.getImageUrl());
        return view;
    }

    /**
     * 后台加载图片，同一时间只下载一张，已下载的直接读缓存文件
     */
    private void loadImage(final String imageUrl) {
        // Without an SD card nothing is loaded and the ImageView stays empty.
        if (!SDCardHelper.hasSDCard()) {
            return;
        }
        new Thread(new Runnable() {

            @Override
            public void run() {
                final Bitmap bitmap;
                // Locking on the class object runs one download-and-decode at a time across all
                // adapter instances. So two threads for the same address never write its cache
                // file at once; the second one finds the file already there.
                synchronized (ImageAndTextListAdapter.class) {
                    // The cache file name is the decimal hashCode of the address, so a negative
                    // hash gives a name starting with a minus sign, and two addresses with equal
                    // hashes share one file.
                    File file = new File(SDCardHelper.getCacheDir("constellation"),
                            String.valueOf(imageUrl.hashCode()));
                    try {
                        if (!file.exists()) {
                            HttpService.saveImage(file.getPath(), imageUrl);
                        }
                    } catch (IOException e) {
                        // Deleting the file after a failure means a later bind downloads again
                        // instead of treating the file as cached; the view is left untouched.
                        file.delete();
                        e.printStackTrace();
                        return;
                    }
                    // decodeFile returns null for a file it cannot decode, and that null is what
                    // gets set on the view.
                    bitmap = BitmapFactory.decodeFile(file.getPath());
                }
                // Views may only be changed on the UI thread, so both the lookup and the
                // assignment are posted there.
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        ImageView imageView = (ImageView) listView
                                .findViewWithTag(imageUrl);
                        if (imageView != null) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        }).start();
    }

}
