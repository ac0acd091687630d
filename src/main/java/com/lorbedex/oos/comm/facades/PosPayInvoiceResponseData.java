/*
 * Response payload carrying an invoice number and whether it was newly created.
 */
package com.lorbedex.oos.comm.facades;

public class PosPayInvoiceResponseData {

	public String invoiceNumber;
	public boolean newlyCreated;
	
}
