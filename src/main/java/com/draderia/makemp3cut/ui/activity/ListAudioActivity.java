/*
 * Lets the user pick an audio file from a searchable, sortable list. onCreate binds the views,
 * starts an ad load and builds the list and its listeners in initViews. It then loads files
 * through AudioLoader, either at once or after the storage permission is granted in
 * onRequestPermissionsResult. The adapter keeps a full source list. Search filters that list into
 * the displayed one after a short pause in typing, while sorting reorders the source list in place
 * and shows it. Each sort field remembers its own direction and flips it on every use.
 */
package com.draderia.makemp3cut.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.draderia.makemp3cut.R;
import com.draderia.makemp3cut.model.AudioFile;
import com.draderia.makemp3cut.ui.adapter.AudioAdapter;
import com.draderia.makemp3cut.util.AppUtils;
import com.draderia.makemp3cut.util.AudioLoader;
import com.draderia.makemp3cut.widget.MySpinner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ListAudioActivity extends AppCompatActivity {
  private List<AudioFile> audioList;
  private AudioAdapter audioAdapter;
  @BindView(R.id.rvListAudio) RecyclerView rvListAudio;
  @BindView(R.id.adView) AdView adView;
  @BindView(R.id.clear_search_btn) Button clearText;
  @BindView(R.id.focus_area) View focusView;
  @BindView(R.id.spSort) MySpinner sortBy;
  @BindView(R.id.toolbar) Toolbar toolbar;
  InputMethodManager inputMethodManager;
  @BindView(R.id.search_app) EditText searchApp;

  Handler handler = new Handler();
  /**
   * One direction flag for each sort position 0–3 (title, album, duration, modified). Each starts
   * true, so the first sort on a field is ascending.
   */
  private boolean[] sortAscending = {true, true, true, true};
  // Number of millis since last search changes is performed (timeout)
  private final static long SEARCH_INTERVAL = 500;
  /**
   * Time of the latest non-empty edit. afterTextChanged writes it and searchRunnable reads it.
   */
  private long lastSearchTime = 0;
  /**
   * Delayed search that always filters the adapter's full source list, not the rows on screen, so
   * a shorter query can widen the results again.
   */
  private Runnable searchRunnable = new Runnable() {
    @Override
    public void run() {
      // Filter list only when it is not likely to be changing again
      if (System.currentTimeMillis() > lastSearchTime + SEARCH_INTERVAL - 500) {
        CharSequence text = searchApp.getText();
        List<AudioFile> list = AppUtils.filter(text.toString(), audioAdapter.getSourceFiles());
        audioAdapter.setAudioFiles(list);
      }
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_list_audio);
    // Binding must come before the ad load and initViews, which both use the bound fields.
    ButterKnife.bind(this);
    // Created empty so the adapter has a list to hold before any files are loaded.
    audioList = new ArrayList<>();
    AdRequest adRequest = new AdRequest.Builder().build();
    adView.loadAd(adRequest);

    // initViews creates audioAdapter, so it has to run before loadAudioFiles, which writes into
    // it.
    initViews();
    // Below API 23 the permission is granted at install, so files load at once. Otherwise they
    // load only from onRequestPermissionsResult, and a denial leaves the list empty.
    if (Build.VERSION.SDK_INT >= 23 && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
        != PackageManager.PERMISSION_GRANTED) {
      // Request code 9356 must match the check in onRequestPermissionsResult.
      ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 9356);
    } else loadAudioFiles();
  }

  private void initViews() {
    setSupportActionBar(toolbar);
    getSupportActionBar().setTitle(getString(R.string.select_audio_title));
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);

    LinearLayoutManager layoutManager = new LinearLayoutManager(this);
    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

    audioAdapter = new AudioAdapter(this, audioList);
    rvListAudio.setLayoutManager(layoutManager);
    rvListAudio.setAdapter(audioAdapter);

    searchApp.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
      }

      @Override
      public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Each keystroke cancels the pending search, so only the last edit in a burst leads to
        // filtering.
        handler.removeCallbacks(searchRunnable);
      }

      @Override
      public void afterTextChanged(Editable editable) {
        // Empty text skips the delay and restores the whole source list at once. The clear button
        // relies on this branch.
        if (editable.length() > 0) {
          Log.e("edit search", "chars: " + editable);
          lastSearchTime = System.currentTimeMillis();
          handler.postDelayed(searchRunnable, SEARCH_INTERVAL);
        } else {
          if (audioAdapter != null) audioAdapter.setAudioFiles(audioAdapter.getSourceFiles());
        }
      }
    });

    inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    clearText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Setting empty text runs afterTextChanged, which restores the unfiltered list. Focus then
        // moves to focusView and the keyboard is hidden.
        searchApp.setText("");
        searchApp.clearFocus();
        focusView.requestFocus();
        inputMethodManager.hideSoftInputFromWindow(searchApp.getWindowToken(), 0);
      }
    });

    sortBy.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> adapterView, View view, int i, long id) {
        // The spinner position is passed straight through as the sort type.
        sortList(i);
      }

      @Override
      public void onNothingSelected(AdapterView<?> adapterView) {

      }
    });
  }

  /**
   * Sorts the adapter's source list in place by the chosen field and shows it. Example: choosing
   * album twice first sorts A–Z and flips sortAscending[1] to false, then sorts Z–A and flips it
   * back to true.
   */
  private void sortList(final int sortType) {
    // Because the source list is sorted and then shown, any active search filter is replaced by
    // the full sorted list.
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
    // The flag is flipped after sorting, so it holds the direction the next pick of this field
    // will use.
    sortAscending[sortType] = !sortAscending[sortType];

    audioAdapter.setAudioFiles(audios);
  }

  private void loadAudioFiles() {
    // audioList receives only this first query's rows. The PROJECTION_COPY rows are appended to
    // list afterwards, so the adapter's source list holds both sets while audioList keeps only the
    // first.
    List<AudioFile> list = AudioLoader.queryAudioFiles(this, AudioLoader.PROJECTION, true);
    audioList.addAll(list);

    list.addAll(AudioLoader.queryAudioFiles(this, AudioLoader.PROJECTION_COPY, false));
    audioAdapter.setSourceFiles(list);
    // Redraws every row after the source list is replaced.
    audioAdapter.notifyDataSetChanged();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      // The toolbar's up arrow closes this screen.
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
    // Only the first result is checked, since one permission was requested.
    if (requestCode == 9356
        && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
      loadAudioFiles();
    }
  }
}
