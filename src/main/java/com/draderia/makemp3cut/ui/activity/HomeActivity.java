/*
 * Runs the home screen: a search field, a horizontal category strip and a vertically paged list of
 * online audio items, plus a navigation drawer, a floating button and a record menu item. onCreate
 * binds the views and calls setup, which starts the media scan, ads, drawer and permission
 * request, builds both lists, and sends the first category, keyword and audio requests. Every
 * audio request either clears or appends to the shared audioList that the adapter shows, and page,
 * categoryId and loading decide what loadAudioList asks for next. Search text is debounced through
 * a Handler runnable. A keyword passed in the intent starts a search here and is also forwarded to
 * RingOnlineActivity.
 */
package com.draderia.makemp3cut.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.draderia.makemp3cut.R;
import com.draderia.makemp3cut.listener.OnCategoryClickListener;
import com.draderia.makemp3cut.listener.ResponseCallback;
import com.draderia.makemp3cut.util.AppConfigProvider;
import com.draderia.makemp3cut.util.AppUtils;
import com.draderia.makemp3cut.util.EndlessRecyclerOnScrollListener;
import com.draderia.makemp3cut.util.PermissionUtils;
import com.draderia.makemp3cut.analytics.ActionLogger;
import com.draderia.makemp3cut.analytics.ActionType;
import com.draderia.makemp3cut.network.HttpClient;
import com.draderia.makemp3cut.model.AudioCategory;
import com.draderia.makemp3cut.model.AudioOnline;
import com.draderia.makemp3cut.ui.adapter.AudioOnlineAdapter;
import com.draderia.makemp3cut.ui.adapter.CategoryAdapter;
import com.draderia.makemp3cut.widget.FlowLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Acts as its own navigation drawer listener; setup registers it on the NavigationView.
 */
