package com.lorbedex.oos.pos.app.base;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Headless fragment, retained across configuration changes, that runs a PosAsyncTask for its
 * activity. The task reports to this fragment, which hands the outcome on to the activity that is
 * attached at that moment (the activity implements TaskListener); an outcome that arrives while no
 * activity is attached is handed on at the next attach.
 *
 * @param <T> result type of the tasks run
 */
public class TaskExecutionFragment<T> extends Fragment implements TaskListener<T> {

    protected Logger log = LoggerFactory.getLogger(getClass());

    private PosAsyncTask<?, ?, T> task;

    private TaskListener<T> listener;

    private boolean pendingOutcome;

    private T pendingResult;

    private Exception pendingError;

    public TaskExecutionFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        listener = activity instanceof TaskListener ? (TaskListener<T>) activity : null;
        if (task != null) {
            task.setContext(activity);
        }
        if (pendingOutcome) {
            pendingOutcome = false;
            if (pendingError != null) {
                onError(pendingError);
            } else {
                onSuccess(pendingResult);
            }
            pendingResult = null;
            pendingError = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Runs the task; its outcome goes to the attached activity.
     */
    public void execute(PosAsyncTask<?, ?, T> task) {
        log.info("execute(" + task.getClass().getSimpleName() + ")");
        this.task = task;
        task.setTaskListener(this);
        task.execute();
    }

    @Override
    public void onSuccess(T result) {
        task = null;
        if (listener != null) {
            listener.onSuccess(result);
        } else {
            pendingOutcome = true;
            pendingResult = result;
        }
    }

    @Override
    public void onError(Exception e) {
        task = null;
        if (listener != null) {
            listener.onError(e);
        } else {
            pendingOutcome = true;
            pendingError = e;
        }
    }
}
