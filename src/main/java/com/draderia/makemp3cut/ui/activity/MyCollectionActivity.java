/*
 * Shows the user's own audio files, those flagged isMyFile, with the same delayed search and
 * per-field toggling sort as the picker screen. A floating button opens ListAudioActivity to pick
 * another file. Setup needs three storage and phone permissions. onCreate builds the views only
 * when all three are held; otherwise it asks for them and setup finishes in
 * onRequestPermissionsResult. LoadFilesTask reloads the list from onResume, after a permission
 * grant and after a media scan completes, each time replacing the adapter's contents.
 * searchRunnable, the text watcher and the spinner listener exist only once initViews has passed
 * its own permission check.
 */
package com.draderia.makemp3cut.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.draderia.makemp3cut.R;
import com.draderia.makemp3cut.model.AudioFile;
import com.draderia.makemp3cut.ui.adapter.AudioCollectionAdapter;
import com.draderia.makemp3cut.util.AppUtils;
import com.draderia.makemp3cut.util.AudioLoader;
import com.draderia.makemp3cut.util.PermissionUtils;
import com.draderia.makemp3cut.widget.MySpinner;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MyCollectionActivity extends AppCompatActivity implements MediaScannerConnection.OnScanCompletedListener {
  private AudioCollectionAdapter audioAdapter;
  @BindView(R.id.toolbar) Toolbar toolbar;
  @BindView(R.id.adView) AdView adView;
  @BindView(R.id.tvEmptyData) TextView tvEmptyData;
  @BindView(R.id.clear_search_btn) Button clearText;
  @BindView(R.id.focus_area) View focusView;
  @BindView(R.id.spSort) MySpinner sortBy;
  InputMethodManager inputMethodManager;
  @BindView(R.id.search_app) EditText searchApp;
  Handler handler = new Handler();
  /**
   * Directions for sort positions 0–3, kept separately for each field and starting ascending.
   */
  private boolean[] sortAscending = {true, true, true, true};
  // Number of millis since last search changes is performed (timeout)
  private final static long SEARCH_INTERVAL = 500;
  /**
   * Time of the latest non-empty edit, compared by searchRunnable against the clock.
   */
  private long lastSearchTime = 0;
  /**
   * All three must be held before views are built or files loaded. The same array is passed to
   * every request and check.
   */
  private String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
      Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
  /**
   * Stays null until initViews gets past its permission check.
   */
  private Runnable searchRunnable;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_my_collection);
    ButterKnife.bind(this);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setTitle(getString(R.string.my_collection_title));
    getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);

    // Without the permissions the method returns before initViews, so audioAdapter stays null
    // until onRequestPermissionsResult creates it.
    if (!PermissionUtils.hasPermissions(this, permissions)) {
      ActivityCompat.requestPermissions(this, permissions, 8899);
      return;
    }
    initViews();
  }

  private void initViews() {
    AdRequest adRequest = new AdRequest.Builder().build();
    adView.loadAd(adRequest);
    FloatingActionButton fabBtn = findViewById(R.id.fab);
    fabBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Opens the picker screen. Coming back here runs onResume, which reloads the collection.
        Intent intent = new Intent(MyCollectionActivity.this, ListAudioActivity.class);
        startActivity(intent);
      }
    });
    // onRequestPermissionsResult tests whether this adapter exists to tell whether initViews has
    // already run.
    audioAdapter = new AudioCollectionAdapter(this);
    RecyclerView recyclerView = findViewById(R.id.rvListSong);
    LinearLayoutManager layoutManager = new LinearLayoutManager(this);
    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setAdapter(audioAdapter);

    // Can be reached with permissions missing only through onRequestPermissionsResult, which
    // checks just the first result. In that case the adapter and list are in place, but search and
    // sort stay unwired.
    if (!PermissionUtils.hasPermissions(this, permissions)) {
      ActivityCompat.requestPermissions(this, permissions, 8899);
      return;
    }

    searchRunnable = new Runnable() {
      @Override
      public void run() {
        // Filter list only when it is not likely to be changing again
        if (System.currentTimeMillis() > lastSearchTime + SEARCH_INTERVAL - 500) {
          CharSequence text = searchApp.getText();
          // Filtering always starts from the full source list, so deleting characters can bring
          // rows back.
          List<AudioFile> list = AppUtils.filter(text.toString(), audioAdapter.getSourceFiles());
          audioAdapter.showFiles(list, tvEmptyData);
        }
      }
    };
    searchApp.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
      }

      @Override
      public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        handler.removeCallbacks(searchRunnable);
      }

      @Override
      public void afterTextChanged(Editable editable) {
        // Empty text shows the full list at once without waiting. The clear button's empty setText
        // goes through this branch.
        if (editable.length() > 0) {
          lastSearchTime = System.currentTimeMillis();
          handler.postDelayed(searchRunnable, SEARCH_INTERVAL);
        } else {
          if (audioAdapter != null)
            audioAdapter.showFiles(audioAdapter.getSourceFiles(), tvEmptyData);
        }
      }
    });

    inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

    // If binding left the field null, the button is looked up inside the toolbar. When neither
    // finds it, the clear action is simply not wired.
    if (clearText == null)
      clearText = toolbar.findViewById(R.id.clear_search_btn);
    if (clearText != null)
      clearText.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          searchApp.setText("");
          searchApp.clearFocus();
          focusView.requestFocus();
          inputMethodManager.hideSoftInputFromWindow(searchApp.getWindowToken(), 0);
        }
      });

    // Same fallback for the sort spinner, which is made visible only here.
    if (sortBy == null)
      sortBy = toolbar.findViewById(R.id.spSort);
    if (sortBy != null) {
      sortBy.setVisibility(View.VISIBLE);
      sortBy.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long id) {
          sortList(i);
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
      });
    }
  }

  /**
   * Sorts the adapter's source list in place and shows all of it, which drops any active search
   * filter. Example: picking duration twice first orders shortest first and flips
   * sortAscending[2], then orders longest first.
   */
  private void sortList(final int sortType) {
    List<AudioFile> audios = audioAdapter.getSourceFiles();
    Comparator<AudioFile> comparator;
    switch (sortType) {
      default:
      case 0:
        comparator = new Comparator<AudioFile>() {

          @Override
          public int compare(AudioFile o1, AudioFile o2) {
            return sortAscending[sortType] ? o1.title.compareTo(o2.title) : o2.title.compareTo(o1.title);
          }
        };
        break;
      case 1:
        // sort by album
        comparator = new Comparator<AudioFile>() {

          @Override
          public int compare(AudioFile o1, AudioFile o2) {
            return sortAscending[sortType] ? o1.album.compareTo(o2.album) : o2.album.compareTo(o1.album);
          }
        };
        break;
      case 2:
        // sort by duration
        comparator = new Comparator<AudioFile>() {

          @Override
          public int compare(AudioFile o1, AudioFile o2) {
            return sortAscending[sortType] ? (int) (o1.duration - o2.duration) : (int) (o2.duration - o1.duration);
          }
        };
        break;
      case 3:
        // sort by date created / modified
        comparator = new Comparator<AudioFile>() {

          @Override
          public int compare(AudioFile o1, AudioFile o2) {
            return sortAscending[sortType] ? (int) (o1.modified - o2.modified) : (int) (o2.modified - o1.modified);
          }
        };
        break;
    }
    Collections.sort(audios, comparator);
    // Flipped after sorting, so the next pick of the same field reverses the order.
    sortAscending[sortType] = !sortAscending[sortType];

    audioAdapter.showFiles(audios, tvEmptyData);

  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        finish();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Codes 2313 and 8899 are both accepted. Only grantResults[0], the first permission in the
    // request, decides whether loading goes ahead.
    if ((requestCode == 2313 || requestCode == 8899)
        && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
      // Views are not set up yet when permissions were missing in onCreate
      if (audioAdapter == null) {
        initViews();
      }
      // Runs after initViews, so audioAdapter is not null when the task writes into it.
      new LoadFilesTask(this).loadFiles(audioAdapter, this);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // On first start this also runs right after onCreate, so with permissions already held this is
    // where the collection first loads. Without them, loading waits for the grant.
    if (PermissionUtils.hasPermissions(this, permissions)) {
      new LoadFilesTask(this).loadFiles(audioAdapter, this);
    }
  }

  @Override
  public void onScanCompleted(String s, Uri uri) {
    if (PermissionUtils.hasPermissions(this, permissions)) {
      new LoadFilesTask(this).loadFiles(audioAdapter, this);
    }
  }

  /**
   * Holds the activity only through a WeakReference, so the task itself does not keep it from
   * being collected. In the shown code it is used only through loadFiles.
   */
  private static class LoadFilesTask extends AsyncTask {
    private WeakReference<MyCollectionActivity> activityRef;


    LoadFilesTask(MyCollectionActivity activity) {
      activityRef = new WeakReference<MyCollectionActivity>(activity);
    }

    /**
     * params[0] is the AudioCollectionAdapter and params[1] the Activity used for the queries. When
     * called directly, as here, it runs on the caller's thread. Only execute runs it through
     * doInBackground.
     */
    protected Void loadFiles(Object... params) {
      AudioCollectionAdapter audioAdapter = (AudioCollectionAdapter) params[0];
      // Both queries pass the extra true flag. The copy rows are appended to the first result
      // before filtering.
      List<AudioFile> list = AudioLoader.queryAudioFiles((Activity) params[1], AudioLoader.PROJECTION, true, true);
      list.addAll(AudioLoader.queryAudioFiles((Activity) params[1], AudioLoader.PROJECTION_COPY, false, true));
      List<AudioFile> myFiles = new ArrayList<AudioFile>();
      // Only files flagged isMyFile reach the adapter. An empty result still goes through setFiles
      // along with tvEmptyData.
      for (AudioFile audioFile : list) {
        if (audioFile.isMyFile)
          myFiles.add(audioFile);
      }
      // The activity is taken from the weak reference only for its tvEmptyData view.
      audioAdapter.setFiles(myFiles, activityRef.get().tvEmptyData);
      return null;
    }

    @Override
    protected Object doInBackground(Object[] params) {
      // Delegates so that execute() would run the same loading code through the AsyncTask path.
      return loadFiles(params);
    }
  }
}