public class HomeActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Filled by ButterKnife.bind in onCreate, so each of these is null until that call.
     */
    @BindView(R.id.adView) AdView adView;
    @BindView(R.id.rvListAudio) RecyclerView rvListAudio;
    @BindView(R.id.pbLoading) ProgressBar pbLoading;
    /**
     * Shown only while a later page (page > 1) loads; pbLoading covers first-page loads and
     * searches.
     */
    @BindView(R.id.itemProgressBar) ProgressBar itemProgressBar;
    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.edtSearchApp) EditText edtSearchApp;
    @BindView(R.id.btnClearSearch) Button btnClearSearch;
    @BindView(R.id.tvEmpty) TextView tvEmpty;
    @BindView(R.id.rvCategory) RecyclerView rvCategory;
    /**
     * Holds the tappable keyword chips that loadKeywords adds.
     */
    @BindView(R.id.flowLayoutSearchSuggestionHotKey) FlowLayout flowLayoutSearchSuggestionHotKey;

    CategoryAdapter categoryAdapter;
    /**
     * Starts with a local "Home" entry added in setupContent; server categories are appended after
     * it. The click handler reads and sets isSelected on these entries.
     */
    List<AudioCategory> categories;
    /**
     * Created with the activity on the main thread, so searchRunnable runs on the UI thread and
     * may touch views.
     */
    Handler handler = new Handler();
    private AudioOnlineAdapter audioAdapter;
    /**
     * The one list the adapter shows. Search and loadAudioList clear it on a fresh start and
     * append server results to it, so it must stay the same instance after setupContent hands it
     * to the adapter.
     */
    private List<AudioOnline> audioList;

    /**
     * "-1" means no category filter, and loadAudioList then omits the categoryId parameter;
     * category clicks overwrite it.
     */
    private String categoryId = "-1";
    /**
     * 1-based page of the default list. Search, the clear button and category clicks reset it to
     * 1, and onLoadMore increments it.
     */
    private int page = 1;
    /**
     * Time in ms of the last non-empty text change, recorded just before the delayed search is
     * posted.
     */
    private long lastSearchTime = 0;
    /**
     * True while a page loads and while search results show, which are not paged: onLoadMore then
     * asks for nothing.
     */
    private boolean loading;
    /**
     * Calls onLoadMore as the list nears its end; setupContent creates it around the vertical
     * layout manager it watches.
     */
    EndlessRecyclerOnScrollListener endlessScrollListener;

    /**
     * Builds one keyword chip. setPadding takes pixels and setTextSize(float) takes sp.
     */
    private View createSuggestionView(Context context, String suggestion) {
        TextView tvHotKey = new TextView(context);
        tvHotKey.setText( suggestion );
        tvHotKey.setTextColor( context.getResources().getColor( R.color.colorCyan ) );
        tvHotKey.setPadding( 24, 16, 24, 16 );
        tvHotKey.setTextSize( 9 );
        tvHotKey.setBackgroundResource( R.drawable.bg_corner_2dp );
        return tvHotKey;
    }

    // Runs the search for the current text once typing has paused
    private Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            // Posted 500 ms after each non-empty edit and removed on every change, so only the
            // last edit in a burst reaches search.
            long time = System.currentTimeMillis();
            if( time > lastSearchTime + 500 - 500 ) {
                // Reads the field when it runs, not the text from when it was posted.
                Editable e = edtSearchApp.getText();
                search(e.toString());
            }
        }
    };

    /**
     * Requested together at startup with code 8899; onRequestPermissionsResult's switch takes no
     * action for that code.
     */
    private String[] permissions = new String[]{
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.READ_PHONE_STATE};

    /**
     * Order matters: the views must already be bound, both lists must exist before setupContent
     * hands them to adapters, and setupContent must create categoryAdapter before loadCategories'
     * response notifies it.
     */
    private void setup() {
        // Ask the media scanner to index the audio folder
        File file = new File(AudioOnlineAdapter.getAudioFilePath(null,null,true));
        Uri uri = Uri.fromFile(file);
        Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanFileIntent.setData(uri);
        sendBroadcast(scanFileIntent);

        setSupportActionBar(toolbar);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        AppConfigProvider.init(this);

        audioList = new ArrayList<>();
        categories = new ArrayList<>();

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Asks when PermissionUtils.hasPermissions returns false; setup carries on without waiting
        // for the answer.
        if (!PermissionUtils.hasPermissions(this, permissions)) {
            ActivityCompat.requestPermissions(this, permissions, 8899);
        }
        // Runs before content setup, so on first open HelpActivity starts on top while the lists
        // load underneath.
        showHelpOnFirstOpen();
        setupContent();
        loadCategories();
        loadKeywords();
    }

    /**
     * Keywords of two or more characters replace the list with one unpaged result set,
     * one-character keywords do nothing, and an empty string reloads the default list. For
     * example, "a" is ignored and "ab" searches.
     */
    private void search(String keyword) {
        if (keyword.length() > 1) {
            page = 1;
            loading = true;
            pbLoading.setVisibility(View.VISIBLE);
            // Cleared before the request, so old items disappear while pbLoading shows.
            audioList.clear();
            audioAdapter.notifyDataSetChanged();
            // Uri.encode escapes the keyword, so spaces and symbols reach the server as a single q
            // value.
            HttpClient.get(HomeActivity.this,"https://audio-service.example/api/searchAudio?q=" + Uri.encode(keyword), null, null, new ResponseCallback() {
                @Override
                public void onResponse(String response) {
                    // This local list shadows the field, hence the HomeActivity.this qualifier
                    // when appending below.
                    List<AudioOnline> audioList = new Gson().fromJson(response, new TypeToken<List<AudioOnline>>(){}.getType());
                    for (AudioOnline item : audioList) {
                        item.audioUrl = item.url;
                    }
                    HomeActivity.this.audioList.addAll(audioList);

                    // Checked on the whole shared list after appending, so tvEmpty shows only when
                    // nothing at all is displayed.
                    if (HomeActivity.this.audioList.isEmpty()) {
                        tvEmpty.setVisibility(View.VISIBLE);
                    } else {
                        tvEmpty.setVisibility(View.GONE);
                    }
                    // Also hidden here in case a paged load had shown it before the search began.
                    itemProgressBar.setVisibility(View.GONE);
                    audioAdapter.notifyDataSetChanged();
                    pbLoading.setVisibility(View.GONE);
                }
            });
            // Logged when the request is sent, not when the results arrive.
            ActionLogger.log(this, ActionType.SEARCH, "", keyword);
        } else if (keyword.isEmpty()) {
            loadAudioList();
        }
    }

    /**
     * The flag defaults to true when absent, so HelpActivity opens only on the first launch; the
     * flag is written false on every call.
     */
    private void showHelpOnFirstOpen() {
        SharedPreferences preferences = AppUtils.getPreferences(this);
        if (preferences.getBoolean("K_FIRST_OPEN", true)) {
            startActivity(new Intent(this, HelpActivity.class));
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("K_FIRST_OPEN", false);
        editor.apply();
    }

    private void setupContent() {
        // setup calls this before any load, while page is still 1, so pbLoading is shown.
        if (page == 1) {
            pbLoading.setVisibility(View.VISIBLE);
        } else {
            pbLoading.setVisibility(View.GONE);
        }
        // Added before any server category, so it stays first; loadCategories appends after it.
        categories.add(new AudioCategory("Home"));
        categoryAdapter = new CategoryAdapter(this, categories);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvCategory.setLayoutManager(layoutManager);
        rvCategory.setAdapter(categoryAdapter);

        // The adapter receives the same audioList instance that the loaders clear and fill.
        audioAdapter = new AudioOnlineAdapter(HomeActivity.this, audioList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        endlessScrollListener = new EndlessRecyclerOnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int current_page, int totalItemsCount, RecyclerView view) {
                // page++ happens only when a request actually starts, so a skipped call leaves
                // page unchanged.
                if (!loading) {
                    page++;
                    loadAudioList();
                }
            }
        };
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvListAudio.setLayoutManager(linearLayoutManager);
        rvListAudio.setNestedScrollingEnabled(false);
        rvListAudio.setAdapter(audioAdapter);
        rvListAudio.addOnScrollListener(endlessScrollListener);
        // The first audio load, whether by search or by default list, happens only inside this
        // branch.
        if (android.os.Build.VERSION.SDK_INT > 8) {

            // Allow everything on the main thread
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            // A keyword passed in the intent replaces the default list with a search. If the extra
            // is present but blank, the default list is loaded. This runs before onCreate removes
            // the extra.
            if (getIntent().hasExtra("kRingOnlineKeyword")) {
                String keyword = getIntent().getStringExtra("kRingOnlineKeyword");
                if (org.apache.commons.lang3.StringUtils.isNotBlank(keyword)) {
                    // The TextWatcher is added only further down, so this setText posts no second,
                    // delayed search.
                    edtSearchApp.setText(keyword);
                    search(keyword);
                } else {
                    loadAudioList();
                }
            } else {
                loadAudioList();
            }
        }
        edtSearchApp.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Cancels any pending search on every change, including a change to empty text.
                handler.removeCallbacks(searchRunnable);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text posts no search and only refreshes the adapter, so the current list
                // stays as it is.
                if (s.length() > 0) {
                    lastSearchTime = System.currentTimeMillis();
                    // Typing four letters 100 ms apart removes and reposts the runnable each time,
                    // so a single search runs about 500 ms after the last letter.
                    handler.postDelayed(searchRunnable, 500);
                } else {
                    if (audioAdapter != null) {
                        audioAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
        btnClearSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text does not trigger a search through the watcher, so the list is
                // reloaded explicitly from page 1.
                edtSearchApp.setText("");
                page = 1;
                // The category filter in categoryId is kept, so the reload shows page 1 of the
                // selected category.
                loadAudioList();
            }
        });
        categoryAdapter.setListener(new OnCategoryClickListener() {
            @Override
            public void onCategoryClick(View view, int position) {
                // Tapping the category that is already selected skips it and starts no load. Any
                // other tap selects that entry, deselects the rest and reloads page 1 for its id.
                // With entry 1 selected, tapping entry 2 marks 2, unmarks 0 and 1, and loads 2's
                // id.
                for (int i = 0; i < categories.size(); i++) {
                    if (i == position && categories.get(i).isSelected) {
                        continue;
                    } else {
                        if (i == position) {
                            categories.get(i).isSelected = true;
                            categoryId = categories.get(i).id;
                            page = 1;
                            loadAudioList();
                            ActionLogger.log(HomeActivity.this, ActionType.LOAD_CATEGORY, categoryId, categories.get(i).title);
                        } else {
                            categories.get(i).isSelected = false;
                        }
                    }
                }
                // Refreshes the strip even when the tap changed nothing.
                categoryAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Page 1 replaces the list and shows the full-screen spinner. Later pages keep the existing
     * items, show the item spinner, and append the new results at the end.
     */
    private void loadAudioList() {
        if (page > 1) {
            itemProgressBar.setVisibility(View.VISIBLE);
        } else {
            pbLoading.setVisibility(View.VISIBLE);
            audioList.clear();
            audioAdapter.notifyDataSetChanged();
        }
        loading = true;
        com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
        params.put("page", page);

        // Page 2 in category "7" sends page=2 and categoryId=7; with "-1" only page=2 is sent.
        if (!"-1".equals(categoryId)) {
            params.put("categoryId", categoryId);
        }
        HttpClient.get(this, "https://audio-service.example/api/audioList", params, null, new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                List<AudioOnline> audioList = new Gson().fromJson(response, new TypeToken<List<AudioOnline>>(){}.getType());
                for (AudioOnline item : audioList) {
                    item.audioUrl = item.url;
                }
                // Cleared on every list response, which also lifts the block that a search leaves
                // set.
                loading = false;
                HomeActivity.this.audioList.addAll(audioList);

                if (HomeActivity.this.audioList.isEmpty()) {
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
     * The server order is reversed before appending after "Home", so [A, B, C] shows as Home, C,
     * B, A.
     */
    private void loadCategories() {
        HttpClient.get(this, "https://audio-service.example/api/category", null, null, new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                List<AudioCategory> list = new Gson().fromJson(response, new TypeToken<List<AudioCategory>>(){}.getType());
                Collections.reverse(list);
                categories.addAll(list);
                categoryAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Each chip only sets the search text, and the TextWatcher then debounces it, so a tap
     * searches about 500 ms later.
     */
    private void loadKeywords() {
        HttpClient.get(this, "https://audio-service.example/api/keywords", null, null, new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                List<String> keywords = new Gson().fromJson(response, new TypeToken<List<String>>(){}.getType());
                // Declared final so the click listener below can capture it.
                for (final String keyword : keywords) {
                    View keywordView = createSuggestionView(HomeActivity.this, keyword);
                    flowLayoutSearchSuggestionHotKey.addView(keywordView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    keywordView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            edtSearchApp.setText(keyword);
                        }
                    });
                }
            }
        });
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.nav_share) {
            AppUtils.shareApp(this, getString(R.string.share_title), getString(R.string.share_description));
        } else if (id == R.id.nav_about_us) {
            Intent intent = new Intent(this, ContactUsActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_rate) {
            AppUtils.openAppStore(this);
        } else if (id == R.id.nav_help) {
            Intent intent = new Intent(this, HelpActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_my_collection) {
            Intent intent = new Intent(this, MyCollectionActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_my_storage) {
            Intent intent = new Intent(this, ListAudioActivity.class);
            startActivity(intent);
        }
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (!drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.openDrawer(GravityCompat.START);
        } else {
            AppUtils.showConfirmDialog(this, R.string.dialog_confirm, R.string.dialog_confirm_exit, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        ButterKnife.bind(this);
        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(HomeActivity.this,
                        getString(R.string.cutting_mp3_from_storage), Toast.LENGTH_LONG).show();
                Intent intent = new Intent(HomeActivity.this, ListAudioActivity.class);
                startActivity(intent);
            }
        });
        // Must follow ButterKnife.bind, because setup uses the bound views.
        setup();
        // setupContent has already searched this keyword here; it is forwarded to
        // RingOnlineActivity and then removed, so later reads of this intent no longer find it.
        if (getIntent().hasExtra("kRingOnlineKeyword")) {
            String keyword = getIntent().getStringExtra("kRingOnlineKeyword");
            if (org.apache.commons.lang3.StringUtils.isNotBlank(keyword)) {
                Intent intentReopen = new Intent(this, RingOnlineActivity.class);
                intentReopen.putExtra("kRingOnlineKeyword", keyword);
                startActivity(intentReopen);
                getIntent().removeExtra("kRingOnlineKeyword");
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The voice item opens the editor in record mode. On Android 6 and later RECORD_AUDIO must be
     * granted first, and if it is missing, onRequestPermissionsResult opens the editor once it is
     * granted.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.itemVoice) {
            Intent intentEditor;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                        != PackageManager.PERMISSION_GRANTED) {
                    // The toast shows only when the system says a rationale is due, such as after
                    // an earlier denial.
                    if (shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {
                        Toast.makeText(this, "App required access to audio", Toast.LENGTH_SHORT).show();
                    }
                    // 2312 ties this request to the matching case in onRequestPermissionsResult.
                    requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 2312);
                } else {
                    ActionLogger.log(this, ActionType.RECORD, "", "record");
                    intentEditor = new Intent(HomeActivity.this, EditorAudioActivity.class);
                    intentEditor.putExtra("kFilename", "record");
                    startActivity(intentEditor);
                }
            } else {
                ActionLogger.log(this, ActionType.RECORD, "", "record");
                intentEditor = new Intent(HomeActivity.this, EditorAudioActivity.class);
                intentEditor.putExtra("kFilename", "record");
                startActivity(intentEditor);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 2312:
                // An empty grantResults, as for a cancelled request, is treated as denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ActionLogger.log(this, ActionType.RECORD, "", "record");
                    Intent intentEditor = new Intent(HomeActivity.this, EditorAudioActivity.class);
                    intentEditor.putExtra("kFilename", "record");
                    startActivity(intentEditor);
                }
                break;
        }
    }

    @Override
    protected void onStop() {
        // The null check covers a stop before setupContent has created the adapter; playback stops
        // whenever the screen leaves view.
        if (audioAdapter != null) {
            audioAdapter.stopPlayback();
        }
        super.onStop();
    }
}
