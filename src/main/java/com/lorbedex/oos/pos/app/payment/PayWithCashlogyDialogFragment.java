/*
 * Runs a cash sale, payout or online charge on a Cashlogy device by exchanging JSON files with it
 * over SFTP. The factory methods store mode, amount and bill id or card number in the arguments.
 * onStart turns them into a single-entry request map and starts one static CashlogyPaymentTask.
 * That task first looks for a pending response, uploads the request file if there is none, then
 * polls once a second until a final file appears or the task is cancelled. The response is checked
 * against the request and handed to the hosting activity's Listener. The static activeTask and
 * activeFragment let a running payment outlive fragment recreation and report to whichever
 * instance is resumed.
 */
package com.lorbedex.oos.pos.app.payment;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lorbedex.oos.android.ui.DialogUtil;
import com.lorbedex.oos.common.util.StringHelper;
import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.base.DialogHelper;
import com.lorbedex.oos.pos.app.base.PosApplication;
import com.lorbedex.oos.pos.app.base.PosDialogFragment;
import com.lorbedex.oos.pos.app.base.TypefaceHolder;
import com.lorbedex.oos.pos.business.config.ConfigManager;
import com.lorbedex.oos.pos.business.engine.Bill;
import com.lorbedex.oos.pos.business.engine.PosEngine;
import com.lorbedex.oos.pos.entity.config.DeviceConfiguration;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.ChannelSftp.LsEntry;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.inject.Inject;

