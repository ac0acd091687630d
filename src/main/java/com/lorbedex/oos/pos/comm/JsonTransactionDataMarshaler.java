/*
 * Turns a list of TransactionData into one indented JSON document shaped like
 * {"transactions":[{"header":…,"lines":[…],"footer":…}]}. marshal walks the list and calls
 * buildTransactionJson for each entry, which assembles the header, one object per transaction
 * line, then the footer. Money, decimal and enum values go through small helpers that keep null as
 * null and turn everything else into its string form; dates go through formatDateTime. The only
 * shared state is the static logger, so each call builds its output from scratch.
 */
package com.lorbedex.oos.pos.comm;

import com.lorbedex.oos.comm.common.UnmarshalException;
import com.lorbedex.oos.pos.entity.TransactionData;
import com.lorbedex.oos.pos.entity.TransactionHeader;
import com.lorbedex.oos.pos.entity.TransactionLine;
import com.lorbedex.oos.pos.entity.TseSignature;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.joda.money.BigMoney;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JsonTransactionDataMarshaler {
	private static Logger logger = LoggerFactory.getLogger(JsonTransactionDataMarshaler.class);

	/**
	 * Builds the footer object: totals, six tax groups of tax, gross, net and rate, payment
	 * details and customer data. Android's JSONObject.put removes the mapping when the value is
	 * null, so any absent field is left out of the output rather than written as null.
	 */
	private JSONObject buildFooterJson(TransactionData transactionData) throws JSONException {
		JSONObject obj = new JSONObject();
		obj.put("id", transactionData.txFooter.id);
		obj.put("noLines", transactionData.txFooter.noLines);
		obj.put("endTime", formatDateTime(transactionData.txFooter.endTime));
		obj.put("cashierEmpNo", transactionData.txFooter.paymentCashierEmpNo);
		obj.put("cashierName", transactionData.txFooter.paymentCashierName);
		obj.put("voidType", enumName(transactionData.txFooter.voidType));
		obj.put("voidReason", transactionData.txFooter.voidReason);
		// The referenced transaction is written by its id only. Without a reference, the null
		// makes put leave the referencedTxId key out.
		TransactionHeader referencedTx = transactionData.txFooter.referencedTx;
		obj.put("referencedTxId", referencedTx == null ? null : referencedTx.id);
		obj.put("amountGross", moneyToString(transactionData.txFooter.getAmountGross()));
		obj.put("amountNet", moneyToString(transactionData.txFooter.getAmountNet()));

		obj.put("tax1Tax", moneyToString(transactionData.txFooter.getTax1Tax()));
		obj.put("tax1Gross", moneyToString(transactionData.txFooter.getTax1Gross()));
		obj.put("tax1Net", moneyToString(transactionData.txFooter.getTax1Net()));
		obj.put("tax1Rate", decimalToString(transactionData.txFooter.tax1Rate));

		obj.put("tax2Tax", moneyToString(transactionData.txFooter.getTax2Tax()));
		obj.put("tax2Gross", moneyToString(transactionData.txFooter.getTax2Gross()));
		obj.put("tax2Net", moneyToString(transactionData.txFooter.getTax2Net()));
		obj.put("tax2Rate", decimalToString(transactionData.txFooter.tax2Rate));

		obj.put("tax3Tax", moneyToString(transactionData.txFooter.getTax3Tax()));
		obj.put("tax3Gross", moneyToString(transactionData.txFooter.getTax3Gross()));
		obj.put("tax3Net", moneyToString(transactionData.txFooter.getTax3Net()));
		obj.put("tax3Rate", decimalToString(transactionData.txFooter.tax3Rate));

		obj.put("tax4Tax", moneyToString(transactionData.txFooter.getTax4Tax()));
		obj.put("tax4Gross", moneyToString(transactionData.txFooter.getTax4Gross()));
		obj.put("tax4Net", moneyToString(transactionData.txFooter.getTax4Net()));
		obj.put("tax4Rate", decimalToString(transactionData.txFooter.tax4Rate));

		obj.put("tax5Tax", moneyToString(transactionData.txFooter.getTax5Tax()));
		obj.put("tax5Gross", moneyToString(transactionData.txFooter.getTax5Gross()));
		obj.put("tax5Net", moneyToString(transactionData.txFooter.getTax5Net()));
		obj.put("tax5Rate", decimalToString(transactionData.txFooter.tax5Rate));

		obj.put("tax6Tax", moneyToString(transactionData.txFooter.getTax6Tax()));
		obj.put("tax6Gross", moneyToString(transactionData.txFooter.getTax6Gross()));
		obj.put("tax6Net", moneyToString(transactionData.txFooter.getTax6Net()));
		obj.put("tax6Rate", decimalToString(transactionData.txFooter.tax6Rate));

		obj.put("paymentType", enumName(transactionData.txFooter.paymentType));
		obj.put("paymentInfo", transactionData.txFooter.paymentInfo);
		obj.put("cashGiven", moneyToString(transactionData.txFooter.getCashGiven()));
		obj.put("cashReturn", moneyToString(transactionData.txFooter.getCashReturn()));
		obj.put("slotId", transactionData.txFooter.slotId);

		// The TSE end-signature fields are added only when a signature exists. Without one, all
		// six of these tse keys are absent.
		TseSignature endTseSignature = transactionData.endTseSignature;
		if (endTseSignature != null) {
			obj.put("tseEndts", endTseSignature.sigTimestamp);
			obj.put("tseSignum", transactionData.endTseSignature.sigNum);
			obj.put("tseProcessType", transactionData.endTseSignature.processType);
			obj.put("tseProcessData", transactionData.endTseSignature.processData);
			obj.put("tseSignature", transactionData.endTseSignature.sigValue);
			obj.put("tseError", transactionData.endTseSignature.error);
		}

		obj.put("custNo", transactionData.txFooter.getCustomerNumber());
		obj.put("custNameAddr", transactionData.txFooter.getCustomerNameAddress());

		return obj;
	}

	/**
	 * Builds the header object from identity, device, store, cashier and booking fields, plus the
	 * start-of-transaction TSE data.
	 */
	private JSONObject buildHeaderJson(TransactionData transactionData) throws JSONException {
		JSONObject obj = new JSONObject();
		obj.put("id", transactionData.txHeader.id);
		obj.put("posVersion", transactionData.txHeader.posVersion);
		obj.put("deviceId", transactionData.txHeader.deviceId);
		obj.put("deviceDescription", transactionData.txHeader.deviceDescription);
		obj.put("storeNumber", transactionData.txHeader.storeNumber);
		obj.put("posNumber", transactionData.txHeader.posNumber);
		obj.put("type", transactionData.txHeader.type);
		obj.put("startTime", formatDateTime(transactionData.txHeader.startTime));
		obj.put("cashierEmpNo", transactionData.txHeader.cashierEmpNo);
		obj.put("cashierName", transactionData.txHeader.cashierName);
		obj.put("bookingDate", transactionData.txHeader.bookingDate);
		obj.put("shiftId", transactionData.txHeader.shiftId);
		// The start signature supplies the serial, the start timestamp and the transaction number,
		// while the footer carries the end signature. A transaction with only one of the two
		// signatures therefore yields only that half of the tse keys.
		TseSignature startTseSignature = transactionData.startTseSignature;
		if (startTseSignature != null) {
			obj.put("tseSerial", startTseSignature.tseSerial);
			obj.put("tseStartts", transactionData.startTseSignature.sigTimestamp);
			obj.put("tseTxnum", transactionData.startTseSignature.txNum);
		}

		return obj;
	}

	/**
	 * Serializes one transaction line. Prices go out as BigMoney strings through moneyToString.
	 */
	private JSONObject buildLineJson(TransactionLine transactionLine) throws JSONException {
		JSONObject obj = new JSONObject();
		obj.put("id", transactionLine.id);
		obj.put("createTime", formatDateTime(transactionLine.createTime));
		obj.put("lineCashName", transactionLine.cashierName);
		obj.put("lineCashEmpNo", transactionLine.cashierEmpNo);
		obj.put("lineNo", transactionLine.lineNo);
		obj.put("priceGross", moneyToString(transactionLine.getPriceGross()));
		obj.put("pluName", transactionLine.pluName);
		obj.put("pluNumber", transactionLine.pluNumber);
		obj.put("fractionInput", decimalToString(transactionLine.fractionInput));
		obj.put("fractionBaseUnit", transactionLine.fractionBaseUnit);
		obj.put("fractionInputUnit", transactionLine.fractionInputUnit);
		obj.put("fractionMultiplier", transactionLine.fractionMultiplier);
		obj.put("salesType", transactionLine.salesType);
		// Links to other lines are written as ids, not as nested objects. A null link leaves the
		// key out.
		TransactionLine parentTxLine = transactionLine.parentTxLine;
		obj.put("parentTxLineId", parentTxLine == null ? null : parentTxLine.id);
		obj.put("productId", transactionLine.productId);
		obj.put("productName", transactionLine.productName);
		obj.put("depositName", transactionLine.depositName);
		obj.put("taxName", transactionLine.taxName);
		obj.put("taxRate", transactionLine.taxRate);
		obj.put("voidType", enumName(transactionLine.voidType));
		TransactionLine referencedTxLine = transactionLine.referencedTxLine;
		obj.put("referencedTxLineId", referencedTxLine == null ? null : referencedTxLine.id);
		obj.put("discountName", transactionLine.discountName);
		obj.put("cashFlowName", transactionLine.cashFlowName);
		obj.put("note", transactionLine.note);
		obj.put("quantity", transactionLine.quantity);
		obj.put("partTaxBasePrice", moneyToString(transactionLine.getPartTaxBasePrice()));
		obj.put("partPriceNet", moneyToString(transactionLine.getPartPriceNet()));
		obj.put("partPriceGross", moneyToString(transactionLine.getPartPriceGross()));
		obj.put("partPriceTax", moneyToString(transactionLine.getPartPriceTax()));

		return obj;
	}

	/**
	 * The lines keep the order returned by getTransactionLines because they are held in a
	 * JSONArray.
	 */
	private JSONObject buildTransactionJson(TransactionData transactionData) throws JSONException {
		JSONObject obj = new JSONObject();
		obj.put("header", buildHeaderJson(transactionData));
		JSONArray lineArr = new JSONArray();
		// The array is attached before it is filled. This works because the object stores the
		// array itself, so lines added afterwards still appear in the output.
		obj.put("lines", lineArr);
		for (TransactionLine transactionLine : transactionData.getTransactionLines())
			lineArr.put(buildLineJson(transactionLine));
		obj.put("footer", buildFooterJson(transactionData));

		return obj;
	}

	/**
	 * Null stays null, so put omits the key. Otherwise BigDecimal.toString is used, which can give
	 * exponent form, for example 1E+3.
	 */
	private String decimalToString(BigDecimal decimal) {
		return decimal == null ? null : decimal.toString();
	}

	private String enumName(Enum en) {
		return en == null ? null : en.name();
	}

	// inserts a colon into a "+0100" style offset
	public static String fixTimezoneOffset(String timestamp) {
		// A value that ends in Z, or has ':' three characters from the end, is already in colon
		// form and is returned unchanged. The input must be non-null and at least three characters
		// long, or charAt fails.
		if (timestamp.endsWith("Z") || timestamp.charAt(timestamp.length() - 3) == ':') { // 'Z' or '+01:00'
			return timestamp;
		}
		// Inserts a colon before the last two digits, so "12:30:00.000+0100" becomes
		// "12:30:00.000+01:00".
		return timestamp.substring(0, timestamp.length() - 2)
				+ ":" + timestamp.substring(timestamp.length() - 2);
	}

	/**
	 * Formats the date in the default time zone with milliseconds and a zone offset, then passes
	 * the offset through fixTimezoneOffset. Creating a new SimpleDateFormat on each call means no
	 * formatter state is shared between threads. Unlike the other helpers, there is no null
	 * mapping here, so the date must be non-null.
	 */
	public static String formatDateTime(Date date) {
		String timestamp = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ").format(date);
		timestamp = fixTimezoneOffset(timestamp);
		return timestamp;
	}

	/**
	 * BigMoney.toString gives the currency code and the amount, for example "EUR 12.50". That is
	 * the same form BigMoney.parse reads back in the account-response unmarshaler.
	 */
	private String moneyToString(BigMoney money) {
		return money == null ? null : money.toString();
	}

	/**
	 * Entry point. An empty list gives a document with an empty transactions array; the list
	 * itself must be non-null for the for-each loop.
	 */
	public String marshal(List<TransactionData> transactionList) {
		JSONObject obj = new JSONObject();
		String serialized = null;
		try {
			JSONArray transactionArr = new JSONArray();
			obj.put("transactions", transactionArr);
			for (TransactionData transactionData : transactionList)
				transactionArr.put(buildTransactionJson(transactionData));
			int indentSpaces = 2;
			// Pretty-prints the JSON with two spaces per nesting level.
			serialized = obj.toString(indentSpaces);
			return serialized;
		} catch (JSONException e) {
			logger.error("Composing JSON structure failed", e);
			// UnmarshalException must be unchecked, since marshal declares no throws clause.
			// Callers therefore catch the same exception type that the unmarshaler throws.
			throw new UnmarshalException("Composing JSON structure failed", e);
		}
	}
}
