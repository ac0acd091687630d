/*
 * Converts a point-of-sale TransactionLine entity into a flat object of strings, numbers and ids,
 * and converts it back. `of` copies each field. It replaces the links to the header, parent line
 * and referenced line with their ids. It writes decimal, money and enum values as text. `toTxLine`
 * parses that text back with `new BigDecimal`, `BigMoney.parse` and `valueOf`. The no-argument
 * `toTxLine` leaves the three links empty, so callers that need them use the overload and pass in
 * entities they have looked up from `txId`, `parentId` and `referenceId`.
 */
package com.lorbedex.oos.pos.business.engine.masterclient;

import com.lorbedex.oos.pos.entity.SalesType;
import com.lorbedex.oos.pos.entity.TransactionHeader;
import com.lorbedex.oos.pos.entity.TransactionLine;
import com.lorbedex.oos.pos.entity.VoidType;

import java.math.BigDecimal;
import java.util.Date;

import org.joda.money.BigMoney;

public class TransactionLineTransferFacade {

    /**
     * `id` and `txId` are primitives, so they always hold a number; `parentId` and `referenceId`
     * are nullable Longs that stay null when the line has no parent or referenced line.
     */
    public long id;
    public Long parentId;
    public Long referenceId;
    public String cashFlowName;
    public long txId;
    public Integer course;
    public Date createTime;
    public String cashierName;
    public String cashierEmpNo;
    public String depositName;
    public String discountName;
    public String fractionBaseUnit;
    public String fractionInput;
    public String fractionInputUnit;
    public Integer fractionMultiplier;
    public String note;
    /**
     * The price fields hold `BigMoney.toString` text, a currency code followed by the amount such
     * as "EUR 12.50", which is the form `BigMoney.parse` reads back in `toTxLine`.
     */
    public String partPriceGross;
    public String partPriceNet;
    public String partPriceTax;
    public String partTaxBasePrice;
    public String pluName;
    public String pluNumber;
    public String priceGross;
    public Long productId;
    public String productName;
    public int quantity;
    public String salesType;
    public String taxName;
    public String taxRate;
    public String voidType;

    /**
     * Requires `txLine.tx` to be non-null, because its id is read without a check; every other
     * nullable link or value maps to null instead of failing.
     */
    public static TransactionLineTransferFacade of(TransactionLine txLine) {
        var f = new TransactionLineTransferFacade();
        f.txId = txLine.tx.id;
        f.id = txLine.id;
        f.parentId = txLine.parentTxLine != null ? txLine.parentTxLine.id : null;
        f.referenceId = txLine.referencedTxLine != null ? txLine.referencedTxLine.id : null;
        f.cashFlowName = txLine.cashFlowName;
        f.course = txLine.course;
        f.createTime = txLine.createTime;
        f.cashierName = txLine.cashierName;
        f.cashierEmpNo = txLine.cashierEmpNo;
        f.depositName = txLine.depositName;
        f.discountName = txLine.discountName;
        f.fractionBaseUnit = txLine.fractionBaseUnit;
        // `toPlainString` keeps the scale and avoids exponent notation, so an input of 0.500 is
        // written "0.500" and comes back from `new BigDecimal` with scale 3.
        f.fractionInput = txLine.fractionInput != null ? txLine.fractionInput.toPlainString() : null;
        f.fractionInputUnit = txLine.fractionInputUnit;
        f.fractionMultiplier = txLine.fractionMultiplier;
        f.note = txLine.note;
        f.partPriceGross = txLine.getPartPriceGross() != null ? txLine.getPartPriceGross().toString() : null;
        f.partPriceNet = txLine.getPartPriceNet() != null ? txLine.getPartPriceNet().toString() : null;
        f.partPriceTax = txLine.getPartPriceTax() != null ? txLine.getPartPriceTax().toString() : null;
        f.partTaxBasePrice = txLine.getPartTaxBasePrice() != null ? txLine.getPartTaxBasePrice().toString() : null;
        f.pluName = txLine.pluName;
        f.pluNumber = txLine.pluNumber;
        f.priceGross = txLine.getPriceGross() != null ? txLine.getPriceGross().toString() : null;
        f.productId = txLine.productId;
        f.productName = txLine.productName;
        f.quantity = txLine.quantity;
        // Enums travel as their `toString` text, which `toTxLine` turns back into constants with
        // `valueOf`.
        f.salesType = txLine.salesType != null ? txLine.salesType.toString() : null;
        f.taxName = txLine.taxName;
        f.taxRate = txLine.taxRate != null ? txLine.taxRate.toPlainString() : null;
        f.voidType = txLine.voidType != null ? txLine.voidType.toString() : null;
        return f;
    }

