/*
 * Shows a full-screen activity without a title bar that hosts a VideoView, starts playback in
 * onCreate and finishes itself when the completion callback registered on the view fires.
 */
package com.syvitia.galaxy2;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

public class VedioActivity extends Activity implements MediaPlayer.OnCompletionListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android throws if a window feature is requested
        // after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        VideoView videoView = new VideoView(this);
        setContentView(videoView);
        videoView.setOnCompletionListener(this);
        Log.d("hh", "VedioActivity, view.start();");
        videoView.start();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.d("hh", "VedioActivity, onCompletion()");
        finish();
    }

}
