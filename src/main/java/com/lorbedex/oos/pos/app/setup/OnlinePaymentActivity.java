/*
 * Screen for charging money onto, or paying it out of, an account identified by a scanned code. A
 * scan is passed to posEngine as an event, and onEvent then queries the account in a background
 * task that shows balance, type, credit line and customer and computes the even-out amount. A
 * charge starts in performCharge or evenOut, and startPayment then picks a cash-device dialog, a
 * card-terminal dialog or a direct cash booking from the radio buttons and the configuration.
 * Every route ends in chargeOnlineAccount, which charges the account on the server, books it in
 * posEngine and shows a settlement dialog. currentCardNo is the shared state: it is set by a
 * successful query or by intent extras, and it enables the charge button.
 */
package com.lorbedex.oos.pos.app.setup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lorbedex.oos.android.ui.DropshadowDynamicUtil;
import com.lorbedex.oos.comm.common.CommunicationException;
import com.lorbedex.oos.comm.common.PayOnlineException;
import com.lorbedex.oos.comm.common.ServerCommunication;
import com.lorbedex.oos.comm.facades.ChargeOnlineAccountResponseData;
import com.lorbedex.oos.comm.facades.QueryOnlineAccountResponseData;
import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.base.ExceptionHelper;
import com.lorbedex.oos.pos.app.base.NumberEditText;
import com.lorbedex.oos.pos.app.base.PosActivity;
import com.lorbedex.oos.pos.app.base.TaskListener;
import com.lorbedex.oos.pos.app.base.TypefaceHolder;
import com.lorbedex.oos.pos.app.event.ActivityAwarePosEngineListener;
import com.lorbedex.oos.pos.app.event.PosEngineEventDispatcher;
import com.lorbedex.oos.pos.app.payment.PayWithCardDialogFragment;
import com.lorbedex.oos.pos.app.payment.PayWithCashlogyDialogFragment;
import com.lorbedex.oos.pos.app.payment.PayWithCashmaticDialogFragment;
import com.lorbedex.oos.pos.app.payment.PayWithOPIDialogFragment;
import com.lorbedex.oos.pos.app.payment.PayWithSPaymentDialogFragment;
import com.lorbedex.oos.pos.business.engine.IllegalPosOperationException;
import com.lorbedex.oos.pos.business.engine.PosEvent;
import com.lorbedex.oos.pos.business.peripheral.PrintService;
import com.lorbedex.oos.pos.entity.PaymentType;
import com.lorbedex.oos.pos.entity.config.PosCardPaymentType;

import java.math.BigDecimal;

import javax.inject.Inject;

import org.joda.money.BigMoney;
import org.joda.money.format.MoneyFormatter;

/**
 * The five dialog Listener interfaces let each payment dialog hand its result back here, where it
 * becomes an account charge.
 */
