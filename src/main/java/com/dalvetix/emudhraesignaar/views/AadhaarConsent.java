/*
 * Shows the Aadhaar consent text in a language picked from a spinner, can stream a spoken version
 * of it, and returns the choice to the caller. XmlConfigLoader is started from onCreate with this
 * activity and can fill the language list and texts through the static accessors at the end of the
 * class. Choosing a language, stopping, finishing playback, accepting, going back and destroying
 * all tear the MediaPlayer down the same way. Accept returns RESULT_OK with the language code and
 * the encoded text, while back or destroy return RESULT_CANCELED.
 */
package com.dalvetix.emudhraesignaar.views;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.core.widget.NestedScrollView;

import com.dalvetix.emudhraesignaar.R;
import com.dalvetix.emudhraesignaar.c.NetworkUtils;
import com.dalvetix.emudhraesignaar.models.request.validateversion.ReqMeta;
import com.dalvetix.emudhraesignaar.models.response.status.StringDecoder;
import com.dalvetix.emudhraesignaar.util.CryptoUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class AadhaarConsent extends AppCompatActivity {

    private AppCompatSpinner languageSpinner;
    private String languageCode;
    /**
     * Starts empty so that it is never null, and is replaced as a whole through setLanguageCodes;
     * spinner positions index into it.
     */
    private String[] languageCodes = new String[0];
    private ContentLoadingProgressBar progressBar;
    /**
     * Maps a language code to its consent text, and is read with the same keys as languageCodes
     * when an item is selected.
     */
    private final Map<String, String> consentTexts = new HashMap<>();
    private String consentText;
    private MediaPlayer mediaPlayer;
    private NestedScrollView scrollView;
    private ProgressUpdater progressTracker = null;
    /**
     * Middle part of the audio URL, taken from the selected language code and set only when a real
     * language is chosen.
     */
    private String audioPath;
    /**
     * playing drives the play/stop toggle; resetPlayer tells the next play to build a new
     * MediaPlayer because the old one was released.
     */
    private boolean playing = false, resetPlayer = false;
    private SeekBar seekBar;
    private AppCompatTextView consentTextView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aadhaar_consent);
        // FLAG_SECURE keeps the window's content out of screenshots, screen recording and
        // non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        try {
            setupToolbar();
            progressBar = findViewById(R.id.pb_aadhaar_consent);
            scrollView = findViewById(R.id.nsv_aadhaar_consent);
            languageSpinner = findViewById(R.id.spinner_cac_consent_language);
            AppCompatImageView playButton = findViewById(R.id.iv_cac_consent_play_stop);
            seekBar = findViewById(R.id.consent_seek_bar);
            consentTextView = findViewById(R.id.tv_cac_consent_text);
            AppCompatButton btnAccept = findViewById(R.id.btn_cac_accept_consent);
            // Loads the language list and texts in the background; the spinner and the text are
            // filled from what it stores here.
            new XmlConfigLoader(this).execute(new String[0]);
            // The first play reuses this player because resetPlayer is still false; each later
            // play builds a new one.
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // A language change stops any audio and releases the player, so the next play
                    // starts fresh with the new language's audio path.
                    playButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_play_consent, null));
                    if (progressTracker != null) {
                        progressTracker.stop();
                    }
                    if (mediaPlayer != null) {
                        if (mediaPlayer.isPlaying()) mediaPlayer.stop();
                        mediaPlayer.reset();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                    seekBar.setProgress(0);
                    playing = false;
                    resetPlayer = true;
                    // A blank or placeholder entry clears the text and language code, and
                    // accepting then returns empty values.
                    if (languageCodes[position].equalsIgnoreCase("") || languageCodes[position].equalsIgnoreCase(StringDecoder.decodeString(""))) {
                        consentTextView.setText("");
                        consentText = "";
                        languageCode = "";
                    } else {
                        consentTextView.setText(consentTexts.get(languageCodes[position]));
                        consentText = consentTexts.get(languageCodes[position]);
                        languageCode = languageCodes[position];
                        // If the code contains the marker, only the part before its first
                        // occurrence is used for audio; for example, "ab" + marker + "cd" gives
                        // "ab", while a code with no marker is used whole.
                        if (languageCode.contains(StringDecoder.decodeString(""))) {
                            audioPath = languageCode.substring(0, languageCode.indexOf(StringDecoder.decodeString("")));
                        } else {
                            audioPath = languageCode;
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            // Toggles between stop and play; stop follows the same release steps as a language
            // change.
            playButton.setOnClickListener(v -> {
                if (playing) {
                    playButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_play_consent, null));
                    if (progressTracker != null) {
                        progressTracker.stop();
                    }
                    if (mediaPlayer != null) {
                        if (mediaPlayer.isPlaying()) mediaPlayer.stop();
                        mediaPlayer.reset();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                    seekBar.setProgress(0);
                    playing = false;
                    resetPlayer = true;
                } else {
                    try {
                        // The audio is streamed, so without a network only a toast is shown and
                        // the state stays unchanged.
                        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                            playButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_stop_consent, null));
                            if (resetPlayer) {
                                mediaPlayer = new MediaPlayer();
                                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            }
                            // Builds the stream URL as a fixed prefix, the language's audioPath
                            // and a fixed suffix.
                            mediaPlayer.setDataSource(StringDecoder.decodeString("") + audioPath + ReqMeta.decodeString(""));
                            // A new progress tracker is created for each play, so an earlier
                            // stopped one is not reused.
                            progressTracker = new ProgressUpdater(this);
                            mediaPlayer.prepare();
                            playing = true;
                        } else {
                            CryptoUtils.showToast(this, getResources().getString(R.string.msg_connect_to_internet));
                        }
                    } catch (IOException e) {
                        CryptoUtils.showToast(this, getResources().getString(R.string.msg_exception));
                    }
                }
                // Listeners are attached only when a player exists: buffering moves the secondary
                // progress, preparation starts playback and the tracker thread.
                if (mediaPlayer != null) {
                    mediaPlayer.setOnBufferingUpdateListener((player, i) -> seekBar.setSecondaryProgress(i));
                    mediaPlayer.setOnPreparedListener(player -> {
                        mediaPlayer.start();
                        new Thread(progressTracker).start();
                    });
                    // When playback ends, the button, the seek bar and the flags return to the
                    // idle state, and resetPlayer makes the next play build a new player.
                    mediaPlayer.setOnCompletionListener(player -> {
                        playButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_play_consent, null));
                        if (progressTracker != null) {
                            progressTracker.stop();
                        }
                        if (mediaPlayer != null) {
                            if (mediaPlayer.isPlaying()) mediaPlayer.stop();
                            mediaPlayer.reset();
                            mediaPlayer.release();
                            mediaPlayer = null;
                        }
                        seekBar.setProgress(0);
                        playing = false;
                        resetPlayer = true;
                    });
                }
            });
            // Accept stops audio and returns the current language code and the shown consent text
            // to the caller.
            btnAccept.setOnClickListener(v -> {
                if (progressTracker != null) {
                    progressTracker.stop();
                }
                // The player is released here only while it is playing; an idle player is left as
                // it is for onDestroy to release.
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                seekBar.setProgress(0);
                playing = false;
                resetPlayer = false;
                Intent intent = new Intent();
                intent.putExtra(StringDecoder.decodeString(""), languageCode);
                // The shown text is trimmed, encoded to UTF-8 bytes and then encoded with
                // CryptoUtils.base64Encode before it is returned.
                intent.putExtra(ReqMeta.decodeString(""), CryptoUtils.base64Encode(consentTextView.getText().toString().trim().getBytes(StandardCharsets.UTF_8)));
                setResult(Activity.RESULT_OK, intent);
                finish();
            });
        } catch (Exception e) {
            CryptoUtils.showToast(this, getResources().getString(R.string.msg_exception));
        }
    }


    /**
     * Chooses how the toolbar behaves from the theme, sets the title text and tints the navigation
     * icon white.
     */
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar_aadhaar_consent);
        if (toolbar == null) return;
        TypedValue typedValue = new TypedValue();
        // When the theme already provides a window action bar, setSupportActionBar on the toolbar
        // would throw, so the built-in bar is hidden and the toolbar handles back itself.
        if (getTheme().resolveAttribute(androidx.appcompat.R.attr.windowActionBar, typedValue, true) && typedValue.data != 0) {
            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }
            styleToolbar(toolbar);
        } else {
            // Otherwise the toolbar becomes the support action bar with an up arrow, and
            // onOptionsItemSelected handles it; if that fails, it falls back to the standalone
            // style.
            try {
                setSupportActionBar(toolbar);
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle("");
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                }
            } catch (Exception e) {
                styleToolbar(toolbar);
            }
        }
        AppCompatTextView tvToolbarTitle = findViewById(R.id.tv_toolbar_title);
        if (tvToolbarTitle != null) {
            tvToolbarTitle.setText(ReqMeta.decodeString(""));
        }
        if (toolbar.getNavigationIcon() != null) {
            toolbar.getNavigationIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        }
        // The status bar takes the theme's statusBarColor, or colorPrimaryDark when that attribute
        // does not resolve.
        TypedValue statusBarValue = new TypedValue();
        if (getTheme().resolveAttribute(android.R.attr.statusBarColor, statusBarValue, true)) {
            getWindow().setStatusBarColor(statusBarValue.data);
        } else {
            getTheme().resolveAttribute(com.google.android.material.R.attr.colorPrimaryDark, statusBarValue, true);
            getWindow().setStatusBarColor(statusBarValue.data);
        }
    }

    /**
     * A standalone toolbar has no action bar for home events, so its own navigation click goes to
     * onBackPressed.
     */
    private void styleToolbar(Toolbar toolbar) {
        toolbar.setTitle("");
        toolbar.setNavigationIcon(R.drawable.ic_baseline_arrow_back_24);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
    }

    /**
     * Stops the tracker and releases any player whether or not it is playing, so no audio outlives
     * the activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (progressTracker != null) {
            progressTracker.stop();
        }
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        playing = false;
        resetPlayer = false;
        // Returns RESULT_CANCELED so the caller gets no consent after the screen is destroyed.
        setResult(Activity.RESULT_CANCELED, new Intent());
        finish();
    }

    /**
     * Back leaves the screen without consent: audio stops and the caller gets RESULT_CANCELED with
     * an empty intent.
     */
    @Override
    public void onBackPressed() {
        if (progressTracker != null) {
            progressTracker.stop();
        }
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        playing = false;
        resetPlayer = false;
        setResult(Activity.RESULT_CANCELED, new Intent());
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow of the support action bar acts the same as back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * These static accessors give code holding an instance, such as the loader started in
     * onCreate, access to the private views and state.
     */
    public static ContentLoadingProgressBar getProgressBar(AadhaarConsent consent) {
        return consent.progressBar;
    }

    public static SeekBar getSeekBar(AadhaarConsent consent) {
        return consent.seekBar;
    }

    public static MediaPlayer getMediaPlayer(AadhaarConsent consent) {
        return consent.mediaPlayer;
    }

    public static AppCompatSpinner getLanguageSpinner(AadhaarConsent consent) {
        return consent.languageSpinner;
    }

    public static NestedScrollView getScrollView(AadhaarConsent consent) {
        return consent.scrollView;
    }

    public static Map<String, String> getConsentTexts(AadhaarConsent consent) {
        return consent.consentTexts;
    }

    public static String getConsentText(AadhaarConsent consent) {
        return consent.consentText;
    }

    public static void setConsentText(AadhaarConsent consent, String consentText) {
        consent.consentText = consentText;
    }

    public static String getLanguageCode(AadhaarConsent consent) {
        return consent.languageCode;
    }

    public static void setLanguageCode(AadhaarConsent consent, String languageCode) {
        consent.languageCode = languageCode;
    }

    public static String[] getLanguageCodes(AadhaarConsent consent) {
        return consent.languageCodes;
    }

    public static void setLanguageCodes(AadhaarConsent consent, String[] languageCodes) {
        consent.languageCodes = languageCodes;
    }
}
