package com.lorbedex.oos.pos.app.sale;

import android.app.FragmentManager;
import android.content.Context;

import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.base.PosAsyncTask;
import com.lorbedex.oos.pos.business.engine.CustomFunctionService;
import com.lorbedex.oos.pos.entity.PLU;

import java.util.List;

import javax.inject.Inject;

/**
 * Async task querying a single item code online and delivering the resulting PLU list.
 */
public class QuerySingleItemTask extends PosAsyncTask<Void, Void, List<PLU>> {

    /**
     * Constructor
     */
    QuerySingleItemTask(final Context ctx, final FragmentManager fm, final String itemCode) {
        super(ctx, fm);
        this.itemCode = itemCode;
    }

    @Override
    protected List runTask() {
        List responses = null;

        try {
            responses = customFunctionService.queryOnlineAndMerge(itemCode);
        } catch (Exception e) {
            log.warn("doExecuteTask", e);
            failure = e;
            // The task returns null on failure. onPostExecute tests failure rather than the list,
            // so a null list from a successful query still goes to fireSuccess.
            return null;
        }

        return responses;
    }

    @Override
    protected void onPostExecute(List responses) {
        // Closes the dialog opened in onPreExecute before either listener fires, on both success
        // and failure.
        dismissProgressDialog();

        if (failure == null) {
            fireSuccess(responses);
        } else {
            log.warn("QuerySingleItemTask failure", failure);
            fireFailure(failure);
        }
    }

    @Override
    protected void onPreExecute() {
        showProgressDialog(R.string.online_query);
    }

    @Inject
    CustomFunctionService customFunctionService;

    private String itemCode;
    private volatile Exception failure = null;
}
