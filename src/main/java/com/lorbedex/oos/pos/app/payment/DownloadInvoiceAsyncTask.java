/*
 * Downloads an invoice by id in the background, saves it as a PDF under the app's external files
 * directory and opens it in a viewer. onPreExecute shows a progress dialog. runTask fetches the
 * bytes, writes the file and returns a FileProvider URI. onPostExecute closes the dialog and then
 * shows either an error toast or a view intent. Failures in runTask are not thrown but stored in
 * lastException, which onPostExecute checks before it uses the URI.
 */
package com.lorbedex.oos.pos.app.payment;

import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.lorbedex.oos.comm.common.ServerCommunication;
import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.base.DialogHelper;
import com.lorbedex.oos.pos.app.base.PosAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.inject.Inject;

/**
 * Download and display invoice.
 * 
 */
public class DownloadInvoiceAsyncTask extends PosAsyncTask<String, Void, Uri> {

	@Inject
	ServerCommunication serverCommunication;

	String invoiceId;
	/**
	 * Set on the background thread and read in onPostExecute; when it is non-null, runTask has
	 * returned null.
	 */
	Exception lastException = null;

	/**
	 * Create new instance.
	 * 
	 * @param context the context to use
	 */
	public DownloadInvoiceAsyncTask(Context context, FragmentManager fragmentManager, String invoiceId) {
		super(context, fragmentManager);
		this.invoiceId = invoiceId;
	}

	@Override
	protected void onPreExecute() {
		showProgressDialog(R.string.payment_invoice);
	}

	@SuppressWarnings("resource")
	@Override
	protected Uri runTask() {
		FileOutputStream out = null;
		try {
			byte[] invoice = serverCommunication.downloadDocument(invoiceId);

			// Environment.DIRECTORY_DOCUMENTS exists only from KITKAT on, so older devices use the
			// Downloads directory.
			String path=Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT ? Environment.DIRECTORY_DOCUMENTS:Environment.DIRECTORY_DOWNLOADS;
			File dir=new File(getContext().getExternalFilesDir(path), "invoices");
			dir.mkdirs();
			// A slash would create a subdirectory, so each slash becomes a dash: an id of A/17
			// gives invoice-A-17.pdf.
			File fl=new File(dir, "invoice-" + invoiceId.replace("/", "-")+ ".pdf");

			out = new FileOutputStream(fl);
			out.write(invoice);
			out.close();
			// The authority must match a provider declared by the app; otherwise getUriForFile
			// throws, and the failure is recorded like any other.
			return FileProvider.getUriForFile(getContext(), "com.lorbedex.oos.pos.provider", fl);
		} catch (Exception e) {
			lastException = e;
			return null;
		} finally {
			// the stream may already be closed; a second close is harmless
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	@Override
	protected void onPostExecute(Uri result) {
		dismissProgressDialog();
		super.onPostExecute(result);
		try {
			if (lastException != null) {
				DialogHelper.makeToastFromResource(getContext(), R.string.error_general_title, Toast.LENGTH_LONG).show();
				log.error("download invoice", lastException);
				return;
			}
			
			Intent intent = new Intent(Intent.ACTION_VIEW);
			log.info("displaying " + result);
			intent.setDataAndType(result, "application/pdf");
			// Lets the viewer read the content URI, which it could not open without this grant.
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			getContext().startActivity(intent);
			
		} catch (ActivityNotFoundException e) {
			log.error("no activity to view report", e);
			DialogHelper.makeToastFromResource(getContext(), R.string.err_nopdfviewer, Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			log.error("invoice display failed", e);
			DialogHelper.makeToastFromResource(getContext(), R.string.error_general_title, Toast.LENGTH_LONG).show();
		}
	}
}
