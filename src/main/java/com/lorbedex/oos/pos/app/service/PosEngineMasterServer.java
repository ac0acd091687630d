/*
 * Runs an HTTP endpoint on the restaurant-master device so client devices can sync booked lines,
 * pay, split, move and call courses on bills held by the master's PosEngine. startWorker starts
 * one ConnectionWorker thread, which registers five path handlers, binds a server socket and
 * serves one request per accepted connection for as long as running stays true. Each handler
 * parses and checks the JSON body with readAuthenticatedRequest, then changes the bill inside
 * engine.executeExternalOperation for the client's slot and employee number. It replies with JSON
 * filled by fillSyncResponse or fillPaymentResponse. When an engine operation fails, the handler
 * returns the failure in the response's error and ex fields rather than as an HTTP failure.
 */
package com.lorbedex.oos.pos.app.service;

import android.content.Context;
import android.net.TrafficStats;

import com.lorbedex.oos.comm.facades.PosPayOnlineRequestData;
import com.lorbedex.oos.comm.facades.PosPayOnlineResponseData;
import com.lorbedex.oos.common.util.StringHelper;
import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.base.PosApplication;
import com.lorbedex.oos.pos.app.kitchen.PrintCourseCalledTicketTask;
import com.lorbedex.oos.pos.app.payment.PayWithOnlineAccountTask;
import com.lorbedex.oos.pos.app.payment.WaitForTseSignatureTask;
import com.lorbedex.oos.pos.business.config.ConfigManager;
import com.lorbedex.oos.pos.business.engine.Bill;
import com.lorbedex.oos.pos.business.engine.IllegalPosOperationException;
import com.lorbedex.oos.pos.business.engine.PaymentFailedException;
import com.lorbedex.oos.pos.business.engine.PosEngine;
import com.lorbedex.oos.pos.business.engine.PosEngineMaster;
import com.lorbedex.oos.pos.business.engine.masterclient.ClientCallCourseRequestFacade;
import com.lorbedex.oos.pos.business.engine.masterclient.ClientMoveRequestFacade;
import com.lorbedex.oos.pos.business.engine.masterclient.ClientPaymentRequestFacade;
import com.lorbedex.oos.pos.business.engine.masterclient.ClientSplitRequestFacade;
import com.lorbedex.oos.pos.business.engine.masterclient.ClientSyncRequestFacade;
import com.lorbedex.oos.pos.business.engine.masterclient.MasterPaymentResponseFacade;
import com.lorbedex.oos.pos.business.engine.masterclient.MasterSyncResponseFacade;
import com.lorbedex.oos.pos.business.engine.masterclient.TransactionFooterTransferFacade;
import com.lorbedex.oos.pos.business.engine.masterclient.TransactionHeaderTransferFacade;
import com.lorbedex.oos.pos.business.engine.masterclient.TransactionLineTransferFacade;
import com.lorbedex.oos.pos.business.engine.masterclient.TseSignatureTransferFacade;
import com.lorbedex.oos.pos.business.fiscal.TseService;
import com.lorbedex.oos.pos.entity.CourseCalled;
import com.lorbedex.oos.pos.entity.Discount;
import com.lorbedex.oos.pos.entity.PaymentType;
import com.lorbedex.oos.pos.entity.TransactionFooter;
import com.lorbedex.oos.pos.entity.TransactionHeader;
import com.lorbedex.oos.pos.entity.TransactionLine;
import com.lorbedex.oos.pos.entity.TseSignature;
import com.lorbedex.oos.pos.entity.config.Cashier;
import com.lorbedex.oos.pos.persist.common.CourseCalledDao;
import com.lorbedex.oos.pos.persist.common.PayterminalReceiptsDao;
import com.lorbedex.oos.pos.persist.common.TransactionFooterDao;
import com.lorbedex.oos.pos.persist.common.TransactionHeaderDao;
import com.lorbedex.oos.pos.persist.common.TransactionLineDao;
import com.lorbedex.oos.pos.persist.common.TseSignatureDao;
import com.lorbedex.oos.pos.persist.ormlite.TransactionLineDaoImpl;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;
import java.util.zip.Checksum;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.acra.ACRA;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.StringEntityHC4;
import org.apache.http.impl.DefaultConnectionReuseStrategy;
import org.apache.http.impl.DefaultHttpResponseFactory;
import org.apache.http.impl.DefaultHttpServerConnection;
import org.apache.http.message.BasicHttpEntityEnclosingRequest;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.BasicHttpProcessor;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;
import org.apache.http.protocol.HttpRequestHandlerRegistry;
import org.apache.http.protocol.HttpService;
import org.joda.money.BigMoney;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Scoped as a singleton, so the whole graph shares one instance and startWorker guards a single
 * worker thread.
 */
@SuppressWarnings("WeakerAccess")
@Singleton
public class PosEngineMasterServer {
	private final static Logger logger = LoggerFactory.getLogger(PosEngineMasterServer.class);

