package com.talbeto.mathbot;

import android.os.AsyncTask;
import android.widget.ProgressBar;

public class DataBaseTask extends AsyncTask<String, Integer, Integer> {
    public interface LoadingTaskFinishedListener {
        void onTaskFinished();
    }

    // This is the progress bar you want to update while the task is in progress
    private final ProgressBar progressBar;
    // This is the listener that will be told when this task is finished
    private final LoadingTaskFinishedListener finishedListener;

    /**
     * A loading task that waits briefly before the app starts
     * @param progressBar - the progress bar you want to update while the task is in progress
     * @param finishedListener - the listener that will be told when this task is finished
     */
    public DataBaseTask(ProgressBar progressBar, LoadingTaskFinishedListener finishedListener) {
        this.progressBar = progressBar;
        this.finishedListener = finishedListener;
    }

    @Override
    protected Integer doInBackground(String... params) {
        try
        {
            // wait for 2000ms
            Thread.sleep(2000);
        }
        catch (InterruptedException e)
        {
        }
        return 0;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);

        // This is called on the UI Thread which makes it safe to update the progressbar
        progressBar.setProgress(values[0]);
    }

    @Override
    protected void onPostExecute(Integer value) {
        super.onPostExecute(value);

        // Everything is done and ready to go
        // Let the listener know this task is finished
        finishedListener.onTaskFinished();
    }
}
