/*
 * Bundles a transaction's header, lines and footer with the kitchen print time, pay-terminal
 * receipts and TSE signature data. Lines link to one another through parentTxLine and
 * referencedTxLine, and the query methods scan txLines and compare ids to follow these links.
 * getVoidableTransactionLines calls isReferencedByVoidLine for each line.
 */
package com.lorbedex.oos.pos.entity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TransactionData {
	public Long								id;
	public TransactionHeader				txHeader;
	public List<TransactionLine>			txLines;
	public TransactionFooter				txFooter;
	public List<TransactionFooter>			referringTransactionFooters;
	public Date								kitchenPrintedTimestamp;
	public String							customerPayterminalReceipt;
	public String							sellerPayterminalReceipt;
	public TseSignature 					startTseSignature;
	public TseSignature 					endTseSignature;
	public String 							tsePubkey;
	
	public TransactionData(TransactionHeader txHeader, List<TransactionLine> txLines, TransactionFooter txFooter) {
		// Sets every optional field to null; neither constructor sets referringTransactionFooters.
		this(txHeader, txLines, txFooter, null, null, null, null, null, null);
	}

	public TransactionData(TransactionHeader txHeader, List<TransactionLine> txLines, TransactionFooter txFooter,
			Date kitchenPrintedTimestamp, String customerPayterminalReceipt, String sellerPayterminalReceipt,
			TseSignature startTseSignature, TseSignature endTseSignature, String tsePubkey) {
		// id mirrors the header's id, or is null when there is no header.
		this.id = txHeader == null ? null : txHeader.id;
		this.txHeader = txHeader;
		this.txLines = txLines;
		this.txFooter = txFooter;
		this.kitchenPrintedTimestamp = kitchenPrintedTimestamp;
		this.customerPayterminalReceipt = customerPayterminalReceipt;
		this.sellerPayterminalReceipt = sellerPayterminalReceipt;
		this.startTseSignature = startTseSignature;
		this.endTseSignature = endTseSignature;
		this.tsePubkey = tsePubkey;
	}
	
	/**
	 * Appends into the list given to the constructor, so that list must be modifiable and
	 * non-null.
	 */
	public void addTransactionLines(List<TransactionLine> l) {
		this.txLines.addAll(l);
	}
	
	/**
	 * Returns a copy, so changes to the result do not touch txLines.
	 */
	public List<TransactionLine> getTransactionLines() {
		return new ArrayList<TransactionLine>(this.txLines);
	}

	/**
	 * A line qualifies when it is not a void itself (voidType is null) and no void line references
	 * it. For example, a sale line voided by a later line is excluded. Each line triggers a full
	 * scan, so the cost grows with the square of the line count.
	 */
	public List<TransactionLine> getVoidableTransactionLines() {
		List<TransactionLine> voidableTransactionLines = new ArrayList<>();
		
		for (TransactionLine txLine : this.txLines) {
			if (txLine.voidType == null && !this.isReferencedByVoidLine(txLine))
				voidableTransactionLines.add(txLine);
		}
		
        return voidableTransactionLines;
	}
	
	public boolean isReferencedByVoidLine(TransactionLine txLine) {
		boolean isReferenced = false;
		
		List<TransactionLine> txLines = getTransactionLines();
		
		for (TransactionLine subTxLine : txLines) {
			if (subTxLine.referencedTxLine != null) {
				// Skips lines that reference a different line; only a referencing line that has a
				// voidType counts.
				if (!subTxLine.referencedTxLine.id.equals(txLine.id))
					continue;

				if (subTxLine.voidType != null) {
					isReferenced = true;
					break;
				}
			}
		}
		
		return isReferenced;
	}

	/**
	 * Returns only direct children in list order, skipping lines without a parent; parentLine
	 * itself is not included.
	 */
	public List<TransactionLine> getTransactionLines(TransactionLine parentLine) {
		List<TransactionLine> l = new ArrayList<>();
		for (TransactionLine li: this.txLines) {
			if (li.parentTxLine == null) {
				continue;
			}
			
			if (li.parentTxLine.id.equals(parentLine.id)) {
				l.add(li);
			}
		}
		return l;
	}
}
