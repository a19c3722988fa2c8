/*
 * Shows an online ringtone list that the user can page through by scrolling, filter by category or
 * replace with search results. onCreate wires the views, then either searches for a keyword passed
 * in the starting intent or loads the first page, and it also fetches the categories.
 * loadAudioList and searchAudio both empty audioList when they start over, fetch JSON through
 * HttpClient, parse it with Gson and append to the list that audioAdapter shares. The fields page,
 * categoryId and loading carry state between the scroll, category, search and clear actions, and
 * page must be set to 1 before calling loadAudioList to restart the list.
 */
package com.draderia.makemp3cut.ui.activity;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.loopj.android.http.RequestParams;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.draderia.makemp3cut.R;
import com.draderia.makemp3cut.util.EndlessRecyclerOnScrollListener;
import com.draderia.makemp3cut.network.HttpClient;
import com.draderia.makemp3cut.listener.OnCategoryClickListener;
import com.draderia.makemp3cut.listener.ResponseCallback;
import com.draderia.makemp3cut.model.AudioCategory;
import com.draderia.makemp3cut.model.AudioOnline;
import com.draderia.makemp3cut.ui.adapter.AudioOnlineAdapter;
import com.draderia.makemp3cut.ui.adapter.CategoryAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class RingOnlineActivity extends AppCompatActivity {
    @BindView(R.id.rvListAudio)
    RecyclerView rvListAudio;
    @BindView(R.id.pbLoading)
    ProgressBar pbLoading;
    @BindView(R.id.itemProgressBar)
    ProgressBar itemProgressBar;
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    Handler searchHandler = new Handler();
    @BindView(R.id.edtSearchApp)
    EditText edtSearchApp;
    @BindView(R.id.btnClearSearch)
    Button btnClearSearch;
    @BindView(R.id.tvEmpty)
    TextView tvEmpty;
    @BindView(R.id.rvCategory)
    RecyclerView rvCategory;
    @BindView(R.id.adView)
    AdView adView;

    List<AudioCategory> categories;
    CategoryAdapter categoryAdapter;

    private List<AudioOnline> audioList;
    private AudioOnlineAdapter audioAdapter;

    /**
     * The value -1 means no category is chosen, and loadAudioList then leaves the categoryId
     * parameter out of the request.
     */
    private String categoryId = "-1";
    /**
     * Page number sent to the server, starting at 1: page 1 empties the list before loading, and
     * any higher page appends to it.
     */
    private int page = 1;

    /**
     * Time in milliseconds of the last non-empty edit to the search field, set in afterTextChanged
     * and read by searchRunnable.
     */
    private long lastSearchTime = 0;
    /**
     * True while a page loads and while search results show, which are not paged: onLoadMore then
     * asks for nothing.
     */
    private boolean loading = false;
    EndlessRecyclerOnScrollListener scrollListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ring_online);

        ButterKnife.bind(this);
        audioList = new ArrayList<>();
        categories = new ArrayList<>();
        int currentapiVersion = Build.VERSION.SDK_INT;

        AdRequest adRequest = new AdRequest.Builder().build();

        // Start loading the ad in the background.
        adView.loadAd(adRequest);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.ringring_online_title));
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);

        // page still holds its initial value of 1 here, so the full-screen spinner shows until the
        // first response arrives.
        if (page == 1) {
            pbLoading.setVisibility(View.VISIBLE);
        } else {
            pbLoading.setVisibility(View.GONE);
        }

        // The local "Home" entry sits at index 0, and loadCategories appends the server's
        // categories after it.
        categories.add(new AudioCategory("Home"));

        categoryAdapter = new CategoryAdapter(this, categories);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvCategory.setLayoutManager(layoutManager);
        rvCategory.setAdapter(categoryAdapter);

        audioAdapter = new AudioOnlineAdapter(this, audioList);
        LinearLayoutManager layoutManager1 = new LinearLayoutManager(this);
        // Increments page before the request, so loadAudioList sees page > 1 and appends rows
        // instead of emptying the list: for example, the third scroll to the end sends page=4.
        scrollListener = new EndlessRecyclerOnScrollListener(layoutManager1) {
            @Override
            public void onLoadMore(int currentPage, int totalItemsCount, RecyclerView view) {
                if (!loading) {
                    page++;
                    loadAudioList();
                }
            }
        };
        layoutManager1.setOrientation(LinearLayoutManager.VERTICAL);

        rvListAudio.setLayoutManager(layoutManager1);
        rvListAudio.setAdapter(audioAdapter);
        rvListAudio.addOnScrollListener(scrollListener);


        if (currentapiVersion > 8) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);

            // A keyword from the starting intent takes the place of the first page load, so a
            // blank keyword leaves the list empty.
            if (getIntent().hasExtra("kRingOnlineKeyword")) {
                String keyword = getIntent().getStringExtra("kRingOnlineKeyword");
                if (StringUtils.isNotBlank(keyword)) {
                    edtSearchApp.setText(keyword);
                    searchAudio(keyword);
                }
            } else {
                loadAudioList();
            }
        }

        edtSearchApp.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Each keystroke removes the pending search, so only text left unchanged for the
                // 500 ms delay posted below is searched: typing "rock" quickly posts four
                // runnables, but the first three are removed before they run.
                searchHandler.removeCallbacks(searchRunnable);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Empty text posts no search and only redraws the adapter, leaving any reload to
                // the clear button.
                if (editable.length() > 0) {
                    lastSearchTime = System.currentTimeMillis();
                    searchHandler.postDelayed(searchRunnable, 500);

                } else if (audioAdapter != null) {
                    audioAdapter.notifyDataSetChanged();
                }
            }
        });

        btnClearSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting empty text fires the watcher, which removes any pending search and posts
                // none.
                edtSearchApp.setText("");
                // Reloads from page 1 in the current category.
                page = 1;
                loadAudioList();
            }
        });

        categoryAdapter.setListener(new OnCategoryClickListener() {
            @Override
            public void onCategoryClick(View view, int position) {
                // Tapping the category that is already selected changes nothing but the redraw.
                // Tapping another one selects it, stores its id, resets page to 1 and reloads, and
                // every other entry is deselected in the same pass.
                for (int i = 0; i < categories.size(); i++) {
                    if ((i == position) && (categories.get(i).isSelected)) {
                        continue;
                    }else if (i == position) {
                        categories.get(i).isSelected = true;
                        categoryId = categories.get(i).id;
                        page = 1;
                        loadAudioList();
                    } else {
                        categories.get(i).isSelected = false;
                    }
                }
                categoryAdapter.notifyDataSetChanged();
            }
        });

        loadCategories();
    }

    /**
     * Page 1 empties the list and shows the full-screen spinner, while later pages keep the
     * existing rows and show the footer spinner. The response is appended either way, so with
     * page=3 the new rows follow those of pages 1 and 2.
     */
    private void loadAudioList() {
        if (page > 1){
            itemProgressBar.setVisibility(View.VISIBLE);
        }else{
            pbLoading.setVisibility(View.VISIBLE);
            audioList.clear();
            audioAdapter.notifyDataSetChanged();
        }

        loading = true;
        RequestParams params = new RequestParams();
        params.put("page", page);
        if (!"-1".equals(categoryId)){
            params.put("categoryId", categoryId);
        }
        HttpClient.get(this, "https://ringtones.example/api/audioList", params, null, new ResponseCallback() {
            @Override
            public void onResponse(String content) {
                Gson gson = new Gson();
                List<AudioOnline> audios = gson.fromJson(content, new TypeToken<List<AudioOnline>>(){}.getType());
                for (AudioOnline audioOnline : audios) {
                    audioOnline.audioUrl = audioOnline.url;
                }
                // Cleared here so that the next scroll to the end can request the following page.
                loading = false;
                audioList.addAll(audios);
                // Tests the whole accumulated list rather than this response, so the empty message
                // shows only while no page has returned any rows.
                if (audioList.isEmpty()) {
                    tvEmpty.setVisibility(View.VISIBLE);
                } else {
                    tvEmpty.setVisibility(View.GONE);
                }

                itemProgressBar.setVisibility(View.GONE);
                audioAdapter.notifyDataSetChanged();
                pbLoading.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Text of two or more characters starts a fresh result list from one request. A single
     * character does nothing, and empty text falls back to loadAudioList.
     */
    private void searchAudio(String text) {
        if (text.length() > 1) {
            page = 1;
            loading = true;
            pbLoading.setVisibility(View.VISIBLE);
            audioList.clear();
            audioAdapter.notifyDataSetChanged();

            // Uri.encode keeps spaces and symbols in the text inside the single q parameter.
            HttpClient.get(this, "https://ringtones.example/api/searchAudio?q=" + Uri.encode(text), null, null, new ResponseCallback() {
                @Override
                public void onResponse(String content) {
                    Gson gson = new Gson();
                    List<AudioOnline> audios = gson.fromJson(content, new TypeToken<List<AudioOnline>>(){}.getType());
                    for (AudioOnline audioOnline : audios) {
                        audioOnline.audioUrl = audioOnline.url;
                    }
                    audioList.addAll(audios);
                    if (audioList.isEmpty()) {
                        tvEmpty.setVisibility(View.VISIBLE);
                    } else {
                        tvEmpty.setVisibility(View.GONE);
                    }

                    itemProgressBar.setVisibility(View.GONE);
                    audioAdapter.notifyDataSetChanged();
                    pbLoading.setVisibility(View.GONE);
                }
            });
        } else if (text.isEmpty()) {
            loadAudioList();
        }
    }

    private void loadCategories() {
        HttpClient.get(this, "https://ringtones.example/api/category", null, null, new ResponseCallback() {
            @Override
            public void onResponse(String content) {
                Gson gson = new Gson();
                List<AudioCategory> categoryList = gson.fromJson(content, new TypeToken<List<AudioCategory>>(){}.getType());
                // Reversed before being appended after "Home", so the server's last category shows
                // first.
                Collections.reverse(categoryList);
                categories.addAll(categoryList);
                categoryAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stops any audio the adapter is playing before the activity is torn down.
        audioAdapter.stopPlayback();
        super.onDestroy();
    }

    // Runs the search for the current text once typing has paused
    private Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            if (System.currentTimeMillis() > lastSearchTime + 500 - 500) {
                Editable editable = edtSearchApp.getText();
                searchAudio(editable.toString());
            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStop() {
        // Playback also stops whenever the activity leaves the screen, not only when it is
        // destroyed.
        if (audioAdapter != null) {
            audioAdapter.stopPlayback();
        }
        super.onStop();
    }
}