	/** Setting that moves the master's port away from 1095, e.g. to a free loopback port for a test. */
	public static final String PORT_PROPERTY = "pos.master.port";

	/**
	 * The injected fields are package-private so the generated adapter in the same package can
	 * assign them directly; making them private would break injection.
	 */
	@Inject
	PosEngine engine;

	@Inject
	ConfigManager configManager;
	@Inject
	TransactionHeaderDao transactionHeaderDao;
	@Inject
	TransactionFooterDao transactionFooterDao;
	@Inject
	TransactionLineDao transactionLineDao;
	@Inject
	CourseCalledDao courseCalledDao;
	@Inject
	TseSignatureDao tseSignatureDao;
	@Inject
	TseService tseService;
	@Inject
	EBillService eBillService;
	@Inject
	PayterminalReceiptsDao payterminalReceiptsDao;
	@Inject
	Gson gson;

	/**
	 * running is set to true by startWorker and back to false when the worker's run method exits.
	 * It is the condition of the accept loop, and it lets startWorker start a new worker once the
	 * old one has ended.
	 */
	private ConnectionWorker worker;
	private boolean running = false;

	/**
	 * Thread that owns the server socket and handles requests one after another. A slow handler
	 * therefore delays every other client until it returns.
	 */
	private class ConnectionWorker extends Thread {
		/**
		 * Held as a field so the finally block of each loop pass can shut down the connection of
		 * that pass; it is reset to null after every request.
		 */
		DefaultHttpServerConnection conn = null;