    /**
     * Lists every field except `createTime`, `cashierName` and `cashierEmpNo`.
     */
    @Override
    public String toString() {
        return "TransactionLineTransferFacade{" +
                "txId=" + txId +
                ", id=" + id +
                ", parentId=" + parentId +
                ", referenceId=" + referenceId +
                ", cashFlowName='" + cashFlowName + '\'' +
                ", course=" + course +
                ", depositName='" + depositName + '\'' +
                ", discountName='" + discountName + '\'' +
                ", fractionBaseUnit='" + fractionBaseUnit + '\'' +
                ", fractionInput='" + fractionInput + '\'' +
                ", fractionInputUnit='" + fractionInputUnit + '\'' +
                ", fractionMultiplier=" + fractionMultiplier +
                ", note='" + note + '\'' +
                ", partPriceGross='" + partPriceGross + '\'' +
                ", partPriceNet='" + partPriceNet + '\'' +
                ", partPriceTax='" + partPriceTax + '\'' +
                ", partTaxBasePrice='" + partTaxBasePrice + '\'' +
                ", pluName='" + pluName + '\'' +
                ", pluNumber='" + pluNumber + '\'' +
                ", priceGross='" + priceGross + '\'' +
                ", productId=" + productId +
                ", productName='" + productName + '\'' +
                ", quantity=" + quantity +
                ", salesType='" + salesType + '\'' +
                ", taxName='" + taxName + '\'' +
                ", taxRate='" + taxRate + '\'' +
                ", voidType='" + voidType + '\'' +
                '}';
    }

    /**
     * Builds the entity from the flat fields, then attaches the given header, parent and
     * reference; passing null for parent or reference leaves that link empty.
     */
    public TransactionLine toTxLine(TransactionHeader tx, TransactionLine parent, TransactionLine reference) {
        TransactionLine txLine = toTxLine();
        txLine.tx = tx;
        txLine.parentTxLine = parent;
        txLine.referencedTxLine = reference;
        return txLine;
    }

    /**
     * Sets no `tx`, `parentTxLine` or `referencedTxLine`, so `txId`, `parentId` and `referenceId`
     * are not carried into the entity by this method.
     */
    public TransactionLine toTxLine() {
        var txLine = new TransactionLine();
        txLine.id = id;
        txLine.cashFlowName = cashFlowName;
        txLine.course = course;
        txLine.createTime = createTime;
        txLine.cashierName = cashierName;
        txLine.cashierEmpNo = cashierEmpNo;
        txLine.depositName = depositName;
        txLine.discountName = discountName;
        txLine.fractionBaseUnit = fractionBaseUnit;
        // `new BigDecimal` throws `NumberFormatException` if the text is not a decimal number.
        txLine.fractionInput = fractionInput != null ? new BigDecimal(fractionInput) : null;
        txLine.fractionInputUnit = fractionInputUnit;
        txLine.fractionMultiplier = fractionMultiplier;
        txLine.note = note;
        // `BigMoney.parse` throws if the text is not a currency code followed by an amount.
        txLine.setPartPriceGross(partPriceGross != null ? BigMoney.parse(partPriceGross) : null);
        txLine.setPartPriceNet(partPriceNet != null ? BigMoney.parse(partPriceNet) : null);
        txLine.setPartPriceTax(partPriceTax != null ? BigMoney.parse(partPriceTax) : null);
        txLine.setPartTaxBasePrice(partTaxBasePrice != null ? BigMoney.parse(partTaxBasePrice) : null);
        txLine.pluName = pluName;
        txLine.pluNumber = pluNumber;
        txLine.setPriceGross(priceGross != null ? BigMoney.parse(priceGross) : null);
        txLine.productId = productId;
        txLine.productName = productName;
        txLine.quantity = quantity;
        // `valueOf` throws `IllegalArgumentException` when the string matches no constant name of
        // the enum.
        txLine.salesType = salesType != null ? SalesType.valueOf(salesType) : null;
        txLine.taxName = taxName;
        txLine.taxRate = taxRate != null ? new BigDecimal(taxRate) : null;
        txLine.voidType = voidType != null ? VoidType.valueOf(voidType) : null;
        return txLine;
    }
}