public class OnlinePaymentActivity extends PosActivity implements ActivityAwarePosEngineListener, View.OnClickListener,
	PayWithOPIDialogFragment.Listener, PayWithCardDialogFragment.Listener, PayWithSPaymentDialogFragment.Listener,
	PayWithCashlogyDialogFragment.Listener, PayWithCashmaticDialogFragment.Listener
{
	@Inject
	ServerCommunication serverCommunication;
	@Inject
	volatile PrintService printService;
	@Inject
	PosEngineEventDispatcher eventDispatcher;

	@InjectView(R.id.onlinepayment_title)
	TextView title;
	@InjectView(R.id.onlinepayment_type)
	TextView type;
	@InjectView(R.id.onlinepayment_cardno)
	TextView cardno;
	@InjectView(R.id.onlinepayment_customer)
	TextView customer;

	@InjectView(R.id.onlinepayment_amount)
	TextView amount;
	@InjectView(R.id.onlinepayment_creditline)
	TextView creditline;

	@InjectView(R.id.onlinepayment_chargecurrency)
	TextView chargeCurrency;
	@InjectView(R.id.onlinepayment_chargeamount)
	NumberEditText chargeamount;
	@InjectView(R.id.onlinepayment_amount05)
	TextView amount05;
	@InjectView(R.id.onlinepayment_amount10)
	TextView amount10;
	@InjectView(R.id.onlinepayment_amount20)
	TextView amount20;
	@InjectView(R.id.onlinepayment_amount50)
	TextView amount50;
	@InjectView(R.id.onlinepayment_chargenow)
	Button chargenow;
	@InjectView(R.id.onlineaccount_evenout)
	Button evenout;
	/**
	 * Negated balance from the last successful query, so charging it brings the balance to zero;
	 * it stays null until a query succeeds.
	 */
	private BigDecimal evenOutAmount = null;

	@InjectView(R.id.onlinepayment_charge_cash)
	RadioButton chargeCash;
	@InjectView(R.id.onlinepayment_charge_card)
	RadioButton chargeCard;

	/**
	 * Scan code that cash charges and dialogs are aimed at; it is null while a query runs or after
	 * one fails, which keeps the charge button disabled.
	 */
	private String currentCardNo;


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_onlinepayment);

		// View injection must happen before any of the view fields below are touched; without it
		// they are all null.
		ButterKnife.inject(this);

		// The amount field rounds to the configured number of decimal places, and the currency
		// symbol shown beside it comes from the same configuration.
		chargeamount.setDecimalPlaces(configManager.getPosEngineConfiguration().numberOfDecimalPlaces);
		chargeCurrency.setText(configManager.getPosEngineConfiguration().currencyUnit.getSymbol());

		TypefaceHolder.applyTypeface(title, chargenow);
		TypefaceHolder.applyTypeface(chargeCash, TypefaceHolder.Typefaces.Regular);
		TypefaceHolder.applyTypeface(chargeCard, TypefaceHolder.Typefaces.Regular);

		DropshadowDynamicUtil.setButtonColor(chargenow, getResources().getColor(R.color.sale_payment_button_bg));

		// Cards are disabled for None and SumUp and enabled for Manual and OPI. Any other type,
		// such as SPayment, keeps whatever state the layout gives the radio button.
		switch (configManager.getDeviceConfiguration().pos.posEngineConfiguration.cardPaymentType)
		{
			case None:
			case SumUp:
				chargeCard.setEnabled(false);
				break;
			case Manual:
			case OPI:
				chargeCard.setEnabled(true);
				break;
			default:
				break;

		}
		// In CardOnly mode cash cannot be chosen and card is preselected, so startPayment always
		// takes one of its card branches.
		switch (posEngine.getPaymentMode())
		{
			case CardOnly:
				chargeCash.setEnabled(false);
				chargeCard.setChecked(true);
				break;
			default:
				break;
		}
		// onCreate runs before onStart, so the button starts disabled unless currentCardNo is
		// already set, and it stays that way until extras or a query supply an account.
		updateChargeButton();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.only_back_menu, menu);
		Button btBack = (Button) menu.findItem(R.id.action_back_to_pos).getActionView()
			.findViewById(R.id.menu_button_backToPOS_button);
		TypefaceHolder.applyTypeface(btBack);
		// The activity itself handles the back button, and its onClick finishes the screen
		// whatever view was clicked.
		btBack.setOnClickListener(this);

		setupScanMenuItem(menu);

		return true;
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Scan events are received only between onResume and onPause; this unregister pairs with
		// the register in onResume.
		eventDispatcher.unregisterListener(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		eventDispatcher.registerListener(this, PosEvent.ScanReceivedEvent.class);
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		// When started with a cardNo extra, the account is taken as known without a query. The
		// chargeAmount extra must be a serializable Number, or the cast fails.
		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.containsKey("cardNo"))
		{
			currentCardNo = extras.getString("cardNo");
			cardno.setText(currentCardNo);
			amount.setText(extras.getString("currentAmount"));
			chargeamount.setValue((Number) extras.getSerializable("chargeAmount"));
			updateChargeButton();
		}
	}

	/**
	 * A positive amount only fills the charge field, and the user still presses charge. A negative
	 * amount asks for confirmation and then pays out directly. For example, a balance of 8.00
	 * gives -8.00, a dialog reading "… -8.00 Cash", and startPayment(-8.00). Null or zero does
	 * nothing.
	 */
	public void evenOut()
	{
		if (evenOutAmount != null && evenOutAmount.doubleValue() != 0)
		{
			if (evenOutAmount.doubleValue() > 0)
				chargeamount.setValue(evenOutAmount);
			else if (evenOutAmount.doubleValue() < 0)
			{
				// The amount passes through a double and is added to a zero money in the
				// configured currency, giving a BigMoney in that unit.
				final BigMoney dischargeAmount = configManager.getPosEngineConfiguration().zero().plus(evenOutAmount.doubleValue());
				// The label reflects the radio selection when the dialog opens, but startPayment
				// reads the radio buttons again on confirmation.
				final String paymentType = chargeCash.isChecked() ? getString(R.string.payment_type_cash_plain)
					: getString(R.string.payment_type_card_plain);

				new AlertDialog.Builder(getActivity()).setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.online_payment_discharge)
					.setMessage(getString(R.string.online_payment_discharge) + " " + evenOutAmount + " " + paymentType)
					.setPositiveButton(R.string.online_payment_discharge, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dlg, int which)
						{
							startPayment(dischargeAmount);
						}

					}).setNegativeButton(android.R.string.cancel, null).show();
			}
		}
	}

	public void performCharge()
	{
		// An empty or zero value is ignored. A negative one passes through and becomes a payout;
		// for example, 20 becomes 20 in the configured currency.
		final Number chargeValue = chargeamount.getValue();

		if (chargeValue != null && chargeValue.doubleValue() != 0)
			startPayment(configManager.getPosEngineConfiguration().zero().plus(chargeValue.doubleValue()));
	}

	/**
	 * The preset buttons only fill the field; nothing is charged until performCharge runs.
	 */
	public void fillAmount5()
	{
		chargeamount.setValue(5);
	}

	public void fillAmount10()
	{
		chargeamount.setValue(10);
	}

	public void fillAmount20()
	{
		chargeamount.setValue(20);
	}

	public void fillAmount50()
	{
		chargeamount.setValue(50);
	}

	void updateChargeButton()
	{
		// The button depends only on a known account; performCharge itself rejects an empty or
		// zero amount.
		chargenow.setEnabled(currentCardNo != null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		handleActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onBackPressed()
	{
		superBackPressed();
	}

	@Override
	public void onClick(View v)
	{
		finish();
	}

	@Override
	public void onEvent(PosEvent event)
	{
		// Only scan events trigger a query; other event types are ignored.
		if (event instanceof PosEvent.ScanReceivedEvent)
		{
			PosEvent.ScanReceivedEvent scanReceivedEvent = (PosEvent.ScanReceivedEvent) event;
			queryOnlineAccount(scanReceivedEvent.getScanData());
		}
	}

	@Override
	public void handleScanResult(String scanData)
	{
		// The scan is routed through posEngine as an event, and registering first lets onEvent
		// receive it and start the account query.
		eventDispatcher.registerListener(this, PosEvent.ScanReceivedEvent.class);
		posEngine.fireScanReceived(scanData);
	}

	@Override
	protected void handleScannedCode(String scanData)
	{
		// Same routing as handleScanResult, for codes that arrive through the scanner path of
		// PosActivity.
		eventDispatcher.registerListener(this, PosEvent.ScanReceivedEvent.class);
		posEngine.fireScanReceived(scanData);
	}

	private void queryOnlineAccount(final String cardNo)
	{
		// Cleared before the task starts, so nothing can be charged to the previous account while
		// the new result is pending.
		currentCardNo = null;

		cardno.setText(cardNo);
		amount.setText("");
		type.setText("");
		creditline.setText("");
		customer.setText("");
		evenout.setText(getString(R.string.onlinepayment_evenout));
		evenout.setEnabled(false);

		QueryOnlineAccountTask task = new QueryOnlineAccountTask(this, getFragmentManager(), cardNo);
		task.setTaskListener(new TaskListener<QueryOnlineAccountResponseData>()
		{
			@Override
			public void onSuccess(QueryOnlineAccountResponseData response)
			{
				try
				{
					if (response != null)
					{
						// The server's scan code replaces the scanned text, so later charges use
						// the code the server returned.
						currentCardNo = response.scanCode;
						cardno.setText(currentCardNo);

						amount.setText(response.balance.toString());
						type.setText("" + response.type);
						creditline.setText(response.creditline.toString());

						customer.setText(response.customer == null ? "" : response.customer);

						// For example, a balance of -15.00 gives an even-out of 15.00 and a button
						// labelled "… (15.00)".
						evenOutAmount = response.balance.negated().getAmount();
						evenout.setText(getString(R.string.onlinepayment_evenout) + " (" + String.valueOf(evenOutAmount) + ")");

						evenout.setEnabled(true);
					}
					else
					{
						// A null response is treated as an unknown account, and every field is
						// blanked.
						currentCardNo = null;

						cardno.setText("");
						type.setText("");

						amount.setText("");
						creditline.setText("");

						customer.setText("");

						evenout.setText(getString(R.string.onlinepayment_evenout));
						evenout.setEnabled(false);
					}

					updateChargeButton();
				}
				catch (Exception e)
				{
					logger.error("error processing QueryOnlineAccount taskFinished", e);
				}
			}

			@Override
			public void onError(Exception e)
			{
				currentCardNo = null;

				creditline.setText("");

				customer.setText("");

				updateChargeButton();

				// SERVICE_NOT_AVAILABLE or a 412, wrapped in a PayOnlineException, shows the
				// not-found text. Any other error shows the generic failure text.
				if (e instanceof PayOnlineException)
				{
					if (e.getCause() != null && e.getCause() instanceof CommunicationException)
					{
						CommunicationException commException = (CommunicationException) e.getCause();
						CommunicationException.Reason reason = commException.getReason();
						if (reason != null
							&& (reason == CommunicationException.Reason.SERVICE_NOT_AVAILABLE || reason == CommunicationException.Reason.PRECONDITION_FAILED_412))
						{
							amount.setText(getResources().getString(R.string.onlinepayment_notfound));
							return;
						}
					}
				}

				amount.setText(getResources().getString(R.string.onlinepayment_fail));
			}
		});
		// Running on the thread pool lets the query run alongside other AsyncTasks instead of
		// queuing on the default serial executor.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * For cash, Cashlogy is tried first, then Cashmatic, and otherwise the charge is booked
	 * directly as CASH. For card, the configured type picks OPI, SPayment or the manual dialog. If
	 * card is checked with any other type, or neither radio is checked, nothing happens.
	 */
	private void startPayment(final BigMoney amount)
	{
		if (chargeCash.isChecked())
		{
			if (PayWithCashlogyDialogFragment.isCashlogyConfigured(configManager))
			{
				PayWithCashlogyDialogFragment fragment = PayWithCashlogyDialogFragment.newOnlineChargeFragment(currentCardNo,
					amount);
				fragment.show(getFragmentManager(), "payWithCashlogyDialog");
			}
			else if (PayWithCashmaticDialogFragment.isCashmaticConfigured(configManager))
			{
				PayWithCashmaticDialogFragment fragment = PayWithCashmaticDialogFragment.newOnlineChargeInstance(
					currentCardNo, amount);
				fragment.show(getFragmentManager(), "payWithCashmaticDialog");
			}
			else
			{
				chargeOnlineAccount(amount, currentCardNo, PaymentType.CASH, null, null, null);
			}
		}
		else if (chargeCard.isChecked()
			&& configManager.getDeviceConfiguration().pos.posEngineConfiguration.cardPaymentType == PosCardPaymentType.OPI)
		{
			PayWithOPIDialogFragment fragment = PayWithOPIDialogFragment.newCardInstance(currentCardNo, amount);
			fragment.show(getFragmentManager(), "payWithOpiDialog");
		}
		else if (chargeCard.isChecked()
			&& configManager.getDeviceConfiguration().pos.posEngineConfiguration.cardPaymentType == PosCardPaymentType.SPayment)
		{
			PayWithSPaymentDialogFragment fragment = PayWithSPaymentDialogFragment.createOnlineCharge(currentCardNo,
				amount);
			fragment.show(getFragmentManager(), "payWithSpaymentDialog");
		}
		else if (chargeCard.isChecked()
			&& configManager.getDeviceConfiguration().pos.posEngineConfiguration.cardPaymentType == PosCardPaymentType.Manual)
		{
			PayWithCardDialogFragment fragment = PayWithCardDialogFragment.newOnlineCharge(amount, currentCardNo);
			fragment.show(getFragmentManager(), "payWithCardDialog");
		}
	}

	@Override
	public void onPaymentTypeChosen(BigMoney amount, PaymentType paymentType, Bundle receiptData)
	{
		// This result comes from a dialog that reports only a payment type, so no terminal data is
		// passed and the charge goes to currentCardNo.
		chargeOnlineAccount(amount, currentCardNo, paymentType, null, null, null);
	}

	@Override
	public void onPaidWithCashlogy(BigMoney amount, BigMoney totalAmount, BigMoney returnAmount, Bundle receiptData)
	{
		// Booked as cash for the requested amount; the total and return amounts from the device
		// are not passed on.
		chargeOnlineAccount(amount, currentCardNo, PaymentType.CASH, null, null, null);
	}

	@Override
	public void onPaymentSuccess(BigMoney amount, String cardReference,
		PayWithOPIDialogFragment.OpiPaymentResultWrapper opiResult, Bundle receiptData)
	{
		// The OPI values map by position onto chargeOnlineAccount's parameters: the token becomes
		// paymentSerial, the customer receipt becomes paymentCardMagstripe and the seller receipt
		// becomes paymentCardName. The charge targets cardReference, not currentCardNo.
		chargeOnlineAccount(amount, cardReference, PaymentType.PAYTERMINAL, opiResult.token,
			opiResult.customerReceipt, opiResult.sellerReceipt);
	}

	@Override
	public void onPaymentResult(BigMoney amount, String cardReference,
		PayWithSPaymentDialogFragment.SPaymentPaymentResultWrapper sPaymentResult, Bundle receiptData)
	{
		// SPayment results are booked the same way as OPI terminal payments
		PayWithOPIDialogFragment.OpiPaymentResultWrapper opiResult = new PayWithOPIDialogFragment.OpiPaymentResultWrapper();
		// After the call below, the SPayment success message ends up as paymentSerial, the
		// reference as paymentCardMagstripe and the receipt text as paymentCardName.
		opiResult.amount = sPaymentResult.amount;
		opiResult.customerReceipt = sPaymentResult.reference;
		opiResult.sellerReceipt = sPaymentResult.receiptText;
		opiResult.token = sPaymentResult.successMessage;

		onPaymentSuccess(amount, cardReference, opiResult, receiptData);
	}

	/**
	 * Start and finish notifications need no action on this screen.
	 */
	@Override
	public void onPaymentStarted()
	{
	}

	@Override
	public void onPaymentFinished()
	{
	}

	@Override
	public Activity getActivity()
	{
		// Dialogs reach the hosting activity through this listener method.
		return this;
	}

	/**
	 * The server charge runs first, and only after it succeeds is the charge booked in posEngine.
	 * Both the booking step and the task failure report through the same error string.
	 */
	private void chargeOnlineAccount(final BigMoney amount, final String scanCode, final PaymentType paymentType,
		final String paymentSerial, final String paymentCardMagstripe, final String paymentCardName)
	{
		try
		{
			ChargeOnlineAccountTask task = new ChargeOnlineAccountTask(OnlinePaymentActivity.this,
				OnlinePaymentActivity.this.getFragmentManager(), scanCode, amount);
			task.setTaskListener(new TaskListener<ChargeOnlineAccountResponseData>()
			{

				@Override
				public void onSuccess(ChargeOnlineAccountResponseData response)
				{
					Long receiptId;

					try
					{
						logger.info("posEngine.bookOnlineAccountCharge(" + response.chargeAmount + ", "
								+ response.scanCode + ", " + response.portalAccountBookingId + ");");
						// The receipt id from the booking goes to the settlement dialog.
						receiptId = posEngine.bookOnlineAccountCharge(response.chargeAmount, response.scanCode,
								response.portalAccountBookingId, paymentType, paymentSerial, paymentCardMagstripe,
								paymentCardName);
					}
					catch (IllegalPosOperationException e)
					{
						logger.error("posEngine.bookOnlineAccountCharge(" + response.chargeAmount + ", "
								+ response.scanCode + ", " + response.portalAccountBookingId + ");", e
						);
						// At this point the server charge has already succeeded, so the error
						// shown reports a failed local booking after a completed account charge.
						onError(e);
						return;
					}

					// Old balance, charged amount and new balance are formatted with the
					// configured money formatter before the dialog is shown.
					MoneyFormatter moneyFormatter = configManager.getMoneyFormatter();
					OnlineAccountChargeSettledDialogFragment fragment = OnlineAccountChargeSettledDialogFragment
						.newInstance(response.scanCode, moneyFormatter.print(response.oldBalance),
							moneyFormatter.print(response.chargeAmount), moneyFormatter.print(response.newBalance),
							receiptId
						);
					fragment.show(OnlinePaymentActivity.this.getFragmentManager(), "accountChargeSettledDialog");
				}

				@Override
				public void onError(Exception e)
				{
					ExceptionHelper.reportErrorToUi();
					ExceptionHelper.showErrorMessage(e, R.string.paymentOPISuccessPosFail,
						OnlinePaymentActivity.this);
				}
			});
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		catch (Exception e)
		{
			ExceptionHelper.reportErrorToUi();
			ExceptionHelper.showErrorMessage(e, R.string.paymentOPISuccessPosFail, OnlinePaymentActivity.this);
		}
	}
}