		@Override
		public void run() {
			try {
				logger.info("ConnectionWorker starting");
				// Only the master may serve. The exception still passes through the outer finally,
				// which resets running.
				if (!engine.isRestaurantMaster()) {
					throw new RuntimeException("tried to start PosEngineMasterServer on Client!");
				}

				BasicHttpProcessor httpproc = new BasicHttpProcessor();
				// One HttpService serves every request and sends each to the handler whose
				// registered path matches the request URI.
				final HttpService syncService = new HttpService(httpproc,
						new DefaultConnectionReuseStrategy(), new DefaultHttpResponseFactory());

				// Set up the handler registry
				HttpRequestHandlerRegistry registry = new HttpRequestHandlerRegistry();
				// Books lines that a client created locally into the master's bill and returns the
				// master's current open bills and slots. A request with no lines still gets the
				// current state back.
				registry.register("/sync", new HttpRequestHandler() {

					public void handle(
							final HttpRequest request,
							final HttpResponse response,
							final HttpContext context) throws IOException {
						MasterSyncResponseFacade resp = new MasterSyncResponseFacade();
						try {
							final ClientSyncRequestFacade cli = (ClientSyncRequestFacade) readAuthenticatedRequest(request, ClientSyncRequestFacade.class);
							if (cli.bookLines != null && cli.bookLines.size() > 0) {
								// The bill is chosen from the txId of the first line only, so all
								// lines in one request are expected to belong to the same bill; a
								// negative txId passes no bill to the engine.
								long txId = cli.bookLines.get(0).txId;
								logger.info("incoming message slot=" + cli.slot + " txId=" + txId + " lines=" + cli.bookLines.size());
								final Bill[] b = new Bill[1];
								b[0] = txId >= 0 ? engine.loadBill(txId) : null;
								final ArrayList<TransactionLineTransferFacade> bookLines = cli.bookLines;
								try {
									engine.executeExternalOperation(b[0], cli.slot, new PosEngine.ExternalPosEngingeOperation() {
										@Override
										public Bill run() throws IllegalPosOperationException {
											final PosEngineMaster master = (PosEngineMaster) engine;
											// The lines are attached to the header of the bill the
											// master reports as active while the operation runs,
											// not to the header named by the client's txId.
											TransactionHeader localHeader = transactionHeaderDao.findById(master.getActiveBillId());
											final ArrayList<TransactionLine> nbl = new ArrayList<>();
											final HashMap<Long,TransactionLine> tlMap = new HashMap<>();
											for (TransactionLineTransferFacade tl : bookLines) {
												// A positive referenceId that already has lines
												// pointing at it means another device has already
												// voided or referenced that line. Throwing here
												// aborts the whole request before
												// writeTransactionLines, so none of its lines are
												// stored.
												if (tl.referenceId != null && tl.referenceId > 0) {
													List<TransactionLine> canOnly = transactionLineDao.findTransactionLines(tl.referenceId);
													if (!canOnly.isEmpty()) {
														logger.error("concurrent void to txLine=" + tl.referenceId + " (from " + StringHelper.joinCollection(canOnly) + ")");
														throw new IllegalPosOperationException("concurrent void to txLine=" + tl.referenceId);
													}
												}
												// negative ids refer to lines created earlier in this same request
												TransactionLine parentLine = null;
												if (tl.parentId != null) {
													// Lines must come parent-first: if the client sends
													// id -1 and then id -2 with parentId -1, the second
													// line gets the TransactionLine built for -1 from
													// tlMap. In the reverse order the lookup returns
													// null.
													parentLine = tl.parentId >= 0 ? transactionLineDao.findById(tl.parentId) : tlMap.get(tl.parentId);
												}
												TransactionLine referenceLine = null;
												if (tl.referenceId != null) {
													// Same lookup as for the parent. A referenceId of 0
													// skips the concurrent-void check above but is still
													// looked up with findById.
													referenceLine = tl.referenceId >= 0 ? transactionLineDao.findById(tl.referenceId) : tlMap.get(tl.referenceId);
												}
												TransactionLine newTxLine = tl.toTxLine(localHeader, parentLine, referenceLine);
												// The creation time comes from the master's clock,
												// not from the client.
												newTxLine.createTime = new Date();
												// Keyed by the client's line id so later lines in
												// this request can resolve negative parent or
												// reference ids. A repeated id replaces the earlier
												// entry.
												tlMap.put(tl.id, newTxLine);
												nbl.add(newTxLine);
											}
											logger.info("writing " + nbl);
											// Lines are linked to each other in memory first, and
											// then the whole list is written at once.
											TransactionLineDaoImpl.linkTransactionLines(nbl);

											master.writeTransactionLines(false, localHeader, nbl);
											// The bill is reloaded after the write so
											// executeExternalOperation receives the stored state.
											return master.loadBill(localHeader.id);
										}
									}, cli.empNo);
								} catch (IllegalPosOperationException ex) {
									resp.error = "Failed client/master sync " + ex;
									resp.ex = ex;
								}
							}
							// Runs even when there were no lines or the booking failed, so the
							// client always receives the master's current slots and the lines of
							// its own slot.
							fillSyncResponse(resp, cli.slot);
							// Any error text in the response is cleared unless an exception was
							// recorded, so a client can treat a non-null error as a real failure.
							if (resp.ex == null) {
								resp.error = null;
							}
						} catch (Exception ex) {
							resp.ex = ex;
							resp.error = ex.getMessage();
						}

						// The response body is always the JSON response object, in both the
						// success and the failure case.
						HttpEntity body = new StringEntityHC4(gson.toJson(resp),
								"application/json", "utf-8");
						response.setEntity(body);
					}

				});
				// Settles a bill that the client has already synced, for the payment type the
				// client chose, and returns the booked header, lines, footer, TSE signatures and
				// pay-terminal receipts. This handler catches only IllegalPosOperationException,
				// so an IOException from readAuthenticatedRequest leaves handle without a JSON
				// body being set.
				registry.register("/pay", new HttpRequestHandler() {

					public void handle(
							final HttpRequest request,
							final HttpResponse response,
							final HttpContext context) throws IOException {
						final MasterPaymentResponseFacade resp = new MasterPaymentResponseFacade();
						try {
							final ClientPaymentRequestFacade cli = (ClientPaymentRequestFacade) readAuthenticatedRequest(request, ClientPaymentRequestFacade.class);
							Bill b2 = null;
							if (cli.billId >= 0) {
								b2 = engine.loadBill(cli.billId);
							}
							if (b2 == null) {
								throw new IllegalPosOperationException("bill not synced before payment");
							}
							final Bill b = b2;
							// A bill that already has a payment type is settled on the master. If
							// the request repeats the same type and payment info, for example a
							// client retrying after a lost response, the current state is returned
							// without booking again. Any other payment is rejected.
							if (b.paymentType != null) {
								if (b.paymentType != cli.paymentType || !Objects.equals(b.paymentInfo, cli.paymentInfo)) {
									String msg = "bill#" + b.id + " already paid on master " + b.paymentType +
											((b.paymentInfo != null) ? ": " + b.paymentInfo : "") +
											" " + b.totalGross;
									logger.error("payment for settled bill. " + msg);
									throw new IllegalPosOperationException(msg);
								} else {
									logger.info("identical payment for settled bill#" + b.id + ". returning current state");
									fillPaymentResponse(cli, resp);
									HttpEntity body = new StringEntityHC4(gson.toJson(resp), "application/json", "utf-8");
									response.setEntity(body);
									return;
								}
							}
							if (b.hasBeenVoided) {
								throw new IllegalPosOperationException("bill#" + b.id + " already voided on master");
							}

							// Whether this special parameter is present selects the ONLINE path.
							// Without it, the master charges the online account itself here; with
							// it, the client supplies the old and new balances further down.
							String externalPaymentJwt = configManager.getDeviceConfiguration().specialParam("pos.siedlerkarte.jwt");
							final PosPayOnlineResponseData payResult = new PosPayOnlineResponseData(null, null, null);
							if (cli.paymentType == PaymentType.ONLINE && externalPaymentJwt == null) {
								final Context context1 = PosApplication.getInstance().getApplicationContext();
								// First pass: starts the payment and applies the received money,
								// discounts and tip named by the client, only to learn the
								// master's resulting total. A discount name unknown on the master
								// aborts the pass.
								BigMoney paidAmount = engine.executeExternalOperation(b, cli.slotId, new PosEngine.ExternalPosEngingeOperation() {
									@Override
									public Bill run() throws IllegalPosOperationException {
										try {
											engine.startPayment();
											engine.replaceReceivedMoney(BigMoney.parse(cli.moneyReceived).getAmount());
											for (String dn : cli.discountNames) {
												Discount d = configManager.findDiscount(dn);
												if (d == null) {
													throw new PaymentFailedException("Discount '" + dn + "' given by client is unknown on master!");
												}
												engine.applyDiscount(d);
											}
											if (cli.tip != null) {
												engine.applyTip(BigMoney.parse(cli.tip));
											}
											return engine.loadBill(b.id);
										} catch (IllegalPosOperationException | PaymentFailedException ex) {
											logger.error("failed booking online payment", ex);
											throw new IllegalPosOperationException(ex);
										}
									}
								}, cli.empNo).totalGross;

								// The client's total is parsed and compared with the master's
								// total; on BigMoney, equals also compares scale, so both sides
								// must format the amount alike.
								if (!BigMoney.parse(cli.totalGross).equals(paidAmount)) {
									throw new IllegalPosOperationException(context1.getString(R.string.masterclient_paymentfailed) + " " + cli.totalGross + " ./. " + paidAmount);
								}
								PosPayOnlineRequestData onlineRequestData = new PosPayOnlineRequestData(cli.onlinePaymentCardNo, paidAmount, b.id);
								PayWithOnlineAccountTask task = new PayWithOnlineAccountTask(context1, null, onlineRequestData);
								// The task gets its dependencies from the application's object
								// graph before it runs; runTask is called synchronously on this
								// worker thread.
								PosApplication.getInstance().getObjectGraph().inject(task);
								PosPayOnlineResponseData r = task.runTask();
								payResult.status = r.status;
								payResult.oldBalance = r.oldBalance;
								payResult.newBalance = r.newBalance;
								// Each failure status of the online account becomes a localized
								// error text. Statuses not listed here leave error null and go on
								// to the normal booking below.
								if (PosPayOnlineResponseData.Status.ACCOUNT_INACTIVE == r.status) {
									resp.error = context1.getString(R.string.online_payment_accountinactive);
								} else if (PosPayOnlineResponseData.Status.BAD_ACCOUNT == r.status) {
									resp.error = context1.getString(R.string.online_payment_badaccount);
								} else if (PosPayOnlineResponseData.Status.NO_CREDIT == r.status) {
									resp.error = context1.getString(R.string.online_payment_nocredit_text, b.totalGross, r.newBalance);
								} else if (PosPayOnlineResponseData.Status.VOUCHER_EMPTY == r.status) {
									resp.error = context1.getString(R.string.online_payment_voucherempty);
								} else if (PosPayOnlineResponseData.Status.VOUCHER_NOCHARGE == r.status) {
									resp.error = context1.getString(R.string.online_payment_vouchernocharge);
								} else if (PosPayOnlineResponseData.Status.SUCCESS_VOUCHER == r.status ||
										PosPayOnlineResponseData.Status.SUCCESS_VOUCHER_ONESHOT == r.status) {

									// A successful voucher is booked as a payment of newBalance
									// minus oldBalance. Its note holds the scan code and, except
									// for one-shot vouchers, the remaining balance.
									engine.executeExternalOperation(b, cli.slotId, new PosEngine.ExternalPosEngingeOperation() {
										@Override
										public Bill run() throws IllegalPosOperationException {
											try {
												BigMoney toPay = payResult.newBalance.minus(payResult.oldBalance);
												engine.addPayment(toPay, onlineRequestData.scanCode + " " +
														((PosPayOnlineResponseData.Status.SUCCESS_VOUCHER_ONESHOT != payResult.status) ? context1.getString(R.string.online_payment_voucherremain) + ": " + payResult.newBalance : ""));
												return engine.getCurrentBill();
											} catch (IllegalPosOperationException ex) {
												logger.error("failed booking online payment", ex);
												throw new IllegalPosOperationException(ex);
											}
										}
									}, cli.empNo);

									// The voucher path answers here with the header and all lines
									// only, without footer, signatures or receipts, and skips the
									// rest of the handler.
									final TransactionHeader localHeader = transactionHeaderDao.findById(cli.billId);
									final TransactionFooter localFooter = transactionFooterDao.findById(cli.billId);
									resp.bookedHeader = TransactionHeaderTransferFacade.of(localHeader);
									resp.bookedLines = new ArrayList<>();
									List<TransactionLine> allLines = transactionLineDao.findTransactionLinesByTxId(localHeader.id);
									for (TransactionLine tl : allLines) {
										TransactionLineTransferFacade tl2 = TransactionLineTransferFacade.of(tl);
										resp.bookedLines.add(tl2);
									}
									logger.info("RESP " + gson.toJson(resp));

									HttpEntity body = new StringEntityHC4(gson.toJson(resp), "application/json", "utf-8");
									response.setEntity(body);
									return;
								}
							} else if (cli.paymentType == PaymentType.ONLINE && externalPaymentJwt != null) {
								// With the parameter set, the balances come from the client's
								// request and are later passed to addTipPayment.
								payResult.newBalance = BigMoney.parse(cli.newBalance);
								payResult.oldBalance = BigMoney.parse(cli.oldBalance);
							}

							// An error from the online account stops the handler here, before the
							// second pass books anything.
							if (resp.error != null) {
								throw new IllegalPosOperationException(resp.error, resp.ex);
							}
							// Second pass: repeats the payment setup, checks the total, and then
							// completes the payment by the client's payment type.
							engine.executeExternalOperation(b, cli.slotId, new PosEngine.ExternalPosEngingeOperation() {
								@Override
								public Bill run() throws IllegalPosOperationException {
									try {
										engine.startPayment();
										engine.replaceReceivedMoney(BigMoney.parse(cli.moneyReceived).getAmount());
										for (String dn : cli.discountNames) {
											Discount d = configManager.findDiscount(dn);
											if (d == null) {
												throw new PaymentFailedException("Discount '" + dn + "' given by client is unknown on master!");
											}
											engine.applyDiscount(d);
										}
										if (cli.tip != null) {
											engine.applyTip(BigMoney.parse(cli.tip));
										}
										Bill bt = engine.loadBill(b.id);
										// If the client and master disagree on the total, the
										// request fails. Before that, the whole bill is logged
										// line by line and a silent crash report is sent, so the
										// mismatch can be examined later.
										if (!BigMoney.parse(cli.totalGross).equals(bt.totalGross)) {
											logger.error("EVIL client master payment mismatch:");
											for (String line : b.toStringAll().split("\n")) {
												logger.info(line);
											}
											logger.info("req.totalGross = " + cli.totalGross);
											logger.info("req.tip = " + cli.tip);
											logger.info("b.totalGross = " + bt.totalGross);
											Context context = PosApplication.getInstance().getApplicationContext();
											IllegalPosOperationException ex = new IllegalPosOperationException(context.getString(R.string.paymentOPISuccessPosFail) + " Client: " + cli.totalGross + " ./. Master: " + bt.totalGross);
											ACRA.getErrorReporter().handleSilentException(ex);
											throw ex;
										}
										engine.setPaymentId(cli.customerNumber);
										engine.setPaymentNote(cli.customerNameAddress);
										// CASH finishes the payment at once. DC and CC only set
										// the payment type. ONLINE books the old and new balances
										// with the card number. PAYTERMINAL books the client's
										// terminal receipts. Any other type is refused.
										PaymentType pt = cli.paymentType;
										if (pt == PaymentType.CASH) {
											engine.finishPayment();
										} else if (pt == PaymentType.DC || pt == PaymentType.CC) {
											engine.setPaymentType(cli.paymentType);
										} else if (pt == PaymentType.ONLINE) {
											engine.addTipPayment(payResult.oldBalance, payResult.newBalance, cli.onlinePaymentCardNo);
										} else if (pt == PaymentType.PAYTERMINAL) {
											try {
												engine.addCardPayment(PaymentType.PAYTERMINAL, cli.paymentInfo, cli.opiCustomerReceiptText, cli.opiSellerReceiptText);
											} catch (IllegalPosOperationException ex) {
												logger.error("master OPI payment fail", ex);
												throw new PaymentFailedException("master opi fail", ex);
											}
										} else {
											throw new IllegalPosOperationException("remote " + cli.paymentType + " payment not supported");
										}
									} catch (PaymentFailedException ex) {
										// A payment failure from any step is wrapped so that
										// executeExternalOperation sees only
										// IllegalPosOperationException.
										throw new IllegalPosOperationException("remote payment failed", ex);
									}
									return engine.loadBill(b.id);
								}
							}, cli.empNo);

							// Waiting for the TSE signature before the response is built lets
							// fillPaymentResponse include it when the TSE is connected.
							if (tseService.isConnected()) {
								WaitForTseSignatureTask.waitForSignature(cli.billId, tseService, tseSignatureDao, logger, null);
							}
							if (configManager.isEBillEnabled()) {
								// The e-bill link is added only when e-bills are enabled in the
								// configuration.
								resp.eBillUrl = eBillService.generateEBillCode(PosApplication.getInstance(), cli.billId);
							}
							fillPaymentResponse(cli, resp);
						} catch (IllegalPosOperationException ex) {
							resp.ex = ex;
							// The error text sent to the client is the innermost cause, because
							// the outer exceptions are generic wrappers such as "remote payment
							// failed".
							Throwable cause = ex;
							while (cause.getCause() != null) {
								cause = cause.getCause();
							}
							resp.error = cause + "";
							logger.error("bgpos fail " + cause, ex);
						}

						logger.info("RESP " + gson.toJson(resp));
						HttpEntity body = new StringEntityHC4(gson.toJson(resp),
								"application/json", "utf-8");
						response.setEntity(body);
					}
				});
				// Moves positions of a synced bill from the client's source slot to a target slot,
				// with optional split amounts, and returns the sync state preloaded for the slot
				// the client asks for.
				registry.register("/split", new HttpRequestHandler() {

					public void handle(
							final HttpRequest request,
							final HttpResponse response,
							final HttpContext context) throws IOException {
						MasterSyncResponseFacade resp = new MasterSyncResponseFacade();
						try {
							final ClientSplitRequestFacade cli = (ClientSplitRequestFacade) readAuthenticatedRequest(request, ClientSplitRequestFacade.class);
							Bill b2 = null;
							if (cli.fromBillId >= 0) {
								b2 = engine.loadBill(cli.fromBillId);
							}
							if (b2 == null) {
								throw new IllegalPosOperationException("bill not synced before split");
							}
							final Bill b = b2;
							engine.executeExternalOperation(b, cli.fromSlot, new PosEngine.ExternalPosEngingeOperation() {
								@Override
								public Bill run() throws IllegalPosOperationException {
									try {
										// Wrapping the failure keeps its cause, which the catch
										// below unwraps to the innermost message.
										engine.updatePositions(cli.toSlot, cli.positions, cli.splitAmounts);
										return engine.loadBill(b.id);
									} catch (IllegalPosOperationException ex) {
										throw new IllegalPosOperationException("remote split failed", ex);
									}
								}
							}, cli.empNo);
							// preloadSlot, not fromSlot, decides which slot's lines go back to the
							// client.
							fillSyncResponse(resp, cli.preloadSlot);
						} catch (IllegalPosOperationException ex) {
							resp.ex = ex;
							Throwable cause = ex;
							while (cause.getCause() != null) {
								cause = cause.getCause();
							}
							resp.error = cause + "";
							logger.error("bgpos fail " + cause, ex);
						}
						logger.info("RESP " + gson.toJson(resp));

						HttpEntity body = new StringEntityHC4(gson.toJson(resp),
								"application/json", "utf-8");
						response.setEntity(body);

					}

				});
				// Moves a synced bill to another slot and cashier on the master.
				registry.register("/move", new HttpRequestHandler() {

					public void handle(
							final HttpRequest request,
							final HttpResponse response,
							final HttpContext context) throws IOException {
						MasterSyncResponseFacade resp = new MasterSyncResponseFacade();
						try {
							final ClientMoveRequestFacade cli = (ClientMoveRequestFacade) readAuthenticatedRequest(request, ClientMoveRequestFacade.class);
							Bill b2 = null;
							if (cli.billId >= 0) {
								b2 = engine.loadBill(cli.billId);
							}
							if (b2 == null) {
								throw new IllegalPosOperationException("bill not synced before move");
							}
							final Bill b = b2;
							// The cashier is resolved by employee number before the operation, so
							// the engine receives the master's own Cashier object.
							final Cashier cashier = configManager.findCashierByEmpNo(cli.newCashierEmpNo);
							engine.executeExternalOperation(b, cli.slotId, new PosEngine.ExternalPosEngingeOperation() {
								@Override
								public Bill run() throws IllegalPosOperationException {
									try {
										engine.moveToSlot(cli.newSlotNumber, cashier);
										return engine.loadBill(b.id);
									} catch (IllegalPosOperationException ex) {
										throw new IllegalPosOperationException("remote move failed", ex);
									}
								}
							}, cli.empNo);
							// A null slot returns only the open bills and slots, without the lines
							// of any bill.
							fillSyncResponse(resp, null);
						} catch (IllegalPosOperationException ex) {
							resp.ex = ex;
							Throwable cause = ex;
							while (cause.getCause() != null) {
								cause = cause.getCause();
							}
							resp.error = cause + "";
							logger.error("bgpos fail " + cause, ex);
						}
						logger.info("RESP " + gson.toJson(resp));

						HttpEntity body = new StringEntityHC4(gson.toJson(resp),
								"application/json", "utf-8");
						response.setEntity(body);

					}

				});
				// Records that a course was called for a synced bill by printing the course ticket
				// on the master, then returns the sync state for that slot.
				registry.register("/callcourse", new HttpRequestHandler() {

					public void handle(
							final HttpRequest request,
							final HttpResponse response,
							final HttpContext context) throws IOException {
						MasterSyncResponseFacade resp = new MasterSyncResponseFacade();
						try {
							final ClientCallCourseRequestFacade cli = (ClientCallCourseRequestFacade) readAuthenticatedRequest(request, ClientCallCourseRequestFacade.class);
							Bill b2 = null;
							if (cli.billId >= 0) {
								b2 = engine.loadBill(cli.billId);
							}
							if (b2 == null) {
								throw new IllegalPosOperationException("bill not synced before callcourse");
							}
							final Bill b = b2;
							engine.executeExternalOperation(b, cli.slotId, new PosEngine.ExternalPosEngingeOperation() {
								@Override
								public Bill run() {
									// The print task runs synchronously inside the engine
									// operation, so the reloaded bill and the response come only
									// after printing has finished.
									PrintCourseCalledTicketTask task = new PrintCourseCalledTicketTask(cli.billId, cli.slotId, cli.course, PosApplication.getInstance());
									PosApplication.getInstance().getObjectGraph().inject(task);
									task.runTask();
									return engine.loadBill(b.id);
								}
							}, cli.empNo);
							fillSyncResponse(resp, cli.slotId);
						} catch (IllegalPosOperationException ex) {
							resp.ex = ex;
							Throwable cause = ex;
							while (cause.getCause() != null) {
								cause = cause.getCause();
							}
							resp.error = cause + "";
							logger.error("bgpos fail " + cause, ex);
						}
						logger.info("RESP " + gson.toJson(resp));

						HttpEntity body = new StringEntityHC4(gson.toJson(resp),
								"application/json", "utf-8");
						response.setEntity(body);

					}

				});

				syncService.setHandlerResolver(registry);

				ServerSocket serversocket;
				// The same timeout applies to accept and to reads on each accepted connection.
				final int timeout = 60000;

				try {
					// Tags traffic from this thread so Android's traffic statistics can attribute
					// the sockets to it.
					TrafficStats.setThreadStatsTag(4712);
					// Integer.getInteger reads a JVM system property; if it is missing or not a
					// number, the default port is used.
					int port = Integer.getInteger(PORT_PROPERTY, 1095);
					serversocket = new ServerSocket();
					// Address reuse lets a restarted worker bind the port again while the previous
					// socket is still closing.
					serversocket.setReuseAddress(true);
					serversocket.bind(new InetSocketAddress(port));
					serversocket.setSoTimeout(timeout);

				} catch (IOException ex) {
					// Without a socket the worker ends; the outer finally resets running, so a
					// later startWorker call can try again.
					logger.error("failed to startup http server", ex);
					return;
				}
				// The loop checks running again each time accept returns or times out, so a change
				// to the flag takes effect within one timeout period.
				while (running) {
					Socket socket;
					try {

						logger.info("now waiting for incoming message");
						socket = serversocket.accept();
						String wan = socket.getRemoteSocketAddress().toString();
						logger.info("incoming event from {}", wan);
						HttpContext httpcontext = new BasicHttpContext();
						conn = new DefaultHttpServerConnection();
						conn.bind(socket, new BasicHttpParams().setIntParameter(CoreConnectionPNames.SO_TIMEOUT, timeout));
						// Exactly one request is served per connection and then the connection is
						// closed, so clients open a new connection for each call.
						syncService.handleRequest(conn, httpcontext);
						conn.close();
					} catch (InterruptedIOException ex) {
						logger.info("no incoming message in {}ms. continueing.", timeout);
					} catch (IOException ex) {
						logger.error("cannot handle incoming request", ex);
					} catch (Exception ex) {
						logger.error("cannot handle incoming request", ex);
					} finally {
						// Shutdown runs even after a normal close, to release a connection left
						// open by an exception; clearing conn keeps the next pass from touching it
						// again.
						if (conn != null) {
							try {
								conn.shutdown();
							} catch (IOException ex) {
								logger.warn("cannot release connection properly", ex);
							} finally {
								conn = null;
							}
						}
					}
				}
				try {
					serversocket.close();
				} catch (IOException ex) {
					logger.warn("cannot shutdown server properly", ex);
				}
			} finally {
				logger.info("ConnectionWorker terminating");
				// Reset whether the worker ended normally, failed to bind or threw, so running
				// never stays true without a live worker.
				running = false;
			}
		}
    }

