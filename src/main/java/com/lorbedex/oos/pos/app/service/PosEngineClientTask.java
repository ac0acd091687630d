package com.lorbedex.oos.pos.app.service;

import android.app.FragmentManager;
import android.content.Context;

import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.base.DialogHelper;
import com.lorbedex.oos.pos.app.base.PosAsyncTask;
import com.lorbedex.oos.pos.business.engine.PosEngine;

import javax.inject.Inject;

/**
 * Common part of the client tasks: sends one request to the master through
 * PosEngineClientService in the background, then, on the UI thread, applies the master's answer
 * to the client engine and tells the listeners. A failure (no answer, or an error reported by the
 * master) is shown to the user and passed to the listeners' onError.
 */
public abstract class PosEngineClientTask<Request, Response> extends PosAsyncTask<Void, Void, Response> {

    @Inject
    PosEngineClientService clientService;

    @Inject
    PosEngine engine;

    protected final Request request;

    private final String path;

    private final Class<Response> responseClass;

    /** written by runTask on the worker thread, read by onPostExecute on the UI thread */
    private volatile Exception exception;

    protected PosEngineClientTask(Context context, FragmentManager fragmentManager, String path, Request request,
            Class<Response> responseClass) {
        super(context, fragmentManager);
        this.path = path;
        this.request = request;
        this.responseClass = responseClass;
    }

    /** the master's error text in the response, null when the request succeeded */
    protected abstract String getError(Response response);

    /** applies a successful response to the client engine; runs on the UI thread */
    protected abstract void applyResponse(Response response);

    /** title of the message shown when the master reports an error */
    protected int getErrorTitle() {
        return R.string.error_general_title;
    }

    @Override
    protected Response runTask() {
        try {
            final Response response = clientService.exchange(path, request, responseClass);
            final String error = getError(response);
            if (error != null) {
                exception = new IllegalStateException(error);
            }
            return response;
        } catch (Exception e) {
            log.error("request " + path + " to master failed", e);
            exception = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(Response response) {
        if (exception != null) {
            log.warn("master answered " + path + " with error: " + exception.getMessage());
            DialogHelper.showMessageText(getErrorTitle(), String.valueOf(exception.getMessage()), null, context);
            fireFailure(exception);
            return;
        }
        applyResponse(response);
        fireSuccess(response);
    }
}
