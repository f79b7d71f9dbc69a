/*
 * Screen that shows a title bar and a web page, with a close button that plays a click sound and
 * finishes the screen. It is started either by startActivity with title and URL extras, or by a
 * deep link whose path picks one of two bundled HTML pages and their titles. openPrivate and
 * openService do not open this screen; they hand fixed links to AppUtil. The WebView found in
 * onFindView is loaded in onInitData and is stopped and destroyed in onDestroy.
 */
package com.zaldelia.ixtafen.draw.puzzle.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.widget.AppCompatTextView;

import com.zaldelia.ixtafen.draw.puzzle.R;
import com.zaldelia.ixtafen.draw.puzzle.ui.activity.base.BaseDefaultActivity;
import com.zaldelia.ixtafen.draw.puzzle.util.AppUtil;
import com.zaldelia.ixtafen.draw.puzzle.util.MusicUtil;

public class PolicyActivity extends BaseDefaultActivity {
    private static final String KEY_TITLE = "title";
    private static final String KEY_URL = "url";
    private static final String URI_PATHPREFIX_POLICY = "private";
    private static final String URI_PATHPREFIX_SERVER = "eula";
    private AppCompatTextView mATVTitle;
    private WebView mCommonWebView;

    public static void openPrivate(Context context) {
        AppUtil.INSTANCE.jumpLink(context, "https://www.studio.example/en/privacy");
    }

    public static void openService(Context context) {
        AppUtil.INSTANCE.jumpLink(context, "https://www.studio.example/en/terms");
    }

    public static void startActivity(Context mActivity, String title, String url) {
        Intent intent = new Intent(mActivity, PolicyActivity.class);
        intent.putExtra(KEY_TITLE, title);
        intent.putExtra(KEY_URL, url);
        mActivity.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.web_view;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.mCommonWebView.stopLoading();
        this.mCommonWebView.destroy();
    }

    @Override
    protected void onFindView() {
        mATVTitle = this.findViewById(R.id.web_title);
        mCommonWebView = this.findViewById(R.id.cwb);
    }


    @Override
    protected void onInitData(Bundle bundle) {
        super.onInitData(bundle);
        String title;
        String url;
        if (getIntent().getData() != null && getIntent().getData().getPath() != null) {
            // Opened from a deep link: the path selects the local page
            String path = getIntent().getData().getPath().replaceFirst("/", "");
            title = getString("private".equals(path) ? R.string.index_menu_left_privacy
                    : R.string.index_menu_left_clause);
            url = "private".equals(path) ? "file:///android_asset/policy_html/privacypolicy.html"
                    : "file:///android_asset/policy_html/termsofservice.html";
        } else {
            // Without a data URI the extras decide; if they are absent, title and url are null.
            title = getIntent().getStringExtra(KEY_TITLE);
            url = getIntent().getStringExtra(KEY_URL);
        }
        // Needs the views bound in onFindView, so that method must already have run.
        mATVTitle.setText(title);
        mCommonWebView.loadUrl(url);

    }

    @Override
    protected void onInitListener() {
        // Registers the close button, whose id is the one handled in onUnDoubleClickView.
        addClickListener(R.id.aiv_web_close);
    }

    @Override
    protected void onUnDoubleClickView(View v) {
        int id = v.getId();
        if (id == R.id.aiv_web_close) {
            MusicUtil.INSTANCE.playClick();
            finish();
        }
    }
}
