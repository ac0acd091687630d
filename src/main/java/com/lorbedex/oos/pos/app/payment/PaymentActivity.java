package com.lorbedex.oos.pos.app.payment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.lorbedex.oos.comm.facades.PosPayOnlineRequestData;
import com.lorbedex.oos.comm.facades.PosPayOnlineResponseData;
import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.base.DialogHelper;
import com.lorbedex.oos.pos.app.base.ExceptionHelper;
import com.lorbedex.oos.pos.app.base.PosActivity;
import com.lorbedex.oos.pos.app.base.PosAsyncTask;
import com.lorbedex.oos.pos.app.base.TaskListener;
import com.lorbedex.oos.pos.app.service.PosEngineClientPaymentTask;
import com.lorbedex.oos.pos.business.engine.Bill;
import com.lorbedex.oos.pos.business.engine.IllegalPosOperationException;
import com.lorbedex.oos.pos.business.engine.PaymentFailedException;
import com.lorbedex.oos.pos.business.engine.masterclient.ClientPaymentRequestFacade;
import com.lorbedex.oos.pos.entity.PaymentType;

import org.joda.money.BigMoney;

/**
 * The payment screen: the bill preview and the payment menu (PaymentMenuFragment with its numpad,
 * payment and sales type buttons). It is the listener the payment dialogs report back to and
 * books their outcome on the engine; a client hands the booking to the master instead. A scanned
 * customer card pays the bill from its online account. Started for result (PAYMENT) from the sale
 * screen once the engine is in payment; PaymentSettledDialogFragment leaves it after settlement.
 */
