/*
 * Runs a ProfileAsyncTaskHandler's request on an Android AsyncTask. onStart runs on the UI thread
 * first, then doRequest runs in the background and ignores the string params. Finally onResult and
 * onFinish run on the UI thread, in that order, with the returned result.
 */
package com.lanralio.freebee.user;

import android.os.AsyncTask;

import com.lanralio.freebee.kii.model.KiiResult;

public class ProfileAsyncTask<T> extends AsyncTask<String, Integer, KiiResult> {

    private ProfileAsyncTaskHandler<T> handler;

    public ProfileAsyncTask(ProfileAsyncTaskHandler<T> responseHandler) {
        this.handler = responseHandler;
    }

    @Override
    protected KiiResult doInBackground(String... params) {
        KiiResult<T> result = handler.doRequest();
        return result;
    }

    protected void onProgressUpdate(Integer... progress) {

    }

    protected void onPostExecute(KiiResult result) {
        handler.onResult(result);
        handler.onFinish();
    }

    @Override
    protected void onPreExecute(){
        handler.onStart();
    }
}
