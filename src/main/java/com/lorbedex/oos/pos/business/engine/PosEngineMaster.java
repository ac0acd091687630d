/*
 * Drives the POS engine's persistence. Bills, loyalty bookings and online-account charges are
 * stored as a header, lines and a footer through the DAOs, and line and footer writes go through
 * transactionalExecutor. The settling methods share one path: load the transaction data, append
 * discount and tip lines, apply taxes, fill the footer, save only the new lines and the footer,
 * release the bill slot, drop paymentState and fire BillSettledEvent. Voids write void lines under
 * a new header whose footer references the original. The inherited shared state (saleState,
 * paymentState, loyaltyState, the bill slots and the attributes cache) is accessed by synchronized
 * public operations. initialize sets engineConfiguration and the bill slots, so it has to run
 * before them.
 */
package com.lorbedex.oos.pos.business.engine;

import com.lorbedex.oos.common.types.LocalDate;
import com.lorbedex.oos.pos.business.config.ConfigManager;
import com.lorbedex.oos.pos.business.fiscal.TseService;
import com.lorbedex.oos.pos.business.tax.TaxCalculator;
import com.lorbedex.oos.pos.entity.BillSlot;
import com.lorbedex.oos.pos.entity.CourseCalled;
import com.lorbedex.oos.pos.entity.Discount;
import com.lorbedex.oos.pos.entity.DiscountType;
import com.lorbedex.oos.pos.entity.OpenBillOverview;
import com.lorbedex.oos.pos.entity.PLU;
import com.lorbedex.oos.pos.entity.PaymentType;
import com.lorbedex.oos.pos.entity.PosControlData;
import com.lorbedex.oos.pos.entity.PosState;
import com.lorbedex.oos.pos.entity.Product;
import com.lorbedex.oos.pos.entity.ProductType;
import com.lorbedex.oos.pos.entity.SalesType;
import com.lorbedex.oos.pos.entity.TransactionData;
import com.lorbedex.oos.pos.entity.TransactionFooter;
import com.lorbedex.oos.pos.entity.TransactionHeader;
import com.lorbedex.oos.pos.entity.TransactionKitchenPrinted;
import com.lorbedex.oos.pos.entity.TransactionLine;
import com.lorbedex.oos.pos.entity.TransactionType;
import com.lorbedex.oos.pos.entity.TseSignature;
import com.lorbedex.oos.pos.entity.VoidType;
import com.lorbedex.oos.pos.entity.config.Cashier;
import com.lorbedex.oos.pos.entity.config.DeviceConfiguration;
import com.lorbedex.oos.pos.entity.config.PayterminalReceipts;
import com.lorbedex.oos.pos.entity.config.PosMode;
import com.lorbedex.oos.pos.persist.common.CourseCalledDao;
import com.lorbedex.oos.pos.persist.common.DataAccessException;
import com.lorbedex.oos.pos.persist.common.PayterminalReceiptsDao;
import com.lorbedex.oos.pos.persist.common.PosControlDataDao;
import com.lorbedex.oos.pos.persist.common.TransactionFooterDao;
import com.lorbedex.oos.pos.persist.common.TransactionHeaderDao;
import com.lorbedex.oos.pos.persist.common.TransactionKitchenPrintedDao;
import com.lorbedex.oos.pos.persist.common.TransactionLineDao;
import com.lorbedex.oos.pos.persist.common.TransactionalExecutor;
import com.lorbedex.oos.pos.persist.common.TseSignatureDao;

import dagger.Lazy;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import javax.inject.Inject;

