/*
 * Converts a TransactionFooter to and from a flat form in which money amounts, tax rates and enum
 * values are plain strings; MasterPaymentResponseFacade carries it as bookedFooter. The static
 * factory of reads the footer through its money getters and public fields and writes text.
 * toTxFooter parses that text back into a new footer over the same set of fields, undoing each
 * conversion that of applied. A null value stays null in both directions, because each conversion
 * first checks for null. referencedTx is handed along as the same object rather than being
 * converted.
 */
package com.lorbedex.oos.pos.business.engine.masterclient;

import com.lorbedex.oos.pos.entity.PaymentType;
import com.lorbedex.oos.pos.entity.TransactionFooter;
import com.lorbedex.oos.pos.entity.TransactionHeader;
import com.lorbedex.oos.pos.entity.VoidType;

import java.math.BigDecimal;
import java.util.Date;

import org.joda.money.BigMoney;

/**
 * Each of the six tax groups carries tax, gross, net and rate. Money is held in BigMoney text
 * form, rates in plain decimal form and enums by name.
 */
public class TransactionFooterTransferFacade {

    public Long id;
    public int noLines;
    public String amountGross;
    public Date endTime;

    public String tax1Tax;
    public String tax1Gross;
    public String tax1Net;
    public String tax1Rate;

    public String tax2Tax;
    public String tax2Gross;
    public String tax2Net;
    public String tax2Rate;

    public String tax3Tax;
    public String tax3Gross;
    public String tax3Net;
    public String tax3Rate;

    public String tax4Tax;
    public String tax4Gross;
    public String tax4Net;
    public String tax4Rate;

    public String tax5Tax;
    public String tax5Gross;
    public String tax5Net;
    public String tax5Rate;

    public String tax6Tax;
    public String tax6Gross;
    public String tax6Net;
    public String tax6Rate;

    public String paymentType;
    public String paymentInfo;
    public Integer slotId;
    public String voidType;
    public String voidReason;
    public TransactionHeader referencedTx;
    public String amountNet;
    public String discountGross;
    public String cashGiven;
    public String cashReturn;
    public String paymentCashierName;
    public String paymentCashierEmpNo;
    public Long customerNumber;
    public String customerNameAddress;