	/**
	 * Parses the request body into cls and checks that the sender is a registered client. The body
	 * is read through a CRC32 CheckedInputStream, so the checksum covers exactly the bytes Gson
	 * reads. Only after parsing are the password's UTF-8 bytes added to the same checksum and the
	 * result compared with the auth header, read as a decimal long. Every failure is an
	 * IOException, and the parsed object is returned only when the check passes.
	 */
	private Object readAuthenticatedRequest(final HttpRequest request, Class cls) throws IOException {
		// Requests without an entity, such as plain GETs, are not of this type and fail at this
		// cast.
		BasicHttpEntityEnclosingRequest bher = (BasicHttpEntityEnclosingRequest) request;
		HttpEntity entity = bher.getEntity();
		Checksum checksum = new CRC32();
		CheckedInputStream cin = new CheckedInputStream(entity.getContent(), checksum);
		Reader reader = new InputStreamReader(cin, "utf-8");
		Object obj = gson.fromJson(reader, cls);
		logger.info("received " + cls.getSimpleName() + ":\n" + gson.toJson(obj));
		String clientNo = request.getFirstHeader("X-EH2-ClientNo").getValue();
		String clientAuth = request.getFirstHeader("X-EH2-ClientAuth").getValue();

		// An empty or missing client table rejects every request before any per-client lookup.
		if (configManager.getDeviceConfiguration().pos.posMasterClientAuths == null ||
				configManager.getDeviceConfiguration().pos.posMasterClientAuths.isEmpty()) {
			throw new IOException("no clients at all registered for master");
		}

		// the client sends the CRC32 of the request body followed by its registered password
		String password = configManager.getDeviceConfiguration().pos.posMasterClientAuths.get(clientNo);
		if (password == null || password.isEmpty()) {
			throw new IOException("client " + clientNo + " not authorized for master");
		}
		byte[] b = password.getBytes("utf-8");
		checksum.update(b, 0, b.length);

		// The checksum has already consumed the body, so the password must be appended after
		// parsing and not before.
		if (checksum.getValue() != Long.valueOf(clientAuth)) {
			throw new IOException("client " + clientNo + " authorization failed for master");
		}
		return obj;
	}