public class PaymentActivity extends PosActivity implements
		PayWithCardDialogFragment.Listener,
		PayWithOPIDialogFragment.Listener,
		PayWithSPaymentDialogFragment.Listener,
		PayWithCashlogyDialogFragment.Listener,
		PayWithCashmaticDialogFragment.Listener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment);
	}

	/**
	 * The sale screen pauses the engine when it leaves for this screen; like the sale screens,
	 * this one resumes it while it is in front.
	 */
	@Override
	protected void onResume() {
		posEngine.resume();
		super.onResume();
		startInactivityVoidTimer();
	}

	@Override
	protected void onPause() {
		stopInactivityVoidTimer();
		super.onPause();
		posEngine.pause();
	}

	/**
	 * Leaving the screen before the bill is settled takes the engine out of payment again.
	 */
	@Override
	public void onBackPressed() {
		if (posEngine.isPaymentActive()) {
			try {
				posEngine.cancelPayment();
			} catch (IllegalPosOperationException e) {
				logger.error("failed cancelling payment on leaving the payment screen", e);
			}
		}
		super.onBackPressed();
	}

	// *************************************************
	// payment dialog callbacks
	// *************************************************

	/**
	 * Manual card payment: the bill is settled as credit or debit card.
	 */
	@Override
	public void onPaymentTypeChosen(BigMoney totalGross, PaymentType paymentType, Bundle args) {
		try {
			if (posEngine.isClient()) {
				payOnMaster(posEngine.asPosEngineClient().createPaymentRequest(paymentType));
			} else {
				posEngine.setPaymentType(paymentType);
			}
		} catch (IllegalPosOperationException e) {
			ExceptionHelper.handleIllegalOperation(e, this);
		}
	}

	@Override
	public void onPaymentStarted() {
		// the inactivity void must not hit a bill while the terminal works on it
		stopInactivityVoidTimer();
	}

	@Override
	public void onPaymentFinished() {
		startInactivityVoidTimer();
	}

	/**
	 * OPI terminal payment: the bill is settled as pay terminal payment with the terminal's
	 * reference and both receipts.
	 */
	@Override
	public void onPaymentSuccess(BigMoney paymentAmount, String creditCardNumber,
			PayWithOPIDialogFragment.OpiPaymentResultWrapper resultWrapper, Bundle extraData) {
		bookTerminalPayment(resultWrapper.token, resultWrapper.customerReceipt, resultWrapper.sellerReceipt);
	}

	/**
	 * SPayment app payment, booked like an OPI terminal payment.
	 */
	@Override
	public void onPaymentResult(BigMoney amount, String reference,
			PayWithSPaymentDialogFragment.SPaymentPaymentResultWrapper result, Bundle arguments) {
		bookTerminalPayment(result.successMessage, result.reference, result.receiptText);
	}

	private void bookTerminalPayment(String paymentInfo, String customerReceipt, String sellerReceipt) {
		try {
			if (posEngine.isClient()) {
				payOnMaster(posEngine.asPosEngineClient().buildPaymentRequest(PaymentType.PAYTERMINAL, null,
						paymentInfo, customerReceipt, sellerReceipt));
			} else {
				posEngine.addCardPayment(PaymentType.PAYTERMINAL, paymentInfo, customerReceipt, sellerReceipt);
			}
		} catch (IllegalPosOperationException e) {
			// the terminal has already taken the money
			DialogHelper.makeToastFromResource(this, R.string.paymentOPISuccessPosFail, Toast.LENGTH_LONG).show();
			ExceptionHelper.handleIllegalOperation(e, this);
		}
	}

	/**
	 * Cash machine (Cashlogy or Cashmatic) payment: what the machine took in becomes the received
	 * money and the bill is settled as cash.
	 */
	@Override
	public void onPaidWithCashlogy(BigMoney totalGross, BigMoney collected, BigMoney paid, Bundle args) {
		try {
			posEngine.replaceReceivedMoney(collected.getAmount());
			if (posEngine.isClient()) {
				payOnMaster(posEngine.asPosEngineClient().createPaymentRequest(PaymentType.CASH));
			} else {
				posEngine.finishPayment();
			}
		} catch (IllegalPosOperationException e) {
			// the machine has already taken the money
			DialogHelper.makeToastFromResource(this, R.string.paymentCashlogySuccessPosFail, Toast.LENGTH_LONG).show();
			ExceptionHelper.handleIllegalOperation(e, this);
		} catch (PaymentFailedException e) {
			DialogHelper.makeToastFromResource(this, R.string.paymentCashlogySuccessPosFail, Toast.LENGTH_LONG).show();
			ExceptionHelper.showErrorWithDetail(e, "Payment via cash machine failed", R.string.payment_failed, this);
		}
	}

	private void payOnMaster(ClientPaymentRequestFacade request) {
		new PosEngineClientPaymentTask(this, getFragmentManager(), configManager, request).execute();
	}

	// *************************************************
	// customer card: online account payment
	// *************************************************

	/**
	 * A scanned (or NFC read) customer card pays the bill from its account: through the loyalty
	 * wallet when one is configured, on the master for a client, else through iLogs or the
	 * portal's online account.
	 */
	@Override
	protected void handleScannedCode(final String code) {
		final Bill bill = posEngine.getCurrentBill();
		if (bill == null || code == null || code.isEmpty()) {
			return;
		}
		logger.info("online payment of bill#" + bill.id + " with card " + code);

		if (configManager.getDeviceConfiguration().specialParam("pos.siedlerkarte.jwt") != null) {
			final PayWithSiedlerkarteTask.SiedlerkarteRequestData data = new PayWithSiedlerkarteTask.SiedlerkarteRequestData();
			data.loyaltyCardNumber = code;
			data.posTxId = bill.globalBillId(configManager.getDeviceConfiguration().tenantId);
			data.grossValue = bill.totalGross.getAmount().toString();
			data.wallet = PayWithSiedlerkarteTask.SiedlerkarteRequestData.Wallet.guthaben;
			new PayWithSiedlerkarteTask(this, getFragmentManager(), data)
					.execute(new PayWithSiedlerkarteTask.SiedlerkarteRequestData[0]);
			return;
		}

		if (posEngine.isClient()) {
			try {
				payOnMaster(posEngine.asPosEngineClient().createPaymentRequestWithCard(PaymentType.ONLINE, code));
			} catch (IllegalPosOperationException e) {
				ExceptionHelper.handleIllegalOperation(e, this);
			}
			return;
		}

		final PosPayOnlineRequestData requestData = new PosPayOnlineRequestData(code, bill.totalGross, bill.id);
		final PosAsyncTask<PosPayOnlineRequestData, Void, PosPayOnlineResponseData> task;
		if (PayWithILogsTask.isILogsConfigured(configManager)) {
			task = new PayWithILogsTask(this, getFragmentManager(), requestData);
		} else {
			task = new PayWithOnlineAccountTask(this, getFragmentManager(), requestData);
		}
		task.setTaskListener(new TaskListener<PosPayOnlineResponseData>() {
			@Override
			public void onSuccess(PosPayOnlineResponseData result) {
				bookOnlinePayment(requestData.scanCode, bill, result);
			}

			@Override
			public void onError(Exception error) {
				logger.error("online payment failed", error);
				DialogHelper.makeToast(PaymentActivity.this, getString(R.string.online_payment_generalfailure), Toast.LENGTH_LONG).show();
			}
		});
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Books the portal's answer the way the master does for a client's online payment: the
	 * account payment settles the bill, a voucher pays the amount it covered.
	 */
	private void bookOnlinePayment(String scanCode, Bill bill, PosPayOnlineResponseData result) {
		try {
			if (PosPayOnlineResponseData.Status.SUCCESS == result.status
					|| PosPayOnlineResponseData.Status.SUCCESS_PREVIOUS == result.status) {
				posEngine.addTipPayment(result.oldBalance, result.newBalance, scanCode);
			} else if (PosPayOnlineResponseData.Status.SUCCESS_VOUCHER == result.status
					|| PosPayOnlineResponseData.Status.SUCCESS_VOUCHER_ONESHOT == result.status) {
				final BigMoney toPay = result.newBalance.minus(result.oldBalance);
				posEngine.addPayment(toPay, scanCode + " " +
						((PosPayOnlineResponseData.Status.SUCCESS_VOUCHER_ONESHOT != result.status) ? getString(R.string.online_payment_voucherremain) + ": " + result.newBalance : ""));
			} else {
				final String message;
				if (PosPayOnlineResponseData.Status.ACCOUNT_INACTIVE == result.status) {
					message = getString(R.string.online_payment_accountinactive);
				} else if (PosPayOnlineResponseData.Status.BAD_ACCOUNT == result.status) {
					message = getString(R.string.online_payment_badaccount);
				} else if (PosPayOnlineResponseData.Status.NO_CREDIT == result.status) {
					message = getString(R.string.online_payment_nocredit_text, bill.totalGross, result.newBalance);
				} else if (PosPayOnlineResponseData.Status.VOUCHER_EMPTY == result.status) {
					message = getString(R.string.online_payment_voucherempty);
				} else if (PosPayOnlineResponseData.Status.VOUCHER_NOCHARGE == result.status) {
					message = getString(R.string.online_payment_vouchernocharge);
				} else {
					message = getString(R.string.online_payment_generalfailure);
				}
				logger.warn("online payment of bill#" + bill.id + " refused: " + result.status);
				DialogHelper.showMessageText(R.string.payment_failed, message, null, this);
			}
		} catch (IllegalPosOperationException e) {
			ExceptionHelper.handleIllegalOperation(e, this);
		}
	}
}