import org.joda.money.BigMoney;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PosEngineMaster extends AbstractPosEngine{

	private static final Logger logger = LoggerFactory.getLogger(PosEngineMaster.class);
	/**
	 * These DAO fields are set either by the constructor or by field injection through the inject
	 * adapter; both paths fill the same fields.
	 */
	@Inject
	TransactionalExecutor transactionalExecutor;
	@Inject
	TransactionHeaderDao transactionHeaderDao;
	@Inject
	TransactionLineDao transactionLineDao;
	@Inject
	TransactionFooterDao transactionFooterDao;
	@Inject
	TransactionKitchenPrintedDao transactionKitchenPrintedDao;
	@Inject
	PayterminalReceiptsDao payterminalReceiptsDao;
	@Inject
	TseSignatureDao tseSignatureDao;
	@Inject
	CourseCalledDao courseCalledDao;

	/**
	 * Stores the collaborators into the inherited fields and this class's DAOs.
	 * engineConfiguration is not assigned here; initialize does that.
	 */
	public PosEngineMaster(PosEngineListener listener, ConfigManager configManager, TaxCalculator taxCalculator, PosControlDataDao controlDataDao, Lazy printService, TseService tseService, TransactionalExecutor transactionalExecutor, TransactionHeaderDao transactionHeaderDao, TransactionLineDao transactionLineDao, TransactionFooterDao transactionFooterDao, TransactionKitchenPrintedDao transactionKitchenPrintedDao, PayterminalReceiptsDao payterminalReceiptsDao, TseSignatureDao tseSignatureDao, CourseCalledDao courseCalledDao) {

		super();
		this.listener = listener;
		this.configManager = configManager;
		this.taxCalculator = taxCalculator;
		this.controlDataDao = controlDataDao;
		this.printService = printService;
		this.tseService = tseService;
		this.transactionalExecutor = transactionalExecutor;
		this.transactionHeaderDao = transactionHeaderDao;
		this.transactionLineDao = transactionLineDao;
		this.transactionFooterDao = transactionFooterDao;
		this.transactionKitchenPrintedDao = transactionKitchenPrintedDao;
		this.payterminalReceiptsDao = payterminalReceiptsDao;
		this.tseSignatureDao = tseSignatureDao;
		this.courseCalledDao = courseCalledDao;
	}

	/**
	 * Returns true only when the line has children, its PLU code resolves to a PLU, and some
	 * child's productId equals that PLU's product id. Example: a PLU line for product 7 with
	 * children of products 7 and 9 gives true; with children 8 and 9 it gives false. A null line,
	 * an unknown PLU or a line without children gives false. getKitchenTicket uses this to decide
	 * whether children print as modifiers of the PLU line or as separate combo parts.
	 */
	private boolean hasChildOfPluProduct(TransactionLine txLine){
		if(txLine!=null){
			if(txLine.hasChildren()){
				String pluCode = txLine.pluNumber;
				if(pluCode!=null){
					PLU plu = configManager.findPluByCode(pluCode);
					for (TransactionLine child : txLine.children) {
						if(plu!=null && child.productId!=null && child.productId.equals(plu.product.id)){
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	@Override
	protected void clearBillLines(final long txId) {
		TransactionHeader header = loadTransactionHeader(txId);
		// This first list is used only for the footer's line count; the loop below reads its own
		// list with the same query.
		final List<TransactionLine> lines = transactionLineDao.findTransactionLinesByTxId(header.id);
		final TransactionFooter footer = new TransactionFooter();
		footer.id = header.id;
		final List<TransactionLine> voidLines = new ArrayList<>(lines.size());

		List<TransactionLine> txLines = transactionLineDao.findTransactionLinesByTxId(txId);
		for(TransactionLine line : txLines) {
			// Combo parts are voided through their parent's children loop, and lines already
			// voided or that are void lines get no new entry. Example: line A with one combo
			// child, plus line B, gives void A, void child and void B.
			if(line.isForComboPart() || line.referencedByVoidLine() || line.voidType != null) {
				continue;
			}
			TransactionLine voidLine = createVoidLine(line, VoidType.TOTAL);

			voidLines.add(voidLine);
			for(TransactionLine child : line.children) {
				voidLines.add(createVoidChildLine(child, VoidType.TOTAL, voidLine));
			}
		}

		// noLines counts the stored rows plus the new void rows, e.g. 3 stored and 3 void lines
		// give 6. The executor call checks this number against the database after saving.
		final List<TransactionLine> allLines = new ArrayList<>(lines);
		allLines.addAll(voidLines);
		footer.noLines = allLines.size();
		footer.endTime = new Date();
		Cashier effCashier = getEffectiveCashier();
		footer.paymentCashierName = effCashier != null ? effCashier.name : null;
		footer.paymentCashierEmpNo = effCashier != null ? effCashier.empNo : null;
		footer.voidType = VoidType.TOTAL;
		footer.slotId = getCurrentSlotIndex();

		this.taxCalculator.resetFooter(footer);

		transactionalExecutor.execute(new Callable<Void>() {
			@Override
			public Void call() {
				for(TransactionLine voidLine : voidLines) {
					// this updates the lineNo which is important for consistency
					voidLine.lineNo = transactionLineDao.countTransactionLines(voidLine.tx.id);
					transactionLineDao.saveTransactionLine(voidLine);
				}
				int lines = transactionLineDao.findTransactionLinesByTxId(header.id).size();
				// A count that differs from the calculated one throws before the footer is saved,
				// so this call writes no footer.
				if(lines != footer.noLines) {
					throw new IllegalStateException("TxFooter.noLines mismatch during Void, calculated "+footer.noLines
							+" but found in DB "+lines);
				}
				transactionFooterDao.saveTransactionFooter(footer);
				return null;
			}
		});
	}

	@Override
	public Date getTransactionDate(long txId, int course) {
		CourseCalled courseCalled = courseCalledDao.findCourseCalled(txId, course);
		return courseCalled != null ? courseCalled.callTime : null;
	}

	@Override
	protected TransactionHeader loadTransactionHeader(long txId) {
		TransactionHeader aTx = transactionHeaderDao.findById(txId);
		if(aTx==null){
			throw new DataAccessException("The pos transaction with the given id does not exist.");
		}

		return aTx;
	}

	@Override
	public synchronized void postVoidLoyalty(long txId, String voidReason) throws VoidFailedException {
		List<TransactionFooter> footersByTxId = transactionFooterDao.findTransactionFootersByTxId(txId);
		{
			// These are footers that refer to txId, as toBill's referringTransactionFooters shows,
			// so any entry means a void already exists.
			if(footersByTxId.size()>0) {
				throw new VoidFailedException(VoidFailedException.Reason.ALREADY_VOIDED);
			}
		}

		TransactionHeader header = transactionHeaderDao.findById(txId);
		if(!header.isForLoyalty()) {
			throw new VoidFailedException(VoidFailedException.Reason.NO_LOYALTY);
		}

		final List<TransactionLine> lines = transactionLineDao.findTransactionLinesByTxId(txId);
		TransactionFooter footer = transactionFooterDao.findById(txId);
		if(footer==null) {
			throw new VoidFailedException(VoidFailedException.Reason.PENDING_TX);
		}

		if(footer.voidType != null) {
			throw new VoidFailedException(VoidFailedException.Reason.ALREADY_VOIDED);
		}

		final TransactionHeader voidHeader = createTransactionHeader();
		voidHeader.type = TransactionType.LOYALTY;
		final List<TransactionLine> voidLines = new ArrayList<>(lines.size());
		final TransactionFooter voidFooter = new TransactionFooter();
		LoyaltyState loyaltyState = new LoyaltyState();
		// Each original line must match the layout addDiscount writes. The discount line restores
		// the Discount into loyaltyState, and the LOYALTY_AMOUNT line supplies its gross price as
		// credit. Any other line aborts before anything is saved.
		for(TransactionLine line : lines) {
			TransactionLine voidLine = createVoidLine(line, VoidType.POST_BILLING);
			voidLine.tx = voidHeader;
			voidLines.add(voidLine);

			String discountName = voidLine.discountName;
			if(discountName != null) {
				loyaltyState.setDiscount(configManager.findDiscount(discountName));
			} else if("LOYALTY_AMOUNT".equals(voidLine.productName)) {
				loyaltyState.setCredit(voidLine.getPriceGross());
			} else {
				throw new IllegalStateException("Unidentifyable transaction line in loyalty booking: "+voidLine.toString());
			}
		}
		voidFooter.noLines = voidLines.size();
		voidFooter.endTime = new Date();
		voidFooter.voidType = VoidType.POST_BILLING;
		voidFooter.voidReason = voidReason;
		voidFooter.referencedTx = header;

		// Only gross and net are negated, e.g. a 25.00 booking gives a void footer of -25.00; no
		// tax split is set here.
		voidFooter.setAmountGross(footer.getAmountGross().negated());
		voidFooter.setAmountNet(footer.getAmountNet().negated());

		// Carries the card number that addDiscount stored as paymentInfo. It becomes the
		// loyalty code in the event below.
		voidFooter.paymentInfo = footer.paymentInfo;

		// Header, void lines and footer are written in one executor call. voidFooter.id is set
		// inside because the header id exists only after the header is saved.
		transactionalExecutor.execute(new Callable<Void>() {
			@Override
			public Void call() {
				transactionHeaderDao.saveTransactionHeader(voidHeader);

				for(TransactionLine voidLine : voidLines) {
					// this updates the lineNo which is important for consistency
					voidLine.lineNo = transactionLineDao.countTransactionLines(voidLine.tx.id);
					transactionLineDao.saveTransactionLine(voidLine);
				}
				int lines = transactionLineDao.findTransactionLinesByTxId(voidHeader.id).size();
				if(lines != voidFooter.noLines) {
					throw new IllegalStateException("TxFooter.noLines mismatch during Void, calculated "+voidFooter.noLines
							+" but found in DB "+lines);
				}
				voidFooter.id = voidHeader.id;
				transactionFooterDao.saveTransactionFooter(voidFooter);
				return null;
			}
		});
		logger.info("Voided loyalty booking with transaction id "+header.id+" post booking");

		// The event is built after the commit, so customerId is the id of the new void
		// transaction.
		loyaltyState.setCode(voidFooter.paymentInfo);
		loyaltyState.setCustomerId(voidHeader.id);
		loyaltyState.setValidDate(voidHeader.startTime);
		fireEvent(new PosEvent.LoyaltyVoidedEvent(nextSequenceNumber(), loyaltyState));

		// attributes caches the average bill value per cashier. Clearing it forces
		// getBillTotal to recompute.
		attributes.clear();
	}

	@Override
	public synchronized void voidBill(final long txId, String voidReason, PaymentType refundPaymentType, String refundPaymentInfo, BigMoney refundGivenMoney, BigMoney refundReturnMoney, final boolean useAsCashierSign, boolean createNew, String customerContent, String sellerContent) throws VoidFailedException{
		List<TransactionFooter> footersByTxId = transactionFooterDao.findTransactionFootersByTxId(txId);
		if(footersByTxId.size()>0) {
			throw new VoidFailedException(VoidFailedException.Reason.ALREADY_VOIDED);
		}

		TransactionHeader header = transactionHeaderDao.findById(txId);
		if(!header.isForBill()) {
			throw new VoidFailedException(VoidFailedException.Reason.NO_BILL);
		}

		final List<TransactionLine> lines = transactionLineDao.findTransactionLinesByTxId(txId);
		TransactionFooter footer = transactionFooterDao.findById(txId);
		if(footer==null) {
			throw new VoidFailedException(VoidFailedException.Reason.PENDING_TX);
		}

		if(footer.voidType != null) {
			throw new VoidFailedException(VoidFailedException.Reason.ALREADY_VOIDED);
		}
		Bill bill = null;
		// The original bill is loaded before any void is written, so its positions still describe
		// the sale that gets rebooked.
		if(createNew){
			bill = loadBill(header.id);
		}

		final TransactionHeader voidHeader = createTransactionHeader();
		final List<TransactionLine> voidLines = new ArrayList<>(lines.size());
		final TransactionFooter voidFooter = new TransactionFooter();
		for(TransactionLine line : lines) {
			// Uses the same skip rule as clearBillLines, but each void line and void child is
			// moved onto voidHeader.
			if(line.isForComboPart() || line.referencedByVoidLine() || line.voidType != null) {
				continue;
			}
			TransactionLine voidLine = createVoidLine(line, VoidType.POST_BILLING);
			voidLine.tx = voidHeader;
			voidLines.add(voidLine);
			for(TransactionLine child : line.children) {
				TransactionLine voidChild = createVoidChildLine(child, VoidType.POST_BILLING, voidLine);
				voidChild.tx = voidHeader;
				voidLines.add(voidChild);
			}
		}

		// Without an explicit refund type, both the type and the info come from the original
		// payment. With one, the given info is used even when it is null, so type and info never
		// come from different sources.
		final PaymentType finalRefundPaymentType = refundPaymentType == null ? footer.paymentType : refundPaymentType;
		final String finalRefundPaymentInfo = refundPaymentType == null ? footer.paymentInfo : refundPaymentInfo;
		voidFooter.noLines = voidLines.size();
		voidFooter.endTime = new Date();
		voidFooter.voidType = VoidType.POST_BILLING;
		voidFooter.voidReason = voidReason;
		voidFooter.referencedTx = header;

		voidFooter.paymentType = finalRefundPaymentType;
		voidFooter.paymentInfo = finalRefundPaymentInfo;
		// useAsCashierSign keeps the original paying cashier on the void; otherwise the cashier
		// recorded on the new void header is used.
		if(!useAsCashierSign) {
			voidFooter.paymentCashierEmpNo = voidHeader.cashierEmpNo;
			voidFooter.paymentCashierName = voidHeader.cashierName;
		} else {
			voidFooter.paymentCashierEmpNo = footer.paymentCashierEmpNo;
			voidFooter.paymentCashierName = footer.paymentCashierName;
		}
		voidFooter.slotId = footer.slotId;
		voidFooter.setCustomerNumber(footer.getCustomerNumber());
		voidFooter.setCustomerNameAddress(footer.getCustomerNameAddress());

		this.taxCalculator.negateFooter(footer, voidFooter);
		// Explicit given and returned amounts win when both are present. Otherwise a non-cash
		// refund records the whole gross as given with zero change, and a cash refund without
		// amounts keeps what negateFooter set.
		if(refundGivenMoney != null && refundReturnMoney != null) {
			voidFooter.setCashGiven(refundGivenMoney);
			voidFooter.setCashReturn(refundReturnMoney);
		} else if(finalRefundPaymentType != PaymentType.CASH) {
			voidFooter.setCashGiven(voidFooter.getAmountGross());
			voidFooter.setCashReturn(this.engineConfiguration.zero());
		}


		transactionalExecutor.execute(new Callable<Void>() {
			@Override
			public Void call() {
				transactionHeaderDao.saveTransactionHeader(voidHeader);

				for(TransactionLine voidLine : voidLines) {
					// this updates the lineNo which is important for consistency
					voidLine.lineNo = transactionLineDao.countTransactionLines(voidLine.tx.id);
					transactionLineDao.saveTransactionLine(voidLine);
				}
				int lines = transactionLineDao.findTransactionLinesByTxId(voidHeader.id).size();
				if(lines != voidFooter.noLines) {
					throw new IllegalStateException("TxFooter.noLines mismatch during Void, calculated "+voidFooter.noLines
							+" but found in DB "+lines);
				}
				voidFooter.id = voidHeader.id;
				transactionFooterDao.saveTransactionFooter(voidFooter);
				return null;
			}
		});

		// The receipts go in a separate executor call after the void has been written, so a
		// failure here leaves that void in place.
		if(customerContent != null || sellerContent != null) {
			final PayterminalReceipts receipts = new PayterminalReceipts();
			receipts.txId = voidHeader;
			receipts.customerContent = customerContent;
			receipts.sellerContent = sellerContent;
			transactionalExecutor.execute(new Callable<Void>() {
				@Override
				public Void call() {
					payterminalReceiptsDao.savePayterminalReceipts(receipts);
					return null;
				}
			});
		}

		logger.info("Voided bill with transaction id "+header.id+" post payment");

		// The event carries the void transaction reloaded as a Bill, not the original bill.
		fireEvent(new PosEvent.BillVoidedEvent(nextSequenceNumber(), loadBill(voidHeader.id), voidFooter.voidType, null));

		// The whole average cache is cleared because the void footer changes the sums getBillTotal
		// cached.
		attributes.clear();

		this.tseService.wakeWorker();

		// Rebooking failures are only logged. By this point the void is already saved and stays
		// even if no new bill is created.
		if(bill !=null){
			try {
				// check if the slot is already in use
				int slotId = findFreeSlotFrom(bill.slotId);

				BillSlot slot = getBillSlots().get(slotId);
				TransactionHeader headerBookAnew = createTransactionHeader();

				List<TransactionLine> linesBookAnew = new ArrayList<>();
				// The first rebooked line is a comment naming the voided bill's global id, which
				// ties the correction to the original.
				TransactionLine nameLine = createCommentLine("Korrekturbeleg zu / Correction for",
						bill.globalBillId(configManager.getDeviceConfiguration().tenantId), headerBookAnew);
				linesBookAnew.add(nameLine);

				for(Bill.BillPosition sale : bill.positions) {
					TransactionLine line1 ;
					// Positions with a pluId come back as PLU sales keeping amount, fraction
					// input, note and course; positions without one come back as comment lines.
					if(sale.pluId != null) {
						PLU plu = configManager.findPlu(sale.pluId);
						line1 = createPluLine(plu, sale.salesType, headerBookAnew, sale.amount, sale.fractionInput, sale.note, sale.course);
					} else {
						line1 = createCommentLine(sale.name, sale.note, headerBookAnew);
					}
					linesBookAnew.add(line1);
					logger.debug("voidPaidBill() bookanew new sale "+sale+" created in target TX");

					if(sale.subPositions.size() > 0) {
						List<TransactionLine> children = new ArrayList<TransactionLine>();
						for(Bill.BillPosition child : sale.subPositions) {
							Product product = configManager.findProduct(child.productId);
							// the child's amount already covers the whole sale quantity
							int qty = child.amount;
							TransactionLine line11 = createChildLine(headerBookAnew, line1, product, qty, child.unitPrice);
							children.add(line11);
						}
						// adjust tax rates and prices of the child nodes
						this.taxCalculator.splitPartPrices(line1, children);
						linesBookAnew.addAll(children);
					}
				}

				// check if the bookanew transaction should be created new or appended to provided tx
				writeTransactionLines(headerBookAnew.id == null, headerBookAnew, linesBookAnew);

				// The new bill takes the slot only if the slot still has no bill; then the slot
				// gets the original cashier, who is marked logged on.
				if(slot.getBillId() == null) {
					slot.assign(headerBookAnew.id);
					slot.setCashierEmpNo(bill.cashierEmpNo);
					setCashierLoggedOn(true);
				}

				// Requests the kitchen ticket for all courses of the new transaction, which also
				// stamps its print time; the returned list is not used here.
				getKitchenTicket(headerBookAnew.id, null);

				forceCloseBill();
				clearUnassignedCashiers();
			} catch (IllegalPosOperationException e) {
				logger.error("failed bookanew", e);
			}
		}
	}

	@Override
	public synchronized BigMoney getBillTotal() {
		if(engineConfiguration!=null && active) {
			PosControlData posControlData = controlDataDao.getPosControlData();
			BigMoney average = attributes.get(posControlData.cashierEmpNo);
			if(average != null) {
				return average;
			}
			try {
				BigMoney sum = engineConfiguration.zero();
				long closedCount = 0;
				List<? extends TransactionHeader> closedBills = transactionHeaderDao.findTransactionHeadersByFilter(posControlData.shiftId, posControlData.cashierEmpNo);
				for(TransactionHeader header : closedBills) {
					TransactionFooter footer = transactionFooterDao.findById(header.id);
					sum = sum.plus(footer.getAmountGross());

					TransactionData txData = new TransactionData(header, transactionLineDao.findTransactionLinesByTxId(header.id), footer);
					Collection<TransactionLine> voidableTransactionLines = txData.getVoidableTransactionLines();
					boolean countable = false;
					for(TransactionLine line : voidableTransactionLines) {
						Product product = null;
						if(line.isForPLU()) {
							PLU plu = configManager.findPluByCode(line.pluNumber);
							if(plu != null) {
								product = plu.product;
							}
						} else if(line.isForComboPart()) {
							product = configManager.findProduct(line.productId);
						}

						// A line whose product is unresolved or is not a DEPOSIT makes the bill
						// countable. Lines that are neither PLU lines nor combo parts keep a null
						// product and so count too.
						if(product == null || !ProductType.DEPOSIT.equals(product.type)) {
							countable = true;
						} else {
							BigMoney priceGross = line.getPriceGross();
							BigMoney linePrice = priceGross.multipliedBy(line.quantity);
							sum = sum.minus(linePrice);
						}
					}
					if(countable) {
						closedCount++;
					}
				}
				if(closedCount > 0) {
					// Division uses the tax calculator's rounding mode. With no countable bill,
					// the undivided sum is cached and returned.
					sum = sum.dividedBy(closedCount, this.taxCalculator.getRoundingMode());
				}
				this.attributes.put(posControlData.cashierEmpNo, sum);
				return sum;
			} catch(Exception e) {
				logger.warn("Cannot calculate average!", e);
				return null;
			}
		}
		return null;
	}

	@Override
	public synchronized Bill loadBill(final long txId) {
		// A header not found by findById becomes a null bill through toBill.
		return toBill(transactionHeaderDao.findById(txId));
	}

	@Override
	public synchronized Bill toBill(TransactionHeader txHeader) {

		Bill bill = null;
		if(txHeader!=null && txHeader.isForBill()){
			final long txId = txHeader.id;

			List<TransactionLine> lines = transactionLineDao.findTransactionLinesByTxId(txId);
			logger.info("getBill(txHeader="+txId+"): lines="+lines.size());
			// Negative ids skip the footer lookup and get the empty footer below.
			TransactionFooter footer = txId>=0 ? transactionFooterDao.findById(txId) : null;
			if(footer==null){
				// fill with zeros to avoid NPE later..
				footer = new TransactionFooter();
			}

			Date kpTime = getKitchenPrintTime(txId);

			PayterminalReceipts receipts = getPayterminalReceipts(txHeader.id);

			TseSignature tseSignature = findTseSignatureForTx(txHeader.id);
			TseSignature cancelSignature = findTseSignature(txHeader.id);
			TransactionData txData = new TransactionData(txHeader, lines, footer, kpTime,
					receipts != null ? receipts.customerContent : null,
					receipts != null ? receipts.sellerContent : null,
					tseSignature, cancelSignature, tseService.getTimeFormat());
			// Footers pointing at this transaction, such as a void footer, are attached so the
			// generated bill can reflect them.
			txData.referringTransactionFooters = this.transactionFooterDao.findTransactionFootersByTxId(txId);

			// in case of open and unprinted tx..
			if(footer.id==null){
				// add discounts and tips
				if(this.paymentState != null) {
					txData.addTransactionLines(createLinesForDiscounts(txData));
					TransactionLine tipLine = createTipLine(txData);
					if(tipLine!=null){
						txData.addTransactionLines(Collections.singletonList(tipLine));
					}
					// and build active tax lines...
					this.taxCalculator.applyTaxes(txData);
				} else {
					// without paymentState no discounts are added, only the gross amount is filled
					footer.setAmountGross(taxCalculator.sumNetPrices(lines));
				}
			}
			bill = new BillGenerator(configManager, taxCalculator.getRoundingMode()).generate(txData);
		}
		return bill;
	}

	@Override
	public synchronized Bill addBillPayment(Bill toBill, BigMoney paidMoney, BigMoney returnedMoney, PaymentType paymentType, String paymentInfo, String cashierEmpNo) throws IllegalPosOperationException {
		Bill bill = toBill;
		if(bill != null){
			if(bill.paymentType != null){
				// bill has been already paid
				logger.info("payWithOnlinesBackground ignoring closed toBill="+bill);
				bill = null;
			}
		}
		if(bill != null && bill.hasBeenVoided) {
			// bill has been voided
			logger.info("payWithOnlinesBackground ignoring voided toBill="+bill);
			bill = null;
		}

		logger.info("payWithOnlinesBackground bill#"+bill);
		if(bill == null) {
			throw new IllegalPosOperationException("background payment: bill already paid or voided");
		}
		PosControlData posControlData = controlDataDao.getPosControlData();
		// A background payment requires the POS to be OPEN and one of the table-service modes.
		if(PosState.OPEN != posControlData.posState) {
			throw new IllegalPosOperationException("background sale attempted in POS state="+posControlData.posState);
		}

		if(!isPosModeOneOf(PosMode.SingleCashierBistro, PosMode.MultiCashierBistro, PosMode.SingleCashierRestaurant, PosMode.MultiCashierRestaurant, PosMode.RestaurantMaster)){
			throw new IllegalPosOperationException("background sale currently only supported in table service modes");
		}

		// A bill that is currently in the foreground sale is refused, since the swap below would
		// replace its saleState.
		if(bill == null || saleState == null || saleState.getBillId()==null || saleState.getBillId().longValue()!=bill.id){
			// not in sale to close bill
		}else{
			throw new IllegalPosOperationException("background sale attempted concurrently to Bill#"+bill.id+" which is currently in sale or payment");
		}

		// else we are closing an open bill

		{ // state capture and replacement
			// These captured values are restored in finally whether or not the nested payment
			// throws.
			boolean capturedActive = active;
			SaleState capturedSaleState = saleState;
			PaymentState capturedPaymentState = paymentState;
			LoyaltyState capturedLoyaltyState = loyaltyState;
			String capturedPosControlDataCashierEmpNo = posControlData.cashierEmpNo;
			PosEngineListener capturedListener = listener;

			Integer slotId = findSlotIndexOfBill(bill.id);

			try {
				active = true;
				saleState = new SaleState(getBillSlots().get(slotId));
				paymentState = new PaymentState(engineConfiguration.zero(), engineConfiguration.maximumAmountForMoneyReceived);
				loyaltyState = null;

				// The nested payment runs with listener set to null. BackgroundBillChangedEvent is
				// fired only after the real listener is restored.
				listener = null;
				// The given cashier is persisted in the control data and set on the slot. After
				// restore the control data gets its old cashier back, but the slot keeps the given
				// one.
				posControlData.cashierEmpNo = cashierEmpNo;
				saleState.getBillSlot().setCashierEmpNo(posControlData.cashierEmpNo);
				this.controlDataDao.updatePosControlData(posControlData);
				if(paymentType == PaymentType.ONLINE) {
					addTipPayment(paidMoney, returnedMoney, paymentInfo);
				} else if(paymentType == PaymentType.CC || paymentType == PaymentType.DC) {
					addCardPayment(paymentType, paymentInfo, null, null);
				}

			} finally {
				// restore the captured states
				saleState = capturedSaleState;
				paymentState = capturedPaymentState;
				loyaltyState = capturedLoyaltyState;
				posControlData.cashierEmpNo = capturedPosControlDataCashierEmpNo;
				this.controlDataDao.updatePosControlData(posControlData);
				listener = capturedListener;
				active = capturedActive;
			}
		}

		fireEvent(new PosEvent.BackgroundBillChangedEvent(nextSequenceNumber(), bill));

		return bill;
	}

	@Override
	public synchronized void setPaymentType(PaymentType paymentType) throws IllegalPosOperationException {
		// this is to pay simply with debit or credit or payterminal card without specifying paymentInfo.
		//     or with sumup
		addCardPayment(paymentType, null, null, null);
	}

	@Override
	public synchronized void addCardPayment(PaymentType paymentType, String paymentInfo, String customerContent, String sellerContent) throws IllegalPosOperationException {
		checkActive();
		checkPayable();
		if(!(isManualCardPayment()) && paymentInfo == null && !isSumUpCardPayment() && !isRestaurantMaster()) {
			throw new IllegalPosOperationException("Neither Card nor Sumup payment is not available and no paymentInfo given!");
		}
		if(paymentType != PaymentType.CC && paymentType != PaymentType.DC && paymentType != PaymentType.SUMUP && paymentType != PaymentType.PAYTERMINAL) {
			throw new IllegalPosOperationException("Payment with card only possible for credit card and debit card or Sumup or payterminal");
		}

		final long txId = saleState.getBillId();
		// The slot index is taken before releaseSettledBillSlot frees the slot, so the event
		// reports where the bill was.
		Integer slotIndex = findSlotIndexOfBill(txId);
		logger.info("About to pay with card bill with transaction id "+txId);

		final TransactionData txData = loadTransactionData(txId);

		// Discount and tip lines exist only in memory until saveLinesAndFooter. Adding them to
		// txData first makes noLines and applyTaxes include them, e.g. 4 stored lines plus one
		// discount and one tip give noLines 6.
		List<TransactionLine> discountLines = createLinesForDiscounts(txData);

		TransactionLine tipLine = createTipLine(txData);
		if(tipLine!=null){
			discountLines.add(tipLine);
		}
		txData.addTransactionLines(discountLines);

		TransactionFooter txFooter = txData.txFooter;
		txFooter.noLines = txData.getTransactionLines().size();
		txFooter.endTime = new Date();
		Cashier cashier = getEffectiveCashier();
		txFooter.paymentCashierName = cashier != null ? cashier.name : null;
		txFooter.paymentCashierEmpNo = cashier != null ? cashier.empNo : null;

		txFooter.paymentType = paymentType;
		txFooter.paymentInfo = paymentInfo;
		txFooter.slotId = getCurrentSlotIndex();

		taxCalculator.applyTaxes(txData);

		// applying due amount as cashAmount
		txFooter.setCashGiven(txFooter.getAmountGross());
		txFooter.setCashReturn(engineConfiguration.zero());

		// saving customer nr and text from payment state
		txFooter.setCustomerNumber(paymentState.getReceiptNumber());
		txFooter.setCustomerNameAddress(paymentState.getNote());

		// Only the new discount and tip lines are saved, because the original lines are already
		// stored.
		saveLinesAndFooter(discountLines, txFooter);

		if (customerContent!=null || sellerContent!=null) {
			final PayterminalReceipts receipts=new PayterminalReceipts();
			receipts.txId = txData.txHeader;
			receipts.customerContent = customerContent;
			receipts.sellerContent = sellerContent;
			transactionalExecutor.execute(new Callable<Void>() {
				@Override
				public Void call() {
					payterminalReceiptsDao.savePayterminalReceipts(receipts);
					return null;
				}
			});
		}
		// After the save the bill has a footer, so the reloaded bill in the event is no longer
		// treated as open by toBill.
		paymentState = null;
		releaseSettledBillSlot(txData.id);
		logger.info("Paid with card bill with transaction id "+txData.id);
		fireEvent(new PosEvent.BillSettledEvent(nextSequenceNumber(), loadBill(txData.id), slotIndex));
		// Only the cached average of the bill's cashier is dropped.
		attributes.remove(txData.txHeader.cashierEmpNo);
	}

	@Override
	public synchronized void finishPayment() throws IllegalPosOperationException, PaymentFailedException {
		checkActive();
		checkPayable();

		if(paymentState.getAmount()==null) {
			throw new IllegalArgumentException("Received money cannot be null");
		}

		final long txId = saleState.getBillId();
		Integer slotIndex = findSlotIndexOfBill(txId);
		logger.info("About to pay with cash bill with transaction id "+txId);

		final TransactionData txData = loadTransactionData(txId);

		TransactionFooter txFooter = txData.txFooter;

		List<TransactionLine> discountLines = createLinesForDiscounts(txData);

		TransactionLine tipLine = createTipLine(txData);
		if(tipLine!=null){
			discountLines.add(tipLine);
		}
		txData.addTransactionLines(discountLines);

		txFooter.noLines = txData.getTransactionLines().size();
		txFooter.endTime = new Date();
		Cashier cashier = getEffectiveCashier();
		txFooter.paymentCashierName = cashier != null ? cashier.name : null;
		txFooter.paymentCashierEmpNo = cashier != null ? cashier.empNo : null;

		taxCalculator.applyTaxes(txData);

		// The check uses the unrounded gross, while change is computed from the gross scaled to
		// numberOfDecimalPlaces. Example with 2 places and a half-up mode: gross 12.345 becomes
		// 12.35, so 20.00 given returns 7.65.
		if(paymentState.getAmount().isLessThan(txFooter.getAmountGross())) {
			throw new PaymentFailedException("Not enough money given to complete payment");
		}

		txFooter.paymentType = PaymentType.CASH;
		txFooter.slotId = getCurrentSlotIndex();
		txFooter.setCashGiven(paymentState.getAmount());

		BigMoney gross = txFooter.getAmountGross();
		gross = gross.withScale(this.engineConfiguration.numberOfDecimalPlaces, this.taxCalculator.getRoundingMode());
		txFooter.setCashReturn(paymentState.getAmount().minus(gross));

		txFooter.setCustomerNumber(paymentState.getReceiptNumber());
		txFooter.setCustomerNameAddress(paymentState.getNote());

		saveLinesAndFooter(discountLines, txFooter);
		paymentState = null;

		releaseSettledBillSlot(txData.id);
		logger.info("Paid with cash bill with transaction id "+txData.id);
		fireEvent(new PosEvent.BillSettledEvent(nextSequenceNumber(), loadBill(txData.id), slotIndex));
		attributes.remove(txData.txHeader.cashierEmpNo);
	}

	@Override
	public synchronized void setReceiptCode(String note) throws IllegalPosOperationException {
		checkActive();
		checkPayable();

		final long txId = getActiveBillId();
		final TransactionData txData = loadTransactionData(txId);

		Integer slotIndex = findSlotIndexOfBill(txData.id);
		logger.info("About to pay transaction id "+txData.id+" with invoice");

		List<TransactionLine> discountLines = createLinesForDiscounts(txData);
		TransactionLine tipLine = createTipLine(txData);
		if(tipLine!=null){
			discountLines.add(tipLine);
		}

		txData.addTransactionLines(discountLines);

		TransactionFooter txFooter = txData.txFooter;
		txFooter.noLines = txData.getTransactionLines().size();
		txFooter.endTime = new Date();

		Cashier cashier = getEffectiveCashier();
		txFooter.paymentCashierName = cashier != null ? cashier.name : null;
		txFooter.paymentCashierEmpNo = cashier != null ? cashier.empNo : null;
		txFooter.paymentType = PaymentType.INVOICE;
		txFooter.paymentInfo = note;
		txFooter.slotId = getCurrentSlotIndex();

		taxCalculator.applyTaxes(txData);

		// applying due amount as cashAmount
		txFooter.setCashGiven(txFooter.getAmountGross());
		txFooter.setCashReturn(engineConfiguration.zero());

		// saving customer nr and text from payment state
		txFooter.setCustomerNumber(paymentState.getReceiptNumber());
		txFooter.setCustomerNameAddress(paymentState.getNote());

		saveLinesAndFooter(discountLines, txFooter);
		paymentState = null;
		releaseSettledBillSlot(txData.id);
		logger.info("Paid online with transaction id "+txData.id);
		fireEvent(new PosEvent.BillSettledEvent(nextSequenceNumber(), loadBill(txData.id), slotIndex));
		attributes.remove(txData.txHeader.cashierEmpNo);
	}

	@Override
	public synchronized void addTipPayment(BigMoney paidMoney, BigMoney returnedMoney, String note) throws IllegalPosOperationException {
		checkActive();
		checkPayable();

		paymentState.setReceived(paidMoney.getAmount());

		final long txId = saleState.getBillId();

		Integer slotIndex = findSlotIndexOfBill(txId);

		logger.info("About to pay transaction id "+txId+" with payment account");

		final TransactionData txData = loadTransactionData(txId);

		List<TransactionLine> discountLines = createLinesForDiscounts(txData);
		TransactionLine tipLine = createTipLine(txData);
		if(tipLine!=null){
			discountLines.add(tipLine);
		}

		txData.addTransactionLines(discountLines);

		TransactionFooter txFooter = txData.txFooter;
		txFooter.noLines = txData.getTransactionLines().size();
		txFooter.endTime = new Date();

		Cashier cashier = getEffectiveCashier();
		txFooter.paymentCashierName = cashier != null ? cashier.name : null;
		txFooter.paymentCashierEmpNo = cashier != null ? cashier.empNo : null;
		txFooter.paymentType = PaymentType.ONLINE;
		txFooter.paymentInfo = note;
		txFooter.slotId = getCurrentSlotIndex();

		taxCalculator.applyTaxes(txData);

		txFooter.setCashGiven(paidMoney);
		txFooter.setCashReturn(returnedMoney);

		// saving customer nr and text from payment state
		txFooter.setCustomerNumber(paymentState.getReceiptNumber());
		txFooter.setCustomerNameAddress(paymentState.getNote());

		saveLinesAndFooter(discountLines, txFooter);
		paymentState = null;
		releaseSettledBillSlot(txData.id);
		logger.info("Paid online with transaction id "+txData.id);
		fireEvent(new PosEvent.BillSettledEvent(nextSequenceNumber(), loadBill(txData.id), slotIndex));
		attributes.remove(txData.txHeader.cashierEmpNo);
	}

	@Override
	protected TransactionFooter loadTransactionFooter(long txId) {
		return transactionFooterDao.findById(txId);
	}

	@Override
	public synchronized List<PosEngine.SlotNumberWithBillOverview> getOpenBills(){
		long t1 = System.currentTimeMillis();
		Map<Long, OpenBillOverview> openBillsOverview = this.transactionHeaderDao.getTransactionHeaderMap();
		List<PosEngine.SlotNumberWithBillOverview> result = new ArrayList<>();
		List<BillSlot> billSlots = getBillSlots();
		for(int slotNumber=0; slotNumber<billSlots.size(); slotNumber++) {
			BillSlot slot = billSlots.get(slotNumber);
			if(slot.isAssigned() || slot.getCashierEmpNo()!=null) {
				OpenBillOverview openBillOverview = slot.isAssigned() ? openBillsOverview.get(slot.getBillId()) : null;
				Cashier cashier = getSlotCashier(slotNumber);

				PosEngine.SlotNumberWithBillOverview overview = new PosEngine.SlotNumberWithBillOverview(
							slotNumber,
							openBillOverview,
							cashier
				);
				result.add(overview);
			}
		}
		// log duration of the overview query
		logger.info("getOpenBillsOverview("+result.size()+"): "+(System.currentTimeMillis()-t1)+"ms");
		return result;
	}

	@Override
	protected List loadTransactionLines(long txId){
		return transactionLineDao.findTransactionLinesByTxId(txId);
	}

	@Override
	protected void saveLinesAndFooter(final List lines, final TransactionFooter footer) {
		transactionalExecutor.execute(new Callable<Void>() {
			@Override
			public Void call() {
				// lineNo is the stored count taken just before each save, so lines saved in order
				// get consecutive numbers: a transaction with 5 stored lines numbers the next two
				// 5 and 6.
				for (TransactionLine line : (List<TransactionLine>) lines) {
					// this updates the lineNo which is important for consistency
					line.lineNo = transactionLineDao.countTransactionLines(line.tx.id);
					transactionLineDao.saveTransactionLine(line);
				}
				transactionFooterDao.saveTransactionFooter(footer);
				return null;
			}
		});
		tseService.wakeWorker();
	}

	@Override
	public void writeTransactionLines(final boolean newTx, final TransactionHeader header, final List lines) {
		transactionalExecutor.execute(new Callable<Void>() {
			@Override
			public Void call() {
				if(newTx) {
					transactionHeaderDao.saveTransactionHeader(header);
				}
				for (TransactionLine line : (List<TransactionLine>) lines) {
					// this updates the lineNo which is important for consistency
					line.lineNo = transactionLineDao.countTransactionLines(line.tx.id);
					transactionLineDao.saveTransactionLine(line);
				}
				return null;
			}
		});
		// wake worker only if new TX created
		if(newTx){
			tseService.wakeWorker();
		}
	}

	@Override
	public synchronized List findVoidableBills(String code) {
		PosControlData data = controlDataDao.getPosControlData();
		List<? extends TransactionHeader> bills = this.transactionHeaderDao.findTransactionHeadersByCode(code, data.shiftId);
		return toBills(bills);
	}

	@Override
	public synchronized List findBillsForReprint(String number) {
		PosControlData data = controlDataDao.getPosControlData();
		List<? extends TransactionHeader> bills = this.transactionHeaderDao.findTransactionHeadersByCodePrefix(number, data.shiftId);
		return toBills(bills);
	}

	/**
	 * Returns the last kitchen print time, or null if the transaction was never printed.
	 */
	public Date getKitchenPrintTime(long txId) {
		TransactionKitchenPrinted kitchenPrinted = transactionKitchenPrintedDao.findTransactionKitchenPrinted(txId);
		return kitchenPrinted!=null ? kitchenPrinted.printTime : null;
	}

	@Override
	public synchronized List searchLoyalty(String text) {
		PosControlData data = controlDataDao.getPosControlData();
		List<? extends TransactionHeader> bills = this.transactionHeaderDao.findTransactionHeadersByNumber(text, data.shiftId);
		return toBillsFromHeaders(bills);
	}

	/**
	 * The headers found by searchLoyalty are loyalty bookings, for which loadBill gives null, so
	 * each one becomes the LoyaltyState that loadLoyaltyState builds from its lines and footer.
	 * Headers that are no loyalty booking are skipped.
	 */
	protected List<LoyaltyState> toBillsFromHeaders(List<? extends TransactionHeader> headers) {
		List<LoyaltyState> loyaltyStates = new ArrayList<>();
		for (TransactionHeader header : headers) {
			LoyaltyState loyaltyState = loadLoyaltyState(header.id);
			if (loyaltyState != null) {
				loyaltyStates.add(loyaltyState);
			}
		}
		return loyaltyStates;
	}

	/**
	 * Every header returned by findAllTransactionHeaders is treated as an open bill. The list is
	 * mutable because initialize removes assigned ids from it.
	 */
	protected List getOpenBillIds(){
		List<Long> openBillIds = new ArrayList<>();

		List<? extends TransactionHeader> allOpenTransactions = transactionHeaderDao.findAllTransactionHeaders();
		for(TransactionHeader openTx:allOpenTransactions){
			openBillIds.add(openTx.id);
		}
		return openBillIds;
	}

	@Override
	public synchronized void addDiscount(BigMoney amount, final String ecsString, final Discount discount)
			throws IllegalPosOperationException {
		checkActive();
		if(!DeviceConfiguration.Role.LOYALTY_TERMINAL.equals(configManager.getDeviceConfiguration().role)) {
			throw new IllegalPosOperationException("Cannot book loyalty points as the device is not configured as LOYALTY_TERMINAL!");
		}
		if(amount==null || amount.isNegativeOrZero()) {
			throw new IllegalPosOperationException("Given loyalty amount must be greater than zero");
		}
		if(ecsString==null || ecsString.isEmpty()) {
			throw new IllegalPosOperationException("Given card number must not be null or empty");
		}
		// The prefix marks how the discount's params apply: "+" for LOYALTY_UNIT, "*" for
		// LOYALTY_MULTIPLIER, nothing without a discount. For example, a multiplier with params 2
		// stores pluName "*2". Any other discount type is rejected before anything is written.
		final String discountPrefix;
		if(discount==null) {
			discountPrefix = "";
		} else {
			if(discount.type==DiscountType.LOYALTY_UNIT) {
				discountPrefix = "+";
			} else if(discount.type==DiscountType.LOYALTY_MULTIPLIER) {
				discountPrefix = "*";
			} else {
				throw new IllegalPosOperationException("Unsupported discount type set for booking of extra points:"+discount.type);
			}
		}
		if(!PosEngine.isValidEan13(ecsString)){
			throw new IllegalPosOperationException("Illegal card number");
		}

		final Cashier activeCashier = getActiveCashier();

		// The whole booking is written inside this one call, which returns the new transaction id
		// for customerId.
		Long bookingId = transactionalExecutor.execute(new Callable<Long>() {
			@Override
			public Long call() {
				long transactionId;
				TransactionHeader newTransactionHeader = createTransactionHeader();


				newTransactionHeader.type = TransactionType.LOYALTY;
				transactionHeaderDao.saveTransactionHeader(newTransactionHeader);

				// line carrying the loyalty amount
				TransactionLine line = new TransactionLine();
				line.tx = newTransactionHeader;
				line.createTime = new Date();
				Cashier cashier = getEffectiveCashier();
				if(cashier!=null){
					line.cashierName = cashier.name;
					line.cashierEmpNo = cashier.empNo;
				}

				// this updates the lineNo which is important for consistency
				line.lineNo = transactionLineDao.countTransactionLines(line.tx.id);
				line.taxName = null;
				line.taxRate = null;
				line.voidType = null;
				line.referencedTxLine = null;
				line.discountName=null;
				line.cashFlowName = null;
				line.quantity = 1;
				line.setPriceGross(amount);
				line.pluName = null;
				line.pluNumber = null;
				line.salesType = null;
				line.parentTxLine = null;
				line.productId = null;
				line.productName = "LOYALTY_AMOUNT";
				line.depositName = null;
				transactionLineDao.saveTransactionLine(line);

				transactionId = newTransactionHeader.id;

				if(discount!=null) {
					TransactionLine line2 = new TransactionLine();
					line2.tx = newTransactionHeader;
					line2.createTime = new Date();
					Cashier cashier2 = getEffectiveCashier();
					if(cashier2!=null){
						line2.cashierName = cashier2.name;
						line2.cashierEmpNo = cashier2.empNo;
					}

					// this updates the lineNo which is important for consistency
					line2.lineNo = transactionLineDao.countTransactionLines(line2.tx.id);
					line2.taxName = null;
					line2.taxRate = null;
					line2.voidType = null;
					line2.referencedTxLine = null;
					line2.discountName=discount.name;
					line2.cashFlowName = null;
					line2.quantity = 1;
					line2.pluName = discountPrefix+discount.params;
					line2.pluNumber = discount.description;
					line2.salesType = null;
					line2.parentTxLine = null;
					line2.productId = null;
					line2.productName = null;
					line2.depositName = null;
					transactionLineDao.saveTransactionLine(line2);
				}

				// saving footer
				TransactionFooter footer = new TransactionFooter();
				footer.id = transactionId;
				// noLines matches the lines written: 1 for the amount line alone, 2 with the
				// discount line.
				footer.noLines = discount==null ? 1 : 2;
				footer.endTime = new Date();
				footer.paymentCashierName = activeCashier!=null ? activeCashier.name : null;
				footer.paymentCashierEmpNo = activeCashier!=null ? activeCashier.empNo : null;
				footer.paymentInfo = ecsString;
				footer.setAmountGross(amount);
				footer.setAmountNet(amount);
				transactionFooterDao.saveTransactionFooter(footer);

				return transactionId;
			}
		});

		if(loyaltyState==null) {
			// only fill loyaltyState if caller did not do so
			loyaltyState = new LoyaltyState();
			loyaltyState.setCredit(amount);
			loyaltyState.setDiscount(discount);
			loyaltyState.setCode(ecsString);
		}

		// customerId is always the new booking's id, even when the caller prepared loyaltyState.
		// The state is cleared after the event, so the null check above applies again on the next
		// booking.
		loyaltyState.setCustomerId(bookingId);
		loyaltyState.setValidDate(new Date());

		this.fireEvent(new PosEvent.LoyaltyBookedEvent(nextSequenceNumber(), this.loyaltyState));
		loyaltyState = null;
	}

	protected TseSignature findTseSignature(long txId){
		// toBill uses this lookup by tx id as the cancel signature.
		return tseSignatureDao.findTseSignatureByTxId(txId);
	}

	@Override
	public synchronized Long bookOnlineAccountCharge(
			BigMoney amount,
			String cardScancode,
			Long portalBookingId,
			final PaymentType paymentType,
			final String paymentInfo,
			String customerContent,
			String sellerContent)
			throws IllegalPosOperationException {

		if (!DeviceConfiguration.Role.POS.equals(configManager.getDeviceConfiguration().role)) {
			throw new IllegalPosOperationException("Cannot book online account booking as the device is no POS!");
		}
		if (amount == null || amount.isZero()) {
			throw new IllegalPosOperationException("Given online account booking amount must not be zero");
		}
		if (cardScancode == null || cardScancode.isEmpty()) {
			throw new IllegalPosOperationException("Given card scancode must not be null or empty");
		}
		if(portalBookingId==null) {
			throw new IllegalPosOperationException("Given portalAccountBookingId number must not be null");
		}
		final Cashier effectiveCashier = getEffectiveCashier();

		final TransactionHeader transactionHeader = createTransactionHeader();
		transactionHeader.type = TransactionType.ONLINEACCOUNTCHARGE;

		// The returned id is the one the header gets when it is saved inside the call.
		Long txId = this.transactionalExecutor.execute(new Callable<Long>() {
			@Override
			public Long call() {
				PosEngineMaster.this.transactionHeaderDao.saveTransactionHeader(transactionHeader);

				// saving footer
				TransactionFooter footer = new TransactionFooter();
				footer.id = transactionHeader.id;
				footer.noLines = 0;
				footer.endTime = new Date();
				footer.paymentCashierName = effectiveCashier != null ? effectiveCashier.name : null;
				footer.paymentCashierEmpNo = effectiveCashier != null ? effectiveCashier.empNo : null;
				footer.paymentType = paymentType;
				footer.paymentInfo = "PortalAccountBookingId=" + portalBookingId + " CardNumber=" + cardScancode;
				if (paymentInfo != null) {
					footer.paymentInfo = footer.paymentInfo + " PaymentInfo=" + paymentInfo;
				}
				footer.setAmountGross(amount);
				footer.setAmountNet(amount);
				footer.setTax1Gross(amount);
				footer.setTax1Net(amount);
				footer.setTax1Tax(PosEngineMaster.this.engineConfiguration.zero());
				footer.tax1Rate = new BigDecimal(0);
				PosEngineMaster.this.transactionFooterDao.saveTransactionFooter(footer);
				return transactionHeader.id;
			}
		});

		if (customerContent != null || sellerContent != null) {
			final PayterminalReceipts receipts = new PayterminalReceipts();
			receipts.txId = transactionHeader;
			receipts.customerContent = customerContent;
			receipts.sellerContent = sellerContent;
			transactionalExecutor.execute(new Callable<Void>() {
				@Override
				public Void call() {
					payterminalReceiptsDao.savePayterminalReceipts(receipts);
					return null;
				}
			});
		}

		tseService.wakeWorker();

		return txId;
	}

	protected PayterminalReceipts getPayterminalReceipts(long txId) {
		// Returns the receipt texts stored for the transaction, or null.
		return payterminalReceiptsDao.findPayterminalReceiptsByTxId(txId);
	}

	protected TseSignature findTseSignatureForTx(long hdrId){
		// toBill uses this lookup by header id as the transaction's own signature.
		return tseSignatureDao.findTseSignatureByHeaderId(hdrId);
	}

	@Override
	public synchronized KitchenTicketList getKitchenTicket(long txId, Integer course) {
		// These special params list PLU numbers kept off announce tickets, PLU numbers kept off
		// kitchen tickets, and printer ids whose products are kept off kitchen tickets.
		List<String> announceTicketSuppressPlunos = configManager.getDeviceConfiguration().specialParamStrings("posEngine.announceTicket.suppressPLUs");
		List<String> kitchenTicketSuppressPlunos = configManager.getDeviceConfiguration().specialParamStrings("posEngine.kitchenTicket.suppressPLUs");
		List<Long> suppressPrinterIds = configManager.getDeviceConfiguration().specialParamLongs("posEngine.kitchenTicket.suppressPrinterIds");
		final TransactionHeader header = loadTransactionHeader(txId);
		if(header!=null && header.isForBill()) {
			// no kitchen bill printing if bill has been voided
			TransactionFooter footer = loadTransactionFooter(header.id);
			if(footer != null && footer.voidType == VoidType.POST_BILLING) {
				return null;
			}
			List lines = loadTransactionLines(txId);
			TransactionKitchenPrinted transactionKitchenPrinted = transactionKitchenPrintedDao.findTransactionKitchenPrinted(txId);
			if(transactionKitchenPrinted==null){
				// this means tx has not been started to be printed on kitchen. building for all..
				transactionKitchenPrinted = new TransactionKitchenPrinted();
				transactionKitchenPrinted.txId = txId;
				logger.info("new kitchenprint entry created for tx="+txId);
			}
			Cashier cashier = configManager.findCashierByEmpNo(header.cashierEmpNo);

			LocalDate date = LocalDate.parse(header.bookingDate);
			Set<Integer> courses = new HashSet<>();
			KitchenTicketList kitchenTicketList = new KitchenTicketList(txId, date,
					cashier!=null?cashier.toString():"",
							course);

			Cashier cashierFromTransactionLine = null;
			for(TransactionLine line : (List<TransactionLine>)lines) {
				// already been printed before?
				if(transactionKitchenPrinted.printTime!=null && line.createTime.before(transactionKitchenPrinted.printTime)){
					logger.debug("skip kitchen print txline#"+line.id+" (create="+line.createTime+" < printed="+transactionKitchenPrinted.printTime+")");
					continue;
				}
				// get the real cashier from the tx line
				Cashier realTimeCashier = configManager.findCashierByEmpNoStrict(line.cashierEmpNo);
				// The last line with a resolvable cashier wins. Without one, the ticket falls back
				// to the bill's cashier after the loop.
				if(realTimeCashier != null) {
					cashierFromTransactionLine = realTimeCashier;
				}
				int qty = line.quantity;
				if(line.isForPLU()) {
					PLU plu = configManager.findPluByCode(line.pluNumber);
					if(plu!=null){
						Product product = plu.product;
						// skip sales with missing or suppressed printer ID and suppressed PLUs
						if(product.printerId!=null && !suppressPrinterIds.contains(product.printerId)
								&& !kitchenTicketSuppressPlunos.contains(plu.number)) {
							Map<Long, KitchenTicketList.KitchenTicketTender> modifierTenderMap = new LinkedHashMap<Long, KitchenTicketList.KitchenTicketTender>();
							// When one child carries the PLU's own product, all children become
							// modifiers summed by product id, e.g. children 7 x1, 9 x1, 7 x2 give
							// 7 to 3 and 9 to 1. The combo-part branch below then skips these
							// children so they do not print twice.
							if(line.hasChildren() && hasChildOfPluProduct(line)) {
								// sum up child quantities per product when a child carries the PLU's own product
								for(TransactionLine child : line.children) {
									Product productChild = configManager.findProduct(child.productId);
									KitchenTicketList.KitchenTicketTender tender = modifierTenderMap.get(productChild.id);
									if(tender == null) {
										modifierTenderMap.put(productChild.id, new KitchenTicketList.KitchenTicketTender(productChild, child.quantity));
									} else {
										tender.quantity += child.quantity;
									}
								}

							}
							// Piece-measured PLUs print the quantity only. Money-measured PLUs
							// pass the fraction input with an empty unit, and all others pass the
							// line's own fraction unit.
							if (plu.isMeasuredInPieces()) {
								kitchenTicketList.addKitchenTicket(product, qty,
										line.note,
										line.salesType,
										line.course, null, null, modifierTenderMap);
							} else if(plu.isMeasuredInMoney()){
								kitchenTicketList.addKitchenTicketWithFraction(product, qty,
										line.note,
										line.salesType,
										line.course, line.fractionInput, "", null, null, modifierTenderMap);
							} else {
								kitchenTicketList.addKitchenTicketWithFraction(product, qty,
										line.note,
										line.salesType,
										line.course, line.fractionInput, line.fractionInputUnit, null, null, modifierTenderMap);
							}
						}
					}
				}else if(line.isForComboPart() && !hasChildOfPluProduct(line.parentTxLine)) {
					// A combo part prints as its own entry, using its parent's sales type, course,
					// PLU name and note when a parent exists.
					Product product = configManager.findProduct(line.productId);
					// skip sales with missing or suppressed printer ID
					if(product.printerId!=null && !suppressPrinterIds.contains(product.printerId)) {
						kitchenTicketList.addKitchenTicket(product, qty,
								line.note,
								line.parentTxLine != null ? line.parentTxLine.salesType : line.salesType,
										line.parentTxLine != null ? line.parentTxLine.course : line.course,
												line.parentTxLine != null ? line.parentTxLine.pluName : null,
														line.parentTxLine != null ? line.parentTxLine.note : null,
																null);
					}
				}

				// if there are servant line associations then no announce entry will be created
				boolean createAnounce = true;
				// Announce entries are made only for top-level sale lines. Child, cash-flow,
				// deposit and discount lines are excluded, as are lines with no course or course 0
				// and suppressed PLU numbers.
				if (line.parentTxLine != null || line.cashFlowName != null || line.depositName != null || line.discountName != null) {
					createAnounce = false;
				}

				if (line.course==null || line.course == 0 || announceTicketSuppressPlunos.contains(line.pluNumber)) {
					createAnounce = false;
				}
				if(createAnounce){
					// Sales that are not IN_HOUSE are collected under course 99.
					courses.add(line.salesType==SalesType.IN_HOUSE ? line.course : 99);
					KitchenTicketList.AnnounceTicket anounceTicket = new KitchenTicketList.AnnounceTicket(line.pluName, qty,
							line.salesType, line.course, line.note,
							line.fractionInput, line.fractionInputUnit);
					for(TransactionLine child: line.children) {
						anounceTicket.addLine(new KitchenTicketList.AnnounceTicketLine(child.productName, child.quantity, line.course));
					}
					kitchenTicketList.addAnnounceTicket(anounceTicket);
				}

				// courses were announced and we are in a restaurant mode
				kitchenTicketList.hasDifferentCourses = courses.size()>0 && configManager.getPosEngineConfiguration().posMode.in(PosMode.SingleCashierRestaurant, PosMode.MultiCashierRestaurant, PosMode.RestaurantMaster);
			}
			// cashier shown on the ticket
			if(cashierFromTransactionLine != null) {
				// The bill's cashier is used, marked with ">", only when no line had a resolvable
				// cashier.
				kitchenTicketList.setTicketCashier(cashierFromTransactionLine.toString());
			} else {
				// if no line cashier was found use the bill's cashier instead
				kitchenTicketList.setTicketCashier(">"+cashier);
			}
			// lets prepare a DB entry where to indicate that kitchen print has taken place
			transactionKitchenPrinted.printTime = new Date();
			// The print time is saved even when no line was new. The next call prints only lines
			// created after this moment.
			transactionKitchenPrintedDao.saveTransactionKitchenPrinted(transactionKitchenPrinted);
			logger.debug("kitchenprint entry #"+transactionKitchenPrinted.id+" updated for tx#"+txId+" time:"+transactionKitchenPrinted.printTime);
			fireEvent(new PosEvent.BackgroundBillChangedEvent(nextSequenceNumber(), this.loadBill(txId)));

			return kitchenTicketList;
		}
		return null;
	}

	@Override
	public synchronized KitchenTicketList.CourseCallTicket getCourseCallTicket(Bill bill, int slotIndex, int course) {
		CourseCalled cc = courseCalledDao.findCourseCalled(bill.id, course);
		Date calledTime = null;
		if(cc == null) {
			CourseCalled courseCalled = new CourseCalled();
			courseCalled.txId = bill.id;
			courseCalled.course = course;
			courseCalled.callTime = new Date();
			courseCalledDao.saveCourseCalled(courseCalled);
			logger.info("creaed "+courseCalled);
		}else{
			logger.info("already existed "+cc);
			calledTime = cc.callTime;
		}

		fireEvent(new PosEvent.BillChangedEvent(nextSequenceNumber(), getCurrentBill(), PosEvent.BillChangedEvent.Reason.COURSE_CHANGED));

		return new KitchenTicketList.CourseCallTicket(bill.id, bill.bookingDate, bill.cashierName, course, slotIndex, calledTime);
	}

	@Override
	public synchronized void initialize() {
		PosControlData data = controlDataDao.getPosControlData();
		this.engineConfiguration = configManager.getPosEngineConfiguration();
		PosMode posMode = getPosMode();

		logger.info("PosEngine initialize ("+posMode+")");
		int maximumNumberOfOpenBills = this.engineConfiguration.maximumNumberOfOpenBills;
		List<Long> openBillIds = getOpenBillIds();//this is a large list..
		if(isPosModeOneOf(PosMode.SingleCashierCounter, PosMode.SingleCashierRetail, PosMode.SelfCheckoutRetail)) {
			if(data.billSlots==null){
				logger.warn("PosEngine initialize - PosControlData upgrading to persistent billSlots ("+maximumNumberOfOpenBills+" slots with "+openBillIds.size()+" open bills)");
				data.billSlots = BillSlot.newListSingleCashier(maximumNumberOfOpenBills, data.cashierEmpNo, openBillIds);
				controlDataDao.updatePosControlData(data);
			}else if(data.billSlots.isEmpty()){
				logger.info("PosEngine initialize - fresh PosControlData.billSlots initialized (size="+maximumNumberOfOpenBills+")");
				data.billSlots = BillSlot.newListSingleCashier(maximumNumberOfOpenBills, data.cashierEmpNo, null);
				controlDataDao.updatePosControlData(data);
			}else{
				if(data.billSlots.size()!=maximumNumberOfOpenBills){
					logger.warn("PosEngine initialize - PosControlData fixing billSlots ("+maximumNumberOfOpenBills+" slots with "+openBillIds.size()+" open bills)");
					data.billSlots = BillSlot.newListSingleCashier(maximumNumberOfOpenBills, data.cashierEmpNo, openBillIds);
					controlDataDao.updatePosControlData(data);
				}else{
					logger.info("PosEngine initialize - PosControlData.billSlots loaded (size="+data.billSlots.size()+")");
				}
			}
		}else if(isPosModeOneOf(PosMode.MultiCashierCounter, PosMode.MultiCashierRetail)) {
			if(data.billSlots==null){
				logger.warn("PosEngine initialize - PosControlData upgrading to persistent billSlots ("+maximumNumberOfOpenBills+" slots with "+openBillIds.size()+" open bills)");
				data.billSlots = BillSlot.newListSingleCashier(maximumNumberOfOpenBills, null, null);
				for(int i=0; i<maximumNumberOfOpenBills; i++){
					// Slot i takes the cashier at position i of loggedOnCashierEmpNos, when one is
					// present there.
					if(data.loggedOnCashierEmpNos!=null && data.loggedOnCashierEmpNos.length>i && data.loggedOnCashierEmpNos[i]!=null) {
						data.billSlots.get(i).setCashierEmpNo(data.loggedOnCashierEmpNos[i]);
					}
				}

				// now...
				// try to associate a numbered open bill with a cashier. if no match only warn!
				List<? extends TransactionHeader> allOpenHeaders = this.transactionHeaderDao.findAllTransactionHeaders();
				// Each open header goes to the first free slot whose cashier matches the header's
				// cashier. A header with no such slot stays unassigned and is voided by the
				// cleanup below.
				for(TransactionHeader header : allOpenHeaders) {
					boolean ok = false;
					for(BillSlot slot : getBillSlots()){
						if(!slot.isAssigned() && slot.getCashierEmpNo()!=null && slot.getCashierEmpNo().equals(header.cashierEmpNo)){
							logger.info("initialize(): assigning open bill#"+header.id+" to slot#"+getBillSlots().indexOf(slot)+"@"+slot.getCashierEmpNo());
							slot.assign(header.id);
							ok=true;
							break;
						}else{
							logger.debug("initialize(): no match open bill#"+header.id+"@"+header.cashierEmpNo+" with slot#"+getBillSlots().indexOf(slot)+"@"+slot.getCashierEmpNo());
						}
					}
					if(!ok){
						logger.warn("initialize(): found not matching slot for open bill#"+header.id+" with no matching free slot for "+header.cashierEmpNo);
					}
				}

				controlDataDao.updatePosControlData(data);
			}else if(data.billSlots.isEmpty()){
				logger.info("PosEngine initialize - fresh PosControlData.billSlots initialized (size="+maximumNumberOfOpenBills+")");
				data.billSlots = BillSlot.newListSingleCashier(maximumNumberOfOpenBills, null, null);
				// A fresh multi-cashier list puts the control data's current cashier on slot 0 and
				// marks that cashier logged on.
				if(data.cashierEmpNo!=null) {
					data.billSlots.get(0).setCashierEmpNo(data.cashierEmpNo);
					setCashierLoggedOn(true);
				}
				controlDataDao.updatePosControlData(data);
			}else{
				if(data.billSlots.size()!=maximumNumberOfOpenBills){
					logger.warn("PosEngine initialize - PosControlData fixing billSlots ("+maximumNumberOfOpenBills+" slots with "+openBillIds.size()+" open bills)");
					data.billSlots = BillSlot.newListSingleCashier(maximumNumberOfOpenBills, null, openBillIds);
					controlDataDao.updatePosControlData(data);
				}else{
					logger.info("PosEngine initialize - PosControlData.billSlots loaded (size="+data.billSlots.size()+")");
				}
			}
		}else if(posMode==PosMode.SingleCashierSingleBill) {
			if(data.billSlots==null){
				logger.warn("PosEngine initialize - PosControlData upgrading to persistent billSlots (1 slots with "+openBillIds.size()+" open bills)");
				data.billSlots = BillSlot.newListSingleCashier(1, null, openBillIds);
				if(data.loggedOnCashierEmpNos!=null && data.loggedOnCashierEmpNos.length>0 && data.loggedOnCashierEmpNos[0]!=null) {
					data.billSlots.get(0).setCashierEmpNo(data.loggedOnCashierEmpNos[0]);
				}
				controlDataDao.updatePosControlData(data);
			}else if(data.billSlots.isEmpty()){
				logger.info("PosEngine initialize - fresh PosControlData.billSlots initialized (size="+1+")");
				data.billSlots = BillSlot.newListSingleCashier(1, null, null);
				controlDataDao.updatePosControlData(data);
			}else{
				if(data.billSlots.size()!=1){
					logger.warn("PosEngine initialize - PosControlData fixing billSlots (1 slots with "+openBillIds.size()+" open bills)");
					data.billSlots = BillSlot.newListSingleCashier(1, null, openBillIds);
					controlDataDao.updatePosControlData(data);
				}else{
					logger.info("PosEngine initialize - PosControlData.billSlots loaded (size="+data.billSlots.size()+")");
				}
			}
		}else{
			if(posMode==PosMode.SingleCashierBistro || posMode==PosMode.SingleCashierRestaurant){
				// A true special param gives 10000 table slots, otherwise 1000.
				int tableNumber = configManager.getDeviceConfiguration().specialParamBool("posEngine.restaurantTables1000") ? 10000 : 1000;
				if(data.billSlots == null) {
					logger.warn("PosEngine initialize - PosControlData billSlots=null in Bistro mode!? should not happen!");
					data.billSlots = BillSlot.newListSingleCashier(tableNumber, null, openBillIds);
					controlDataDao.updatePosControlData(data);
				} else if(data.billSlots.isEmpty()){
					logger.info("PosEngine initialize - fresh PosControlData.billSlots initialized (size="+tableNumber+")");
					data.billSlots = BillSlot.newListSingleCashier(tableNumber, null, null);
					controlDataDao.updatePosControlData(data);
				}else{
					if(data.billSlots.size()!=tableNumber){
						logger.warn("PosEngine initialize - PosControlData fixing billSlots ("+tableNumber+" slots with "+openBillIds.size()+" open bills)");
						data.billSlots = BillSlot.newListSingleCashier(tableNumber, null, null);
						controlDataDao.updatePosControlData(data);
					}else{
						logger.info("PosEngine initialize - PosControlData.billSlots loaded (size="+data.billSlots.size()+")");
					}
				}
			}else if(posMode.in(PosMode.MultiCashierBistro, PosMode.MultiCashierRestaurant, PosMode.RestaurantMaster)){
				int tableNumber = configManager.getDeviceConfiguration().specialParamBool("posEngine.restaurantTables1000") ? 10000 : 1000;
				if(data.billSlots == null) {
					logger.warn("PosEngine initialize - PosControlData billSlots=null in Bistro mode!? should not happen!");
					data.billSlots = BillSlot.newListSingleCashier(tableNumber, null, openBillIds);
					controlDataDao.updatePosControlData(data);
				} else if(data.billSlots.isEmpty()){
					logger.info("PosEngine initialize - fresh PosControlData.billSlots initialized (size="+tableNumber+")");
					data.billSlots = BillSlot.newListSingleCashier(tableNumber, null, null);
					controlDataDao.updatePosControlData(data);
				}else{
					if(data.billSlots.size()!=tableNumber){
						logger.warn("PosEngine initialize - PosControlData fixing billSlots ("+tableNumber+" slots with "+openBillIds.size()+" open bills)");
						data.billSlots = BillSlot.newListSingleCashier(tableNumber, null, null);
						controlDataDao.updatePosControlData(data);
					}else{
						logger.info("PosEngine initialize - PosControlData.billSlots loaded (size="+data.billSlots.size()+")");
					}
				}
			}
		}

		// void all tx without a corresponding BillSlot
		{
			// get list of open bills from all slots..
			for(BillSlot billSlot : getBillSlots()){
				if(billSlot.isAssigned()) {
					openBillIds.remove(billSlot.getBillId());	// unfortunately this is a linear algorithm
				}
			}
			// remove all remaining from db. normally at the moment there should be an assignment for all open bills
			for(Long openBillId : openBillIds) {
				logger.warn("initialize(): voiding lost open bill#"+openBillId);
				try {
					if (false) {
						throw (VoidFailedException) null;
					}
					this.clearBillLines(openBillId);
				} catch (VoidFailedException e) {
					logger.info("initialize(): failed voiding open bill#"+openBillId, e);
				}
			}
		}

		// double check if the billIds are valid
		for(int i=0; i<data.billSlots.size(); i++){
			BillSlot slot = data.billSlots.get(i);
			Long billId = slot.getBillId();
			// A slot whose transaction no longer exists is cleared, and the control data is
			// persisted right away.
			if(billId!=null){
				TransactionHeader fromDb = this.transactionHeaderDao.findById(billId);
				if(fromDb==null){
					logger.warn("slot#"+i+" has unknown tx#"+billId+". unassigning.");
					slot.clear();
					controlDataDao.updatePosControlData(data);
				}
			}
		}

		// Table-service modes start with no slot selected; all other modes start on slot 0.
		saleState = new SaleState(isPosModeOneOf(PosMode.SingleCashierBistro, PosMode.MultiCashierBistro, PosMode.SingleCashierRestaurant, PosMode.MultiCashierRestaurant, PosMode.RestaurantMaster) ? null : data.billSlots.get(0));	// first slot

		paymentState = null;
		loyaltyState = null;

		attributes.clear();

		logger.info("POS engine has been initialized!");
	}

	@Override
	public synchronized boolean isVoidable(long txId) {
		TransactionHeader header = loadTransactionHeader(txId);
		if(header!=null && header.isForBill()) {
			TransactionFooter footer = transactionFooterDao.findById(txId);
			if(footer!=null && footer.voidType == null) {
				List<TransactionFooter> footersByTxId = transactionFooterDao.findTransactionFootersByTxId(txId);
				return footersByTxId.isEmpty();
			}
		}
		return false;
	}
}