    /**
     * Builds a facade from an existing footer, which must not be null because its fields are read
     * at once. BigMoney.toString writes the currency code and then the amount, for example "EUR
     * 12.50", and toTxFooter parses that same form.
     */
    public static TransactionFooterTransferFacade of(TransactionFooter footer) {
        TransactionFooterTransferFacade facade = new TransactionFooterTransferFacade();
        // Scalar fields and customer data are copied as they are; only money, rates and enums
        // change form.
        facade.id = footer.id;
        facade.noLines = footer.noLines;
        facade.endTime = footer.endTime;
        facade.paymentCashierName = footer.paymentCashierName;
        facade.paymentCashierEmpNo = footer.paymentCashierEmpNo;
        // The enum is stored via toString and read back with VoidType.valueOf, so the round trip
        // works only while toString yields the constant's name.
        facade.voidType = footer.voidType != null ? footer.voidType.toString() : null;
        facade.voidReason = footer.voidReason;
        facade.referencedTx = footer.referencedTx;

        // A null amount becomes a null string, which toTxFooter turns back into null rather than
        // trying to parse it.
        facade.amountGross = footer.getAmountGross() != null ?  footer.getAmountGross().toString() : null;
        facade.amountNet = footer.getAmountNet() != null ? footer.getAmountNet().toString() : null;

        // Tax groups 1 to 6 follow one pattern: three money values through getters, then the rate
        // through the public field.
        facade.tax1Tax = footer.getTax1Tax() != null ? footer.getTax1Tax().toString() : null;
        facade.tax1Gross = footer.getTax1Gross()!= null ? footer.getTax1Gross().toString() : null;
        facade.tax1Net = footer.getTax1Net() != null ? footer.getTax1Net().toString() : null;
        // toPlainString avoids exponent notation, so a rate held as 1E+1 is written as "10" rather
        // than "1E+1".
        facade.tax1Rate = footer.tax1Rate != null ? footer.tax1Rate.toPlainString() : null;

        facade.tax2Tax = footer.getTax2Tax() != null ? footer.getTax2Tax().toString() : null;
        facade.tax2Gross = footer.getTax2Gross() != null ? footer.getTax2Gross().toString() : null;
        facade.tax2Net = footer.getTax2Net() != null ? footer.getTax2Net().toString() : null;
        facade.tax2Rate = footer.tax2Rate != null ? footer.tax2Rate.toPlainString() : null;

        facade.tax3Tax = footer.getTax3Tax() != null ? footer.getTax3Tax().toString() : null;
        facade.tax3Gross = footer.getTax3Gross() != null ? footer.getTax3Gross().toString() : null;
        facade.tax3Net = footer.getTax3Net() != null ? footer.getTax3Net().toString() : null;
        facade.tax3Rate = footer.tax3Rate != null ? footer.tax3Rate.toPlainString() : null;

        facade.tax4Tax = footer.getTax4Tax() != null ? footer.getTax4Tax().toString() : null;
        facade.tax4Gross = footer.getTax4Gross() != null ? footer.getTax4Gross().toString() : null;
        facade.tax4Net = footer.getTax4Net() != null ? footer.getTax4Net().toString() : null;
        facade.tax4Rate = footer.tax4Rate != null ? footer.tax4Rate.toPlainString() : null;

        facade.tax5Tax = footer.getTax5Tax() != null ? footer.getTax5Tax().toString() : null;
        facade.tax5Gross = footer.getTax5Gross() != null ? footer.getTax5Gross().toString() : null;
        facade.tax5Net = footer.getTax5Net() != null ? footer.getTax5Net().toString() : null;
        facade.tax5Rate = footer.tax5Rate != null ? footer.tax5Rate.toPlainString() : null;

        facade.tax6Tax = footer.getTax6Tax() != null ? footer.getTax6Tax().toString() : null;
        facade.tax6Gross = footer.getTax6Gross() != null ? footer.getTax6Gross().toString() : null;
        facade.tax6Net = footer.getTax6Net() != null ? footer.getTax6Net().toString() : null;
        facade.tax6Rate = footer.tax6Rate != null ? footer.tax6Rate.toPlainString() : null;

        // Handled like voidType; toTxFooter reads it back with PaymentType.valueOf.
        facade.paymentType = footer.paymentType != null ? footer.paymentType.toString() : null;
        facade.paymentInfo = footer.paymentInfo;
        facade.slotId = footer.slotId;

        // Cash given, cash return and discount become BigMoney strings in the same way, and null
        // values stay null.
        facade.cashGiven = footer.getCashGiven() != null ? footer.getCashGiven().toString() : null;
        facade.cashReturn = footer.getCashReturn() != null ? footer.getCashReturn().toString() : null;
        facade.discountGross = footer.getDiscountGross() != null ? footer.getDiscountGross().toString() : null;

        facade.customerNumber = footer.getCustomerNumber();
        facade.customerNameAddress = footer.getCustomerNameAddress();

        return facade;
    }

