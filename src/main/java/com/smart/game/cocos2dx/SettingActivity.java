/*
 * Builds a settings screen in code as a vertical list of text rows. The rows show the user id and
 * channel passed as extras, plus two link rows when the enable flag is set, and each link opens
 * its address in BrowserActivity.
 */
package com.smart.game.cocos2dx;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 设置页面：显示用户 ID 和渠道，enablePannel 时显示用户协议和隐私政策的链接。
 */
public class SettingActivity extends Activity {

    /**
     * Extra keys shared with CocosGameManager.startSettingActivity, which fills them in.
     */
    public static final String EXTRA_UID = "uid";
    public static final String EXTRA_CHANNEL = "channel";
    public static final String EXTRA_ENABLE_PANNEL = "enablePannel";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Converts 16 dp to pixels; a density of 2.0 gives 32 pixels of padding on each side.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        // A missing extra shows as the text "null", because string concatenation prints null that
        // way.
        addItem(layout, "用户ID：" + getIntent().getStringExtra(EXTRA_UID), null);
        addItem(layout, "渠道：" + getIntent().getStringExtra(EXTRA_CHANNEL), null);
        // The flag defaults to false, so the links appear only when the caller asks for them.
        if (getIntent().getBooleanExtra(EXTRA_ENABLE_PANNEL, false)) {
            addItem(layout, "用户协议", "http://privacy.example/static/privacy/videoprotocol.html");
            addItem(layout, "隐私政策", "http://privacy.example/static/privacy/pubprivacy.html");
        }
        setContentView(layout);
    }

    private void addItem(LinearLayout layout, String text, final String url) {
        // Rows with a url are coloured and clickable, and rows with a null url stay plain text;
        // the padding of 24 is in pixels and the text size of 16 in sp.
        TextView item = new TextView(this);
        item.setText(text);
        item.setTextSize(16);
        item.setPadding(0, 24, 0, 24);
        if (url != null) {
            item.setTextColor(0xff2a92cc);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(SettingActivity.this, BrowserActivity.class).setData(Uri.parse(url)));
                }
            });
        }
        layout.addView(item);
    }
}
