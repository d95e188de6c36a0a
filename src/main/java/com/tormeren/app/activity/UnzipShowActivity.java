package com.tormeren.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.game.motionelf.R;

/**
 * Shows the unzip progress (AppConfig.unzipProgress, 0–100) while a game's files are unzipped.
 * UnzipPollTask refreshes the text and closes the screen when the unzip ends; status 1 stops it.
 */
public class UnzipShowActivity extends Activity {
    /**
     * 0 while the screen is open; onDestroy sets it to 1, and UnzipPollTask stops when it sees
     * that.
     */
    public int status = 0;
    /**
     * Both handlers are built along with the activity, so they post to the looper of the thread
     * that creates it.
     */
    public Handler finishHandler = new UnzipFinishHandler(this);
    public Handler progressHandler = new UnzipProgressHandler(this);
    public String progressFormat;
    public TextView progressText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unzip);
        progressText = (TextView) findViewById(R.id.unzip_progress);
        progressFormat = getString(R.string.str_unzip_progress);
        // Shows the progress text right away, before the poll thread's first refresh.
        progressHandler.sendEmptyMessage(0);
        new Thread(new UnzipPollTask(this)).start();
    }

    @Override
    protected void onDestroy() {
        // Never set back to 0, so a finished screen cannot restart its poll task.
        status = 1;
        super.onDestroy();
    }
}
