/*
 * Defines the serializable events the POS engine passes around, each with a sequence number set
 * once by the shared constructor. Events that carry a bill implement EventWithBill, so a handler
 * can read the bill without knowing the concrete type. Loyalty events are tagged by the empty
 * EventWithLoyaltyInformation interface. PosEventWithReturn adds an int status slot, which
 * PaymentSumupRequestedEvent fills with a SumupPaymentStatus HTTP code and reads back by mapping
 * that code to the enum.
 */
package com.lorbedex.oos.pos.business.engine;

import com.lorbedex.oos.pos.entity.VoidType;
import com.lorbedex.oos.pos.entity.config.Cashier;

import java.io.Serializable;

public abstract class PosEvent implements Serializable {
	/**
	 * Each nested class keeps its own version as well; changing a value makes instances serialized
	 * under the old value fail to deserialize.
	 */
	private static final long serialVersionUID = 2L;

	/**
	 * Marker only: it declares no methods, so code can test for it with instanceof but gets no
	 * loyalty accessor through it.
	 */
	public interface EventWithLoyaltyInformation {
	}

	/**
	 * Implemented by every event class here that exposes its bill, letting handlers call getBill
	 * on any of them alike.
	 */
	public interface EventWithBill {
		Bill getBill();
	}

	public PosEvent(long sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	/**
	 * Public and final, so the number given at construction can be read directly but never
	 * changed; no check on order or uniqueness is made here.
	 */
	public final long sequenceNumber;

	public static final class SlotSwitchedEvent extends PosEvent implements
			EventWithBill {
		private static final long serialVersionUID = 1L;
		private final Bill bill;

		public SlotSwitchedEvent(long sequenceNumber, Bill bill) {
			super(sequenceNumber);
			this.bill = bill;
		}

		@Override
		public Bill getBill() {
			return bill;
		}
	}

	public static final class BillChangedEvent extends PosEvent implements
			EventWithBill {
		/**
		 * Sent with the bill so a handler can react differently, e.g. to PLU_SOLD versus
		 * LINES_VOIDED, while reading the bill the same way through getBill.
		 */
		public enum Reason {
			PAYMENT_CHANGED, DISCOUNT_APPLIED, TIP_APPLIED, QUANTITY_CHANGED, SALESTYPE_CHANGED, ASSORTMENT_CLARIFIED, PLU_SOLD, LINES_VOIDED, NOTE_CHANGED, COURSE_CHANGED, KITCHEN_PRINTED
		}

		private static final long serialVersionUID = 1L;
		private final Bill bill;
		private final Reason reason;

		public BillChangedEvent(long sequenceNumber, Bill bill, Reason reason) {
			super(sequenceNumber);
			this.bill = bill;
			this.reason = reason;
		}

		@Override
		public Bill getBill() {
			return bill;
		}

		public Reason getReason() {
			return reason;
		}
	}

	public static final class BackgroundBillChangedEvent extends PosEvent {
		private static final long serialVersionUID = 1L;
		private final Bill bill;

		public BackgroundBillChangedEvent(long sequenceNumber, Bill bill) {
			super(sequenceNumber);
			this.bill = bill;
		}
	}

	public static final class BillSettledEvent extends PosEvent implements
			EventWithBill {
		private static final long serialVersionUID = 1L;
		private final Bill bill;
		/**
		 * An Integer rather than an int, so a settled event may carry no slot number at all
		 * (null).
		 */
		private final Integer forSlotNumber;

		public BillSettledEvent(long sequenceNumber, Bill bill,
				Integer forSlotNumber) {
			super(sequenceNumber);
			this.bill = bill;
			this.forSlotNumber = forSlotNumber;
		}

		@Override
		public Bill getBill() {
			return bill;
		}

		public Integer getForSlotNumber() {
			return forSlotNumber;
		}
	}

	public static final class BillVoidedEvent extends PosEvent implements
			EventWithBill {
		private static final long serialVersionUID = 1L;

		private final Bill bill;
		private final VoidType voidType;
		/**
		 * Like the settled event, the slot number may be null, and it is kept separate from the
		 * VoidType.
		 */
		private final Integer forSlotNumber;

		public BillVoidedEvent(long sequenceNumber, Bill bill,
				VoidType voidType, Integer forSlotNumber) {
			super(sequenceNumber);
			this.bill = bill;
			this.voidType = voidType;
			this.forSlotNumber = forSlotNumber;
		}

		@Override
		public Bill getBill() {
			return bill;
		}

		public Integer getForSlotNumber() {
			return forSlotNumber;
		}

		public VoidType getVoidType() {
			return voidType;
		}
	}

	public static final class EBillCreatedEvent extends PosEvent implements
			EventWithBill {
		private static final long serialVersionUID = 1L;
		private final Bill bill;
		private final String ebillLink;

		public EBillCreatedEvent(long sequenceNumber, Bill bill, String ebillLink) {
			super(sequenceNumber);
			this.bill = bill;
			this.ebillLink = ebillLink;
		}

		@Override
		public Bill getBill() {
			return bill;
		}

		public String getEbillLink() {
			return ebillLink;
		}
	}

	public static final class AssortmentClarificationEvent extends PosEvent {
		private static final long serialVersionUID = 1L;
		private final AssortmentClarificationRequest request;

		public AssortmentClarificationEvent(long sequenceNumber,
				AssortmentClarificationRequest request) {
			super(sequenceNumber);
			this.request = request;
		}

		public AssortmentClarificationRequest getRequest() {
			return request;
		}
	}

	public static final class LoyaltyBookedEvent extends PosEvent implements
			EventWithLoyaltyInformation {
		private static final long serialVersionUID = 1L;
		private final LoyaltyState loyaltyState;

		public LoyaltyBookedEvent(long sequenceNumber, LoyaltyState loyaltyState) {
			super(sequenceNumber);
			this.loyaltyState = loyaltyState;
		}
	}

	public static final class LoyaltyChangedEvent extends PosEvent implements
			EventWithLoyaltyInformation {
		private static final long serialVersionUID = 1L;
		private final LoyaltyState loyaltyState;

		public LoyaltyChangedEvent(long sequenceNumber, LoyaltyState loyaltyState) {
			super(sequenceNumber);
			this.loyaltyState = loyaltyState;
		}

		public LoyaltyState getLoyaltyState() {
			return loyaltyState;
		}
	}

	public static final class LoyaltyVoidedEvent extends PosEvent implements
			EventWithLoyaltyInformation {
		private static final long serialVersionUID = 1L;
		private final LoyaltyState loyaltyState;

		public LoyaltyVoidedEvent(long sequenceNumber, LoyaltyState loyaltyState) {
			super(sequenceNumber);
			this.loyaltyState = loyaltyState;
		}
	}

	public static final class ScanReceivedEvent extends PosEvent {
		private static final long serialVersionUID = 1L;
		private final String scanData;

		public ScanReceivedEvent(long sequenceNumber, String scanData) {
			super(sequenceNumber);
			this.scanData = scanData;
		}

		/**
		 * Trims leading and trailing whitespace on each read, e.g. " ABC\n" gives "ABC"; a null
		 * scan is returned as null instead of throwing.
		 */
		public String getScanData() {
			return scanData != null ? scanData.trim() : scanData;
		}
	}

	public static final class RestaurantCahierLogonOffEvent extends PosEvent {
		private static final long serialVersionUID = 1L;
		private final Cashier cashier;

		public RestaurantCahierLogonOffEvent(long sequenceNumber, Cashier cashier) {
			super(sequenceNumber);
			this.cashier = cashier;
		}

		public Cashier getCashier() {
			return cashier;
		}
	}

	/**
	 * Base for events whose outcome is reported through an int status; the field is private, so
	 * only classes nested in PosEvent can write it, and it starts at -1.
	 */
	public static abstract class PosEventWithReturn extends PosEvent {
		private static final long serialVersionUID = 1L;
		private int status = -1;

		public PosEventWithReturn(long sequenceNumber) {
			super(sequenceNumber);
		}

		public int getStatus() {
			return this.status;
		}
	}

	public static final class PaymentSumupRequestedEvent extends
			PosEventWithReturn implements EventWithBill {
		private static final long serialVersionUID = 1L;
		private final Bill bill;
		private final String qualifiedTxId;

		/**
		 * The transaction id comes before the bill here, unlike the bill-first order of the other
		 * bill events.
		 */
		public PaymentSumupRequestedEvent(long sequenceNumber,
				String qualifiedTxId, Bill bill) {
			super(sequenceNumber);
			this.bill = bill;
			this.qualifiedTxId = qualifiedTxId;
			// Starting at Pending's code (200) instead of the default -1 keeps getPaymentStatus
			// from throwing, because -1 matches no SumupPaymentStatus.
			super.status = SumupPaymentStatus.Pending.getHttpStatusCode();
		}

		@Override
		public Bill getBill() {
			return bill;
		}

		public SumupPaymentStatus getPaymentStatus() {
			return SumupPaymentStatus.fromHttpStatusCode(super.getStatus());
		}

		/**
		 * Each status is stored as its HTTP code in the inherited int status: Pending 200, Success
		 * 201, Fail 406.
		 */
		public enum SumupPaymentStatus {
			Pending(200), Success(201), Fail(406);

			int httpStatusCode;

			SumupPaymentStatus(int httpStatusCode) {
				this.httpStatusCode = httpStatusCode;
			}

			public static SumupPaymentStatus fromHttpStatusCode(
					int httpStatusCode) {
				// Scans the constants in declaration order; a code with no match, e.g. 500, ends
				// in IllegalArgumentException rather than null.
				for (SumupPaymentStatus s : values()) {
					if (s.httpStatusCode == httpStatusCode) {
						return s;
					}
				}
				throw new IllegalArgumentException("Unknown code "
						+ httpStatusCode);
			}

			public int getHttpStatusCode() {
				return httpStatusCode;
			}
		}
	}
}
