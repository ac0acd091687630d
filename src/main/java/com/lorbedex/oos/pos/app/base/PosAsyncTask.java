/*
 * Base for the app's background tasks. Subclasses put their work in runTask, which doInBackground
 * calls after injecting the subclass's fields from the application object graph. On the UI thread,
 * results go to a TaskListener, and progress values go to an optional ProgressListener and into
 * the progress dialog's message. fireFailure sends errors to the same listener. showProgressDialog
 * needs the FragmentManager passed to the two-argument constructor.
 */
package com.lorbedex.oos.pos.app.base;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.TrafficStats;
import android.os.AsyncTask;
import android.os.Build;

import com.lorbedex.oos.common.util.ProgressListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class PosAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    protected Logger      log      = LoggerFactory.getLogger(getClass());

    protected Context     context;

    protected TaskListener<Result> listener;

    private ProgressListener progressListener;

    protected ProgressDialogFragment progressDialog;

    /**
     * -1 means no dialog message has been set yet; onProgressUpdate rewrites the message only when
     * this is positive.
     */
    int messageResourceId = -1;

    public PosAsyncTask(Context context) {
        this.context = context;
    }

    protected void dismissProgressDialog() {
        progressDialog.dismissSafely();
    }

    public void fireFailure(Exception e) {
        log.warn("fireFailure(" + e + "): listener=" + (listener != null ? listener.getClass().getSimpleName() : null));

        if (listener != null) {
            listener.onError(e);
        }
    }

    public void fireSuccess(Result result) {
        log.info("fireSuccess(): listener=" + (listener != null ? listener.getClass().getSimpleName() : null));
        if (listener != null) {
            listener.onSuccess(result);
        }
    }

    /**
     * final, so injection always happens before runTask. It runs on the background thread, so
     * injected fields are still null when the task is constructed.
     */
    @Override
    protected final Result doInBackground(Params... params) {

        // inject dependencies from PosApplication
        PosApplication.getInstance().getObjectGraph().inject(this);

        // tag network traffic of this task
        TrafficStats.setThreadStatsTag(1934819330);

        return runTask();

    }

    protected Context getContext() {
        return context;
    }
    
    private FragmentManager fragmentManager;
    
    public PosAsyncTask(Context context, FragmentManager fm) {
    	this.context = context;
    	this.fragmentManager = fm;
    }
    
    protected abstract Result runTask();

    public FragmentManager getFragmentManager() {
        return this.fragmentManager;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public void setTaskListener(TaskListener<Result> listener) {
        this.listener = listener;
    }

    protected void showProgressDialog(int resId) {
        showProgressDialogWithCancel(resId, false);
    }

    protected void showProgressDialogWithCancel(int resId, boolean cancelable) {
        messageResourceId = resId;
        progressDialog = ProgressDialogFragment.newInstance(resId, cancelable);
        // isStateSaved exists only from API 26, so earlier versions always show the dialog. From
        // API 26 the show is skipped once state is saved; progressDialog is still assigned in that
        // case.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || !fragmentManager.isStateSaved()) {
            progressDialog.show(fragmentManager, "dialog");
        }
    }

    @Override
    protected void onPostExecute(Result result) {
        if (listener != null) {
            listener.onSuccess(result);
        }
    }

    @Override
    protected void onProgressUpdate(Progress... objects) {
        super.onProgressUpdate(objects);

        // notify listener
        if (progressListener != null && objects != null && objects.length > 0) {
            progressListener.onProgress(objects[0]);
        }

        // show progress in the dialog message
        if (progressDialog != null && progressDialog.isAdded() && messageResourceId > 0 && objects != null && objects.length > 0) {
            ProgressDialog dialog = (ProgressDialog) progressDialog.getDialog();
            // The message becomes the resource text, a newline and the first progress value; for
            // example "Loading" and 3 give "Loading\n3".
            dialog.setMessage(context.getText(messageResourceId) + "\n" + objects[0]);
        }
    }

}
