/*
 * Waits in the background until a TSE signature for a transaction number has been stored, and
 * reports progress while it waits. waitForSignature holds the blocking poll loop and can be called
 * directly with any DAO, service and callback. runTask runs it with the injected dependencies and
 * forwards each message through publishProgress. onPreExecute shows a progress dialog only when
 * showProgress was requested.
 */
package com.lorbedex.oos.pos.app.payment;

import android.app.FragmentManager;
import android.content.Context;

import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.base.PosAsyncTask;
import com.lorbedex.oos.pos.business.fiscal.TseService;
import com.lorbedex.oos.pos.entity.TseSignature;
import com.lorbedex.oos.pos.persist.common.TseSignatureDao;

import javax.inject.Inject;

import org.slf4j.Logger;

/** task that checks every 100 ms whether there is already a signature available for txNum. */
public class WaitForTseSignatureTask extends PosAsyncTask<Void, String, Long> {
    /**
     * Assigned directly by the Dagger adapter's injectMembers, which is why the field is not
     * private; it is null until injection has run.
     */
    @Inject
    TseSignatureDao tseSignatureDao;

    @Inject
    TseService tseService;

    private Long txNum;
    private boolean showProgress;

    /**
     * Delegates to the full constructor with a null FragmentManager.
     */
    public WaitForTseSignatureTask(Context context, Long txNum, boolean showProgress) {
        this(context, null, txNum, showProgress);
    }

    public interface ProgressCallback {
        public void onProgress(String message);
    }

    /**
     * Polls findTseSignatureByTxId every 100 ms with no timeout until a row appears, then returns
     * that signature's txNum. The elapsed seconds in each message use integer division of n*100 by
     * 1000, so n=25 reports 2.
     */
    public static long waitForSignature(long txNum, TseService tseService, TseSignatureDao tseSignatureDao, Logger log, ProgressCallback callback) {
        int n = 0;
        TseSignature sig = null;
        while (sig == null) {
            sig = tseSignatureDao.findTseSignatureByTxId(txNum);
            if (sig == null) {
                log.info("no txendsig=" + txNum + " yet progress='" + tseService.getState() + " ("+tseService.getSignatureAlgorithm()+")' count=" + n);
                if(callback!=null) {
                    callback.onProgress(
                             "TSE "+tseService.getState() +" ["+tseService.getSignatureAlgorithm() + "] "+
                            (n * 100 / 1000)
                    );
                }
                // Wakes the TSE worker at n=5 (about 0.5 s), then at n=29, 59, 89 and so on,
                // roughly every 3 s.
                if (n == 5 || n % 30 == 29) {
                    log.info("waited " + (n * 100) + "ms for sig already. notifying again in case TSE service missed it.");
                    tseService.wakeWorker();
                }

                // n is incremented only after a full sleep, so an interrupt is swallowed without
                // counting that poll, and waiting continues.
                try {
                    Thread.sleep(100);
                    n++;
                } catch (InterruptedException e) {
                    //ignore
                }
            }
        }
        if(callback!=null)
        {
            callback.onProgress("(TSE: tx#"+txNum+" signiert.)");
        }
        return sig.txNum;

    }

    @Override
    protected Long runTask() {
        return waitForSignature(txNum, tseService, tseSignatureDao, log,
                new ProgressCallback() {
                    @Override
                    public void onProgress(String message) {
                        publishProgress(message);
                    }
                });
    }

    @Override
    protected void onPreExecute() {
        if (showProgress)
            showProgressDialog(R.string.onlinepayment_progress);
    }

    public WaitForTseSignatureTask(Context context, FragmentManager fragmentManager, Long txNum, boolean showProgress) {
        super(context, fragmentManager);
        this.txNum = txNum;
        this.showProgress = showProgress;
    }
}
