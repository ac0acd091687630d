/*
 * Serializable, printable record of one charge to an online account card. It holds timestamps,
 * ids, the card number, balances and the charged amount, receipts from the payment terminal, the
 * shift and a set of tse fields. All fields are public and mutable and are filled by the caller.
 */
package com.lorbedex.oos.pos.business.engine;

import com.lorbedex.oos.common.types.LocalDate;
import com.lorbedex.oos.pos.business.peripheral.Printable;

import java.io.Serializable;
import java.util.Date;

/**
 * Information about charging an online account
 *
 */
public class OnlineAccountCharge implements Serializable, Printable {
	private static final long serialVersionUID = -4123338621931036592L;
	public Date timestamp;
	public String clientId, deviceId;
	/**
	 * Balances and the amount are kept as preformatted strings; no arithmetic is done on them
	 * here.
	 */
	public String oldBalance, newBalance, chargeAmount;
	public String cardNumber;
	public Long chargeTxId;
	public LocalDate bookingDate;
	public String sellerPayterminalReceipt;
	public String customerPayterminalReceipt;
	public Long shiftId;
	public String tseLogTimeFormat;
	public Long tseTxNo;
	public Long tseSigNo;
	public String tseSig;
	public String tseStartTime, tseEndTime, tseSerial, tseProcessType, tseProcessData;
	public String tseError, tsePubKey, tseAlgo;
	
	@Override
	public String toString() {
		// Includes only timestamp, card, balances, amount, transaction id and booking date; the
		// receipts and tse fields are left out.
		return new StringBuilder(getClass().getName()+hashCode()).append('[').append("timestamp:").append(this.timestamp)
				.append(",cardNumber:").append(this.cardNumber).append(",oldBalance:").append(this.oldBalance)
				.append(",newBalance:").append(this.newBalance).append(",chargeAmount:").append(this.chargeAmount)
				.append(",chargeTxId:").append(this.chargeTxId).append(",bookingDate:").append(this.bookingDate)
				.append(']').toString();
	}
}