    /**
     * Creates a new footer from this facade's strings. BigMoney.parse expects the
     * currency-then-amount form that of writes, such as "EUR 12.50", and throws
     * IllegalArgumentException on other text, which ends the whole conversion.
     */
    public TransactionFooter toTxFooter() {
        TransactionFooter footer = new TransactionFooter();
        // Scalar fields come back unchanged, and referencedTx is the very object the facade held.
        footer.id = id;
        footer.noLines = noLines;
        footer.endTime = endTime;
        footer.paymentCashierName = paymentCashierName;
        footer.paymentCashierEmpNo = paymentCashierEmpNo;
        // VoidType.valueOf throws IllegalArgumentException for any name that is not one of its
        // constants.
        footer.voidType = voidType != null ? VoidType.valueOf(voidType) : null;
        footer.voidReason = voidReason;
        footer.referencedTx = referencedTx;

        // Money goes in through the footer's setters, mirroring the getters used in of; rates are
        // assigned to the public fields directly.
        footer.setAmountGross(amountGross != null ? BigMoney.parse(amountGross) : null);
        footer.setAmountNet(amountNet != null ?  BigMoney.parse(amountNet): null);

        footer.setTax1Tax(tax1Tax != null ? BigMoney.parse(tax1Tax) : null);
        footer.setTax1Gross(tax1Gross != null ? BigMoney.parse(tax1Gross) : null);
        footer.setTax1Net(tax1Net != null ? BigMoney.parse(tax1Net) : null);
        // new BigDecimal keeps the digits as written: "10" comes back as 10 with scale 0, even if
        // the sent rate was 1E+1 with scale -1. The value is equal, but the scale may differ.
        footer.tax1Rate= tax1Rate != null ? new BigDecimal(tax1Rate) : null;

        footer.setTax2Tax(tax2Tax != null ? BigMoney.parse(tax2Tax) : null);
        footer.setTax2Gross(tax2Gross != null ? BigMoney.parse(tax2Gross) : null);
        footer.setTax2Net(tax2Net != null ? BigMoney.parse(tax2Net) : null);
        footer.tax2Rate= tax2Rate != null ? new BigDecimal(tax2Rate) : null;

        footer.setTax3Tax(tax3Tax != null ? BigMoney.parse(tax3Tax) : null);
        footer.setTax3Gross(tax3Gross != null ? BigMoney.parse(tax3Gross) : null);
        footer.setTax3Net(tax3Net != null ? BigMoney.parse(tax3Net) : null);
        footer.tax3Rate= tax3Rate != null ? new BigDecimal(tax3Rate) : null;

        footer.setTax4Tax(tax4Tax != null ? BigMoney.parse(tax4Tax) : null);
        footer.setTax4Gross(tax4Gross != null ? BigMoney.parse(tax4Gross) : null);
        footer.setTax4Net(tax4Net != null ? BigMoney.parse(tax4Net) : null);
        footer.tax4Rate= tax4Rate != null ? new BigDecimal(tax4Rate) : null;

        footer.setTax5Tax(tax5Tax != null ? BigMoney.parse(tax5Tax) : null);
        footer.setTax5Gross(tax5Gross != null ? BigMoney.parse(tax5Gross) : null);
        footer.setTax5Net(tax5Net != null ? BigMoney.parse(tax5Net) : null);
        footer.tax5Rate= tax5Rate != null ? new BigDecimal(tax5Rate) : null;

        footer.setTax6Tax(tax6Tax != null ? BigMoney.parse(tax6Tax) : null);
        footer.setTax6Gross(tax6Gross != null ? BigMoney.parse(tax6Gross) : null);
        footer.setTax6Net(tax6Net != null ? BigMoney.parse(tax6Net) : null);
        footer.tax6Rate= tax6Rate != null ? new BigDecimal(tax6Rate) : null;

        // PaymentType.valueOf fails the same way as VoidType.valueOf for an unknown name.
        footer.paymentType = paymentType != null ? PaymentType.valueOf(paymentType) : null;
        footer.paymentInfo = paymentInfo;
        footer.slotId = slotId;

        footer.setCashGiven(cashGiven!= null ? BigMoney.parse(cashGiven) : null);
        footer.setCashReturn(cashReturn != null ? BigMoney.parse(cashReturn) : null);
        footer.setDiscountGross(discountGross != null ? BigMoney.parse(discountGross) : null);

        footer.setCustomerNumber(customerNumber);
        footer.setCustomerNameAddress(customerNameAddress);

        return footer;
    }

}
