/*
 * Shows the contact screen either as a remote page in a WebView or as the built-in about-us text,
 * and chooses between them once, in onCreate. The web view is used only when a config was loaded,
 * its showAboutUs flag is set and the network is available. Otherwise the local layout stays
 * visible. ButterKnife fills the view fields from the layout before any of them is used. An
 * anonymous WebViewClient then shows the progress bar while a page loads and hides it when loading
 * ends.
 */
package com.draderia.makemp3cut.ui.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.draderia.makemp3cut.R;
import com.draderia.makemp3cut.util.AppConfigProvider;
import com.draderia.makemp3cut.util.AppUtils;
import com.draderia.makemp3cut.model.AppConfig;

public class ContactUsActivity extends AppCompatActivity
{
    @BindView(R.id.layoutDefault)
    LinearLayout layoutDefault;
    @BindView(R.id.layoutWeb)
    FrameLayout layoutWeb;
    @BindView(R.id.wvHelpContent)
    WebView wvHelpContent;
    @BindView(R.id.tvContent)
    TextView tvContent;
    @BindView(R.id.pbLoading)
    ProgressBar pbLoading;

    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        // Must run after setContentView and before any view field is read, because it assigns
        // every field marked with BindView.
        ButterKnife.bind(this);

        // Relies on the activity theme providing an action bar; getSupportActionBar returns null
        // when there is none.
        getSupportActionBar().setTitle(getString(R.string.contact_us_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);

        // The text is filled before the branch, so the fallback layout always has content
        // whichever way the check goes.
        tvContent.setText(getString(R.string.about_us_content));

        AppConfig config = AppConfigProvider.loadAppConfig(this);

        // Order matters here: the null test short-circuits, so the fields of a missing config are
        // never read.
        if (null != config && config.showAboutUs && AppUtils.isNetworkAvailable(this))
        {
            layoutDefault.setVisibility(View.GONE);
            layoutWeb.setVisibility(View.VISIBLE);

            // With a client set, the WebView handles links itself; these callbacks show the
            // spinner at each page start and hide it at each finish, so every redirect shows it
            // again.
            wvHelpContent.setWebViewClient(new WebViewClient()
            {
                @Override
                public void onPageFinished(WebView view, String url)
                {
                    super.onPageFinished(view, url);
                    pbLoading.setVisibility(View.GONE);
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon)
                {
                    super.onPageStarted(view, url, favicon);
                    pbLoading.setVisibility(View.VISIBLE);
                }
            });

            wvHelpContent.loadUrl(config.aboutUsUrl);
        }
        else
        {
            layoutDefault.setVisibility(View.VISIBLE);
            layoutWeb.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // The toolbar's up arrow just finishes this activity.
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onContextItemSelected(item);
        }
    }
}