import org.joda.money.BigMoney;
import org.joda.money.CurrencyUnit;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PayWithCashlogyDialogFragment extends PosDialogFragment {

	private static Logger logger = LoggerFactory.getLogger(PayWithCashlogyDialogFragment.class);

	/**
	 * One JSch instance serves every session this class opens, from both the instance and static
	 * methods.
	 */
	private static JSch jsch = new JSch();


	@Inject
	PosEngine posEngine;
	@Inject
	ConfigManager configManager;

	@InjectView(R.id.paywithcashlogy_total_gross)
	TextView totalGrossText;
	@InjectView(R.id.paywithcashlogy_terminalmsg)
	TextView terminalMsgText;
	@InjectView(R.id.paywithcashlogy_cancel)
	Button cancelButton;

	/**
	 * Static so that at most one payment task runs across fragment instances; onStart starts a
	 * task only while this is null, and onCancelled and onPostExecute set it back to null.
	 */
	static CashlogyPaymentTask activeTask = null;

	/**
	 * Parsed from the pos.cashlogy.url parameter in onStart before the task starts; the upload and
	 * poll calls read it from the background thread.
	 */
	private URI cashlogyUri;

	/**
	 * Set in onResume and cleared in onPause, so the task dismisses and reports through the
	 * instance currently resumed, or skips that when there is none.
	 */
	static PayWithCashlogyDialogFragment activeFragment = null;

	/**
	 * Splits the URI's user info at ':', so 'u:p@host' gives user u and password p; a missing part
	 * falls back to a fixed default, and an unspecified port (-1) becomes 22. The connect call
	 * waits at most 1000 ms.
	 */
	private static Session openSession(URI cashlogyUri) throws JSchException {
		String rawUserInfo = cashlogyUri.getUserInfo();
		String[] userInfo = rawUserInfo != null ? rawUserInfo.split(":") : new String[0];
		String user = userInfo.length > 0 ? userInfo[0] : "Admin";
		Session session = jsch.getSession(user, cashlogyUri.getHost(), cashlogyUri.getPort() > 0 ? cashlogyUri.getPort() : 22);
		session.setConfig("StrictHostKeyChecking", "no");
		session.setPassword(userInfo.length > 1 ? userInfo[1] : "Admin");
		session.connect(1000);
		return session;
	}

	/**
	 * onStart dismisses the dialog when the hosting activity does not implement this;
	 * deliverPaymentResult passes the requested total, the collected and paid amounts in EUR, and
	 * the original arguments bundle.
	 */
	public interface Listener {
		@SuppressWarnings("unused")
		public void onPaidWithCashlogy(BigMoney totalGross, BigMoney collected, BigMoney paid, Bundle args);
	}

	public static boolean isCashlogyConfigured(ConfigManager configManager) {

		DeviceConfiguration cfg = configManager.getDeviceConfiguration();
		String url = cfg.specialParam("pos.cashlogy.url");
		if (url == null || url.isEmpty() || url.startsWith("X") || url.startsWith("//"))
			return false;
		return true;
	}

	private enum Mode {
		Payment,
		PostVoid,
		OnlineCharge
	}

	/**
	 * Each factory writes the keys that onCreateDialog and onStart read back, and makes the
	 * fragment non-cancelable, so only the cancel button or the task's result ends the dialog.
	 */
	public static PayWithCashlogyDialogFragment newOnlineChargeFragment(String cardNumber, BigMoney totalGross) {
		PayWithCashlogyDialogFragment f = new PayWithCashlogyDialogFragment();
		Bundle args = new Bundle();
		args.putString("cardNumber", cardNumber);
		args.putSerializable("totalGross", totalGross);
		args.putString("mode", Mode.OnlineCharge.name());
		f.setArguments(args);
		f.setCancelable(false);
		return f;
	}
	public static PayWithCashlogyDialogFragment newPaymentFragment(long billId, BigMoney totalGross) {
		PayWithCashlogyDialogFragment f = new PayWithCashlogyDialogFragment();
		Bundle args = new Bundle();
		args.putLong("billId", billId);
		args.putSerializable("totalGross", totalGross);
		args.putString("mode", Mode.Payment.name());
		f.setArguments(args);
		f.setCancelable(false);
		return f;
	}


	/**
	 * In PostVoid mode onStart negates the bill total, so buildRequestMap produces a payout
	 * request instead of a sale.
	 */
	public static PayWithCashlogyDialogFragment newPostVoidFragment(long billId, BigMoney totalGross, String voidReason) {
		PayWithCashlogyDialogFragment f = new PayWithCashlogyDialogFragment();
		Bundle args = new Bundle();
		args.putLong("billId", billId);
		args.putSerializable("totalGross", totalGross);
		args.putString("mode", Mode.PostVoid.name());
		args.putString("voidReason", voidReason);
		f.setArguments(args);
		f.setCancelable(false);
		return f;
	}

	/**
	 * Deletes earlier request files of this store and POS, then writes the request as UTF-8 JSON.
	 * Any failure is logged and rethrown as a RuntimeException, which doInBackground catches and
	 * reports. The finally block closes the channel and its session whether or not the upload
	 * succeeded.
	 */
	private void uploadPaymentRequest(HashMap<String, List<? extends PaymentRequestBase>> req) {
		Channel scftpChannel = null;
		try {
			Session session = openSession(cashlogyUri);
			scftpChannel = session.openChannel("sftp");
			scftpChannel.connect(1000);
			ChannelSftp sftp = (ChannelSftp) scftpChannel;

			String dir = cashlogyUri.getPath();
			if (StringHelper.hasText(dir))
				sftp.cd(dir);

			DeviceConfiguration cfg = configManager.getDeviceConfiguration();
			// For store 12 and POS 3 this is '12-3-'; the references built in onStart start with
			// the same prefix, so every earlier A or C file of this POS is removed.
			String basename = cfg.pos.store.number + "-" + cfg.pos.posNumber + "-";
			//noinspection unchecked
			Vector<LsEntry> files = sftp.ls(".");
			for (LsEntry f : files) {
				String fname = f.getFilename();
				if (fname.startsWith("A" + basename) || fname.startsWith("C" + basename)) {
					logger.info("removing obsolete fname:'" + fname + "'");
					sftp.rm(fname);
				}
			}

			Gson gson = new Gson();
			String data = gson.toJson(req);

			ByteArrayInputStream dataStream = new ByteArrayInputStream(data.getBytes("utf-8"));

			String fname;
			// The file name is the type letter plus the reference of the first and only list
			// entry, e.g. a sale with ticket 12-3-x is written as 'C12-3-x.azk'.
			if (req.containsKey("AbonoRequest")) {
				PayoutRequest first = (PayoutRequest) req.get("AbonoRequest").get(0);
				fname = "A" + first.NumeroAbono;
			} else {
				PaymentRequest first = (PaymentRequest) req.get("VentaRequest").get(0);
				fname = "C" + first.NumeroTicket;
			}
			fname += ".azk";
			sftp.put(dataStream, fname);
			logger.info("payment sent " + fname);

		} catch (Exception e) {
			logger.error("error sending payment request", e);
			throw new RuntimeException(e);
		} finally {
			disconnect(scftpChannel);
		}
	}

	/** Disconnects the SFTP channel's session and the channel, if there is one; failures are only logged. */
	private static void disconnect(Channel scftpChannel) {
		if (scftpChannel != null) {
			try {
				// The session and the channel are closed in separate try blocks, so a failure in
				// the first step does not skip the second.
				scftpChannel.getSession().disconnect();
			} catch (Exception e) {
				logger.warn("error disconnecting jsch session", e);
			}
			try {
				scftpChannel.disconnect();
			} catch (Exception e) {
				logger.warn("error disconnecting jsch ", e);
			}
		}
	}

	/**
	 * Makes one pass over the remote directory for files named after this request, its type letter
	 * and reference followed by a dot. A .OK file is read, deleted and validated; a .NOK file is
	 * read, deleted and returned as failed; a leftover .azk file passes the filter but matches
	 * neither branch, so the loop moves on. Returns null when no final file is found or any
	 * exception occurs, which the task treats as a reason to keep polling.
	 */
	public static PaymentResponse pollPaymentResponse(HashMap<String, List<? extends PaymentRequestBase>> req, URI cashlogyUri) {
		boolean isPayment = !req.containsKey("AbonoRequest");
		PaymentRequestBase requestBase = req.get(isPayment ? "VentaRequest" : "AbonoRequest").get(0);
		String ownName = isPayment ? "C" + ((PaymentRequest) requestBase).NumeroTicket : "A" + ((PayoutRequest) requestBase).NumeroAbono;

		Channel scftpChannel = null;
		try {
			Session session = openSession(cashlogyUri);
			scftpChannel = session.openChannel("sftp");
			scftpChannel.connect(1000);
			ChannelSftp sftp = (ChannelSftp) scftpChannel;

			String dir = cashlogyUri.getPath();
			if (StringHelper.hasText(dir))
				sftp.cd(dir);

			@SuppressWarnings("unchecked")
			Vector<LsEntry> files = sftp.ls(".");
			for (LsEntry f : files) {
				String fname = f.getFilename();
				if (fname.startsWith(ownName + ".") && (fname.endsWith(".azk") || fname.endsWith("OK") || fname.endsWith("NOK"))) {
					logger.info("FOUND fname:'" + fname + "'");
					if (fname.endsWith(".OK")) {
						InputStream resIn = sftp.get(fname);
						PaymentResponse res = readPaymentResponse(resIn);
						// An empty or unrecognised body still yields an object; its null
						// MensajeError then fails the check below.
						if (res == null) {
							res = new PaymentResponse();
						}
						resIn.close();
						logger.info("removing OK file '" + fname + "'");
						sftp.rm(fname);
						// Only RESP:OK, with case ignored, counts as success; any other message is
						// returned as a failure carrying the device's text.
						if (!("RESP:OK".equalsIgnoreCase(res.MensajeError))) {
							res.success = false;
							return res;
						}
						// the response must match the amount and reference of the request
						if (requestBase instanceof PaymentRequest) {
							// A sale compares the requested cents with ImporteTransaccion and then
							// the ticket; a payout compares them with ImportePagado and then
							// NumeroAbono. On a mismatch both values go into MensajeError, e.g.
							// 'Payment 1250 <> 1200'. A null reference in the response also fails
							// the comparison.
							if (requestBase.ImporteTransaccion != res.ImporteTransaccion) {
								res.success = false;
								res.MensajeError = "Payment " + requestBase.ImporteTransaccion + " <> " + res.ImporteTransaccion;
								return res;
							} else if (!(((PaymentRequest) requestBase).NumeroTicket.equalsIgnoreCase(res.NumeroTicket))) {
								res.success = false;
								res.MensajeError = "Payment " + ((PaymentRequest) requestBase).NumeroTicket + " <> " + res.NumeroTicket;
								return res;
							} else {
								res.success = true;
								return res;
							}
						} else if (requestBase instanceof PayoutRequest) {
							if (requestBase.ImporteTransaccion != res.ImportePagado) {
								res.success = false;
								res.MensajeError = "Payout " + requestBase.ImporteTransaccion + " <> " + res.ImportePagado;
								return res;
							} else if (!(((PayoutRequest) requestBase).NumeroAbono.equalsIgnoreCase(res.NumeroAbono))) {
								res.success = false;
								res.MensajeError = "Payout " + ((PayoutRequest) requestBase).NumeroAbono + " <> " + res.NumeroAbono;
								return res;
							} else {
								res.success = true;
								return res;
							}
						} else {
							res.success = false;
							res.MensajeError = "Cannot read response";
							return res;
						}
					}
					if (fname.endsWith(".NOK")) {
						InputStream resIn = sftp.get(fname);
						PaymentResponse res = readPaymentResponse(resIn);
						if (res == null) {
							res = new PaymentResponse();
						}
						resIn.close();
						logger.info("removing FAIL file '" + fname + "'");
						sftp.rm(fname);
						res.success = false;
						return res;
					}
				} else {
					logger.info("fname:'" + fname + "' none of our business. skipping.");
					continue;
				}
			}

		} catch (Exception e) {
			logger.error("ERRR", e);
		} finally {
			disconnect(scftpChannel);
		}
		return null;
	}

	/**
	 * The sign of amountCents selects the request kind: zero or more gives a VentaRequest, and a
	 * negative amount gives an AbonoRequest with its absolute value, so -1250 becomes a payout of
	 * 1250. The map key becomes the JSON root name and is how the upload and poll methods tell the
	 * two kinds apart.
	 */
	private HashMap<String, List<? extends PaymentRequestBase>> buildRequestMap(int amountCents, String reference, String userCode) {
		HashMap<String, List<? extends PaymentRequestBase>> req = new HashMap<String, List<? extends PaymentRequestBase>>();
		if (amountCents >= 0) {
			PaymentRequest singleRequest = new PaymentRequest();
			singleRequest.ImporteTransaccion = amountCents;
			singleRequest.CodigoUsuario = userCode;
			singleRequest.NumeroTicket = reference;
			req.put("VentaRequest", Collections.singletonList(singleRequest));
		} else {
			PayoutRequest singleRequest = new PayoutRequest();
			singleRequest.ImporteTransaccion = -amountCents;
			singleRequest.CodigoUsuario = userCode;
			singleRequest.NumeroAbono = reference;
			req.put("AbonoRequest", Collections.singletonList(singleRequest));
		}
		return req;
	}

	/**
	 * Expects a JSON object keyed VentaResponse or AbonoResponse and returns the first list entry;
	 * any other key yields null.
	 */
	private static PaymentResponse readPaymentResponse(InputStream resIn) {
		Gson gson = new Gson();
		HashMap<String, List<PaymentResponse>> resMap = gson.fromJson(new InputStreamReader(resIn), new TypeToken<HashMap<String, List<PaymentResponse>>>() {
		}.getType());
		if (resMap.containsKey("VentaResponse"))
			return resMap.get("VentaResponse").get(0);

		if (resMap.containsKey("AbonoResponse"))
			return resMap.get("AbonoResponse").get(0);

		return null;
	}

	public static class PayoutRequest extends PaymentRequestBase {
		public String NumeroAbono;
		String NumeroTicketRelacionado = "AUSZAHLUNG";
	}

	public static class PaymentRequest extends PaymentRequestBase {
		public String NumeroTicket;
	}

	/**
	 * Gson writes these field names as the JSON keys, so renaming them changes the file the device
	 * reads; ImporteTransaccion holds minor units.
	 */
	public static class PaymentRequestBase {

		public String CodigoUsuario;
		public String CodigoCaja = "POS";
		public int ImporteTransaccion;
		public int ModoWork = 1;
	}

	/**
	 * Gson fills the fields from the device's file; pollPaymentResponse sets success only after
	 * validating them.
	 */
	public static class PaymentResponse {

		boolean success;

		String NumeroTicket;
		String NumeroAbono;
		String NumeroTicketRelacionado;
		int ImporteTransaccion;
		int ImporteCobrado;
		int ImportePagado;
		String MensajeError;

		@Override
		public String toString() {
			return "PaymentResponse{" +
					"success=" + success +
					", NumeroTicket='" + NumeroTicket + '\'' +
					", NumeroAbono='" + NumeroAbono + '\'' +
					", NumeroTicketRelacionado='" + NumeroTicketRelacionado + '\'' +
					", ImporteTransaccion=" + ImporteTransaccion +
					", ImporteCobrado=" + ImporteCobrado +
					", ImportePagado=" + ImportePagado +
					", MensajeError='" + MensajeError + '\'' +
					'}';
		}
	}

	/**
	 * As an inner class it uses the cashlogyUri, configManager and views of the fragment that
	 * started it, but dismisses and reports through the static activeFragment.
	 */
	private class CashlogyPaymentTask extends AsyncTask<HashMap<String, List<? extends PaymentRequestBase>>, Void, PaymentResponse> {

		private Exception exception;

		private HashMap<String, List<? extends PaymentRequestBase>> req;

		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (activeFragment != null)
				DialogUtil.dismissDialog(activeFragment.getDialog(), activeFragment.getActivity());

			activeTask = null;
		}

		@Override
		protected PaymentResponse doInBackground(HashMap<String, List<? extends PaymentRequestBase>>... reqList) {

			req = reqList[0];
			try {

				// a response may still be pending from an earlier attempt; only upload if there is none
				PaymentResponse res = pollPaymentResponse(req, cashlogyUri);

				if (res == null) {
					uploadPaymentRequest(req);
					// One second passes between the upload and the first check, and the loop below
					// keeps the same one-second pace.
					Thread.sleep(1000);
					res = pollPaymentResponse(req, cashlogyUri);
				}

				// A cancelled task leaves this loop with res still null; an upload failure skips
				// the loop and lands in the catch with exception set.
				while (res == null && isCancelled() == false) {
					res = pollPaymentResponse(req, cashlogyUri);
					logger.info("sleep");
					Thread.sleep(1000);
				}

				logger.info("Cashlogy Response: " + res);

				return res;
			} catch (Exception e) {
				logger.error("error cashlogy", e);
				this.exception = e;
				return null;
			}
		}

		/**
		 * Runs on the UI thread: shows the device message, clears activeTask, reports any
		 * exception to the resumed activity or else the application, and dismisses the dialog. It
		 * then delivers a successful result or shows the failure message; a null result ends here
		 * after those steps.
		 */
		protected void onPostExecute(PaymentResponse result) {

			if (terminalMsgText != null && result != null)
				terminalMsgText.setText(result.MensajeError);

			activeTask = null;
			if (exception != null)
				DialogHelper.showMessageText(R.string.error_pos_cashlogy_failed, exception.toString(), null, activeFragment != null && activeFragment.isResumed() ? activeFragment.getActivity() : PosApplication.getInstance());

			if (activeFragment != null)
				DialogUtil.dismissDialog(activeFragment.getDialog(), activeFragment.getActivity());

			if (result == null)
				return;
			if (result.success) {
				deliverPaymentResult(result);
			} else {
				DialogHelper.showMessageText(R.string.error_pos_cashlogy_failed, result.MensajeError, null, PosApplication.getInstance());
			}
		}
	}

	/**
	 * Needs activeTask to be non-null, which holds from onStart until the task finishes; the
	 * disabled button blocks a second click.
	 */
	public void cancelPayment() {
		cancelButton.setEnabled(false);
		activeTask.cancel(true);
	}


	/**
	 * Turns the response's ImporteCobrado and ImportePagado cents into EUR amounts, e.g. 2000
	 * becomes EUR 20.00, and passes them with the requested total to the resumed activity's
	 * Listener. Without a resumed Listener it shows the paymentCashlogySuccessPosFail toast
	 * instead.
	 */
	public void deliverPaymentResult(PaymentResponse result) {
		Bundle args = getArguments();

		BigMoney totalGross = (BigMoney) args.getSerializable("totalGross");
		if (result != null) {
			if (activeFragment != null && activeFragment.getActivity() != null && activeFragment.getActivity() instanceof Listener) {
				((Listener) activeFragment.getActivity()).onPaidWithCashlogy(
						totalGross,
						BigMoney.ofMinor(CurrencyUnit.EUR, result.ImporteCobrado),
						BigMoney.ofMinor(CurrencyUnit.EUR, result.ImportePagado),
						args);
			} else {
				Toast toast = DialogHelper.makeToastFromResource(PosApplication.getInstance(), R.string.paymentCashlogySuccessPosFail, Toast.LENGTH_LONG);
				toast.show();
			}
		}

	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		final Dialog dialog = new Dialog(getActivity());

		dialog.setContentView(R.layout.fragment_pay_with_cashlogy);

		// Views are bound before the arguments are read, because the code below writes to
		// totalGrossText.
		ButterKnife.inject(this, dialog);

		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);

		Bundle args = getArguments();

		Mode mode = Mode.valueOf(args.getString("mode"));
		String oltext = null;
		if (mode == Mode.OnlineCharge) {
			oltext = getResources().getText(R.string.onlinepayment_label_chanrgeamount).toString();
		} else {
			// Any mode other than OnlineCharge titles the dialog with the bill label and the bill
			// id.
			oltext = getResources().getText(R.string.bill).toString() + " " + args.getLong("billId");
		}
		dialog.setTitle(oltext);
		setTitleTextSize(dialog, R.dimen.textsize_gen30sp);

		final BigMoney totalGross = (BigMoney) args.getSerializable("totalGross");

		// The label depends on mode and sign: for sales and charges a non-negative total is
		// labelled gross and a negative one refund, and for PostVoid the labels swap. Negative
		// totals are negated, so the printed amount is never negative.
		if (mode != Mode.Payment && mode != Mode.OnlineCharge) {

			if (totalGross.isPositiveOrZero()) {
				totalGrossText
						.setText(getResources().getText(R.string.payment_total_refund) + " " + configManager.getMoneyFormatter().print(totalGross));
			} else {
				totalGrossText
						.setText(getResources().getText(R.string.payment_total_gross) + " " + configManager.getMoneyFormatter().print(totalGross.negated()));
			}
		} else {
			if (totalGross.isPositiveOrZero()) {
				totalGrossText
						.setText(getResources().getText(R.string.payment_total_gross) + " " + configManager.getMoneyFormatter().print(totalGross));
			} else {
				totalGrossText
						.setText(getResources().getText(R.string.payment_total_refund) + " " + configManager.getMoneyFormatter().print(totalGross.negated()));
			}
		}

		TypefaceHolder.applyTypeface(totalGrossText, cancelButton);

		return dialog;

	}


	@Override
	public void onPause() {
		super.onPause();
		activeFragment = null;
	}

	@Override
	public void onResume() {
		super.onResume();
		activeFragment = this;
	}

	@Override
	public void onStart() {
		super.onStart();

		if (!(getActivity() instanceof Listener) || !isCashlogyConfigured(configManager)) {
			DialogHelper.makeToast(getActivity(), "not Cashlogy enabled: " + getActivity().getClass(), Toast.LENGTH_LONG).show();
			logger.error("not Cashlogy enabled: " + getActivity().getClass());
			dismiss();
			return;
		}

		DeviceConfiguration cfg = configManager.getDeviceConfiguration();

		try {
			cashlogyUri = new URI(cfg.specialParam("pos.cashlogy.url"));
		} catch (URISyntaxException e) {
			DialogHelper.makeToast(getActivity(), "bad Cashlogy URL: " + e, Toast.LENGTH_LONG).show();
			logger.error("bad Cashlogy URL: ", e);
			dismiss();
			return;
		}

		Bundle args = getArguments();

		Mode mode = Mode.valueOf(args.getString("mode"));

		HashMap<String, List<? extends PaymentRequestBase>> req = null;

		switch (mode) {
			case Payment:
			case PostVoid:
				Bill bill = posEngine.loadBill(args.getLong("billId"));

				// Bill totals are in minor units and PostVoid negates them, so a bill of EUR 12.50
				// gives -1250 and thus a payout.
				int amountCents = mode == Mode.Payment ? bill.totalGross.getAmountMinorInt() : -bill.totalGross.getAmountMinorInt();

				// The reference joins store, POS, booking date, shift and bill id with '-'. It
				// starts with the prefix uploadPaymentRequest deletes by, and it names the
				// response file that is polled for.
				String ticket = cfg.pos.store.number + "-" + cfg.pos.posNumber + "-" + bill.bookingDate + "-" + bill.shiftId + "-" + bill.id;

				req = buildRequestMap(amountCents, ticket, "Admin");
				break;
			case OnlineCharge:

				int cents = ((BigMoney) args.getSerializable("totalGross")).getAmountMinorInt();
				// The millisecond timestamp makes each charge reference differ on every onStart,
				// so no response from an earlier charge matches it.
				String ref = cfg.pos.store.number + "-" + cfg.pos.posNumber + "-CHARGE-" + System.currentTimeMillis();
				req = buildRequestMap(cents, ref, "Admin");
				break;
			default:
				throw new RuntimeException("not implemented yet");
		}

		if (activeTask == null) {
			activeTask = new CashlogyPaymentTask();
			activeTask.execute(req);
		}


	}
}