	/**
	 * Copies the master's stored state for the paid bill into the response: header, every line,
	 * footer, TSE signatures and pay-terminal receipts.
	 */
	private void fillPaymentResponse(ClientPaymentRequestFacade cli, MasterPaymentResponseFacade resp) {
		final TransactionHeader localHeader = transactionHeaderDao.findById(cli.billId);
		final TransactionFooter localFooter = transactionFooterDao.findById(cli.billId);
		resp.bookedHeader = TransactionHeaderTransferFacade.of(localHeader);
		resp.bookedLines = new ArrayList<>();
		List<TransactionLine> allLines = transactionLineDao.findTransactionLinesByTxId(localHeader.id);
		for (TransactionLine tl : allLines) {
			TransactionLineTransferFacade tl2 = TransactionLineTransferFacade.of(tl);
			resp.bookedLines.add(tl2);
		}
		resp.bookedFooter = TransactionFooterTransferFacade.of(localFooter);
		// The start signature is looked up by header id. The end signature is looked up by tx id,
		// and only when a start signature exists; both use the TSE's time format.
		TseSignature signature = tseSignatureDao.findTseSignatureByHeaderId(localHeader.id);
		if (signature != null) {
			String fmt = tseService.getTimeFormat();
			resp.bookedStartSignature = TseSignatureTransferFacade.of(signature, fmt);
			signature = tseSignatureDao.findTseSignatureByTxId(localHeader.id);
			if (signature != null) {
				resp.bookedEndSignature = TseSignatureTransferFacade.of(signature, fmt);
			}
		}
		resp.payterminalReceipts = payterminalReceiptsDao.findPayterminalReceiptsByTxId(localHeader.id);
	}

