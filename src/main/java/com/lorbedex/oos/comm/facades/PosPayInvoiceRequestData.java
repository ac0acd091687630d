/*
 * Request payload for an invoice: tenant, shift, transaction, POS and store ids, a Customer
 * entity, and booking date, gross amount and bill content carried as strings.
 */
package com.lorbedex.oos.comm.facades;

import com.lorbedex.oos.pos.entity.Customer;

public class PosPayInvoiceRequestData {

    public Long tenantId;
	public Long shiftId;
	public String description;
	public String bookingDate;
	public Long txId;
	public Long posNo;
	public Long storeNo;
    public Customer customer;
    public String totalGrossAmount;
    public String billContent;
	
}
