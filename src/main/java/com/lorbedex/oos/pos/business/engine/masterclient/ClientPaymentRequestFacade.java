/*
 * Carries a payment request for one bill and slot. Money values such as the amount received,
 * balances, tip and gross total travel as strings, alongside terminal receipt texts, discount
 * names and customer data. No conversion or checking happens here.
 */
package com.lorbedex.oos.pos.business.engine.masterclient;

import com.lorbedex.oos.pos.entity.PaymentType;

import java.util.ArrayList;

public class ClientPaymentRequestFacade {
    public Integer slotId;
    public long billId;
    public PaymentType paymentType;
    public String paymentInfo;
    public String moneyReceived;

    public String oldBalance;
    public String newBalance;

    public ArrayList<String> discountNames;

    public String tip;
    public String opiSellerReceiptText;
    public String opiCustomerReceiptText;
    public Long clientNo;
    public Long customerNumber;
    public String customerNameAddress;
    public String empNo;

    public String totalGross;
    public String onlinePaymentCardNo;
}
