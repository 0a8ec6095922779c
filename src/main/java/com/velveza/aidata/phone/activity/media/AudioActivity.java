/*
 * Plays one audio file whose path arrives in the "file_path" intent extra, and finishes at once
 * when that extra is missing. onCreate binds the views first, then setAudio registers listeners on
 * a single MediaPlayer and starts playback through playSong. That order matters because setAudio
 * and playSong use the buttons and seek bar that setView looks up. During playback a Runnable
 * reposts itself on the Handler every 100 ms to move the seek bar; dragging the bar stops those
 * posts, seeks, then restarts them. Failures show a toast and close the activity, and onDestroy
 * stops the posts and releases the player.
 */
package com.velveza.aidata.phone.activity.media;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Toast;

import com.velveza.aidata.phone.R;
import com.velveza.aidata.phone.activity.BaseActivity;
import com.velveza.aidata.phone.utility.helper.HelperAudio;

import java.io.IOException;

public class AudioActivity extends BaseActivity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, SeekBar.OnSeekBarChangeListener {

    private SeekBar mPgbAudio;
    private ImageButton mBtnAudioPlay;
    private ImageButton mBtnAudioForward;
    private ImageButton mBtnAudioBackward;

    private MediaPlayer mMp;
    private HelperAudio mAudio;
    private String mFilePath;

    /**
     * Jump sizes for the forward and backward buttons, in milliseconds because MediaPlayer
     * positions and durations are in milliseconds.
     */
    private int seekForwardTime = 5000;
    private int seekBackwardTime = 5000;

    /**
     * A no-argument Handler binds to the thread building the activity, so mUpdateTimeTask runs on
     * that thread and can update the seek bar directly.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio);
        // finish() does not end onCreate by itself, so the return is what keeps setView and
        // setAudio from running with no path.
        if(getIntent().getStringExtra("file_path")==null) {
            finish();
            return;
        }
        else
            mFilePath = getIntent().getStringExtra("file_path");

        Log.i("AudioActivity", mFilePath);

        setView();
        setAudio();
    }

    //part of onCreate

    private void setView(){
        mPgbAudio = (SeekBar)findViewById(R.id.pgb_media_audio);
        mBtnAudioPlay = (ImageButton) findViewById(R.id.btn_audio_play);
        mBtnAudioForward = (ImageButton) findViewById(R.id.btn_audio_forward);
        mBtnAudioBackward = (ImageButton) findViewById(R.id.btn_audio_backward);
    }

    private void setAudio(){
        mMp = new MediaPlayer();
        mAudio = new HelperAudio();

        // Listeners are attached before playSong so errors raised while preparing or playing reach
        // onError.
        mPgbAudio.setOnSeekBarChangeListener(this);
        mMp.setOnCompletionListener(this);
        mMp.setOnErrorListener(this);

        mBtnAudioPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between pause and start; the button image is switched to match the new
                // state, play while paused and pause while playing.
                if (mMp.isPlaying()) {
                    if (mMp != null) {
                        mMp.pause();
                        mBtnAudioPlay.setImageResource(R.drawable.btn_play);
                    }
                } else {
                    if (mMp != null) {
                        mMp.start();
                        mBtnAudioPlay.setImageResource(R.drawable.btn_pause);
                    }
                }
            }
        });

        mBtnAudioForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The target is clamped to the duration, e.g. at 58000 ms of a 60000 ms file,
                // 58000 + 5000 = 63000 exceeds 60000, so it seeks to 60000.
                int currentPosition = mMp.getCurrentPosition();
                if(currentPosition+seekForwardTime <= mMp.getDuration()){
                    mMp.seekTo(currentPosition + seekForwardTime);
                }
                else{
                    mMp.seekTo(mMp.getDuration());
                }
            }
        });

        mBtnAudioBackward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The target is clamped at zero, e.g. at 3000 ms, 3000 - 5000 = -2000 is negative,
                // so it seeks to 0.
                int currentPosition = mMp.getCurrentPosition();
                if(currentPosition-seekBackwardTime >= 0){
                    mMp.seekTo(currentPosition - seekBackwardTime);
                }
                else{
                    mMp.seekTo(0);
                }
            }
        });

        playSong(mFilePath);
    }

    private void playSong(String fileName) {

        try {
            // reset returns the player to the idle state, which setDataSource requires; prepare is
            // synchronous and blocks the calling thread until the file is ready.
            mMp.reset();
            mMp.setDataSource(fileName);

            mMp.prepare();
            mMp.start();
            mBtnAudioPlay.setImageResource(R.drawable.btn_pause);

            // The bar runs on a 0 to 100 scale, and onStopTrackingTouch converts a bar value back
            // to milliseconds against the same total duration.
            mPgbAudio.setProgress(0);
            mPgbAudio.setMax(100);

            updateProgressBar();

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            cannotPlay();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            cannotPlay();
        } catch (IOException e) {
            e.printStackTrace();
            cannotPlay();
        }
    }

    private void cannotPlay() {
        Toast.makeText(this, getString(R.string.msg_cannot_play), Toast.LENGTH_LONG).show();
        finish();
    }

    /**
     * Schedules the first tick 100 ms ahead; from then on each run of mUpdateTimeTask schedules
     * the next one.
     */
    public void updateProgressBar() {
        mHandler.postDelayed(mUpdateTimeTask, 100);
    }

    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            long totalDuration = mMp.getDuration();
            long currentDuration = mMp.getCurrentPosition();

            // Position and duration go to the helper as longs, and its result is put straight onto
            // the 0 to 100 bar.
            int progress = mAudio.getProgressPercentage(currentDuration, totalDuration);
            mPgbAudio.setProgress(progress);

            // Running this thread after 100 milliseconds
            mHandler.postDelayed(this, 100);
        }
    };

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {

    }

    /**
     * Stops the ticks while the user drags, so a scheduled update cannot pull the thumb away from
     * the finger.
     */
    public void onStartTrackingTouch(SeekBar seekBar) {
        mHandler.removeCallbacks(mUpdateTimeTask);
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
        // Removing again before updateProgressBar keeps exactly one tick chain running after the
        // seek.
        mHandler.removeCallbacks(mUpdateTimeTask);
        int totalDuration = mMp.getDuration();
        int currentPosition = mAudio.progressToTimer(seekBar.getProgress(), totalDuration);


        mMp.seekTo(currentPosition);

        updateProgressBar();
    }

    /**
     * Nothing is reset when playback ends, so the button image stays as it was and the ticks keep
     * posting until onDestroy.
     */
    public void onCompletion(MediaPlayer mp) {

    }

    @Override
    public void onDestroy(){

        try {
            if(mMp!=null) {
                // The pending tick is removed before release, so a queued run never queries a
                // released player.
                mHandler.removeCallbacks(mUpdateTimeTask);
                mMp.release();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Returning false tells MediaPlayer the error was not handled, so it also calls onCompletion,
     * which does nothing here.
     */
    public boolean onError(MediaPlayer mp, int what, int extra) {
        mMp.reset();
        cannotPlay();
        return false;
    }
}