	/**
	 * Puts the master's open bills and slot table into every sync response. When the client names
	 * a slot that holds a bill, it also adds that bill's header, lines, called-course times and
	 * kitchen print time.
	 */
	private void fillSyncResponse(MasterSyncResponseFacade resp, Integer clientSlot) {
		resp.appVersion = "2024-10-15-1359-PROD";
		resp.openBills = engine.getOpenBills();
		resp.billSlots = engine.getBillSlots();

		// Both null and -1 mean that no slot is requested, so only the bill and slot overview is
		// sent.
		if (clientSlot != null && clientSlot != -1) {
			Long billId = resp.billSlots.get(clientSlot).getBillId();
			if (billId != null) {
				final TransactionHeader localHeader = transactionHeaderDao.findById(billId);
				resp.bookedHeader = TransactionHeaderTransferFacade.of(localHeader);
				resp.bookedLines = new ArrayList<>();
				List<TransactionLine> allLines = transactionLineDao.findTransactionLinesByTxId(localHeader.id);
				for (TransactionLine tl : allLines) {
					TransactionLineTransferFacade tl2 = TransactionLineTransferFacade.of(tl);
					resp.bookedLines.add(tl2);
				}
				resp.courseCalledTimestamps = new HashMap<>();
				// Maps each called course to its call time. If a course was called more than once,
				// the record read last wins.
				for (CourseCalled o : courseCalledDao.findCourseCalledByTxId(billId)) {
					resp.courseCalledTimestamps.put(o.course, o.callTime);
				}
				resp.kitchenPrintTimestamp = engine.asPosEngineMaster().getKitchenPrintTime(billId);
			}
		}
	}

	/**
	 * Synchronized so that two callers cannot both see running as false and start two workers on
	 * the same port. The flag is set before the thread starts, so a second call returns at once.
	 */
	public synchronized void startWorker() {
		if (!running) {
			running = true;
            worker = new ConnectionWorker();
            worker.start();
		}
	}
}
