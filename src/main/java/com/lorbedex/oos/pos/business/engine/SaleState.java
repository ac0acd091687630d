/*
 * Holds the state of the sale in progress: its bill slot, an optional combo sale with assortment
 * clarifications, the current and last article text, a target slot number and the sticky slot. The
 * combo methods delegate to ComboSaleState and throw IllegalPosOperationException when no combo is
 * active. A combo is worked through in order: startComboSale, then getOpenClarification and
 * resolveAssortmentClarification for the current request, then nextAssortmentClarification, until
 * isComboComplete; clearComboSale drops it.
 */
package com.lorbedex.oos.pos.business.engine;

import com.lorbedex.oos.pos.entity.BillSlot;
import com.lorbedex.oos.pos.entity.PLU;
import com.lorbedex.oos.pos.entity.SalesType;

import java.util.List;

class SaleState {

    private BillSlot billSlot;
    private ComboSaleState comboSaleState;
    private String articleText;
    private String lastArticleText;
    private Integer forSlotNumber;
    private Integer stickySlot;

    SaleState(BillSlot billSlot) {
        this.billSlot = billSlot;
    }

    /**
     * Returns null when no slot is set, so callers must handle a missing bill id.
     */
    Long getBillId() {
        return billSlot == null ? null : billSlot.getBillId();
    }

    BillSlot getBillSlot() {
        return billSlot;
    }

    /**
     * Throws when no combo is active rather than returning an empty list.
     */
    List getAssortmentChoices(Long assortmentItemId) throws IllegalPosOperationException {
        if (comboSaleState == null) {
            throw new IllegalPosOperationException("Cannot return assortment choices of a combo sale as no combo sale with assortments is active!");
        }
        return comboSaleState.findResolvedChoices(assortmentItemId);
    }

    AssortmentClarificationRequest getOpenClarification() throws IllegalPosOperationException {
        if (comboSaleState == null || !comboSaleState.hasCurrentClarification()) {
            throw new IllegalPosOperationException("There are no open clarifications on combo sales!");
        }
        return comboSaleState.currentRequest();
    }

    List getNonAssortmentProducts() throws IllegalPosOperationException {
        if (comboSaleState == null) {
            throw new IllegalPosOperationException("Cannot return nonassortment products of a combo sale as no combo sale with assortments is active!");
        }
        return comboSaleState.getProducts();
    }

    PLU getComboPlu() throws IllegalPosOperationException {
        if (comboSaleState == null) {
            throw new IllegalPosOperationException("Cannot return the PLU of a combo sale as no combo sale with assortments is active!");
        }
        return comboSaleState.getPlu();
    }

    public String getArticleText() {
        return articleText;
    }
    
    public String getLastArticleText() {
        return lastArticleText;
    }

    SalesType getComboSalesType() throws IllegalPosOperationException {
        if (comboSaleState == null) {
            throw new IllegalPosOperationException("Cannot return the sales type of a combo sale as no combo sale with assortments is active!");
        }
        return comboSaleState.getSalesType();
    }

    public Integer getForSlotNumber() {
        return forSlotNumber;
    }

    boolean hasAssignedBillSlot() {
        // False both when no slot is set and when the slot is not assigned.
        return billSlot == null ? false : billSlot.isAssigned();
    }

    boolean hasComboSale() {
        return comboSaleState != null;
    }

    boolean isComboComplete() {
        // False when no combo is active, so a missing combo never counts as complete.
        return comboSaleState != null && !comboSaleState.hasMoreClarifications();
    }

    /**
     * Drops only the combo; the bill slot, the texts and the slot numbers are kept.
     */
    void clearComboSale() {
        this.comboSaleState = null;
    }

    void resolveAssortmentClarification(List resolved) throws IllegalPosOperationException {
        if (comboSaleState == null || !comboSaleState.hasCurrentClarification()) {
            throw new IllegalPosOperationException("Cannot resolve an assortment clarification as there are no open clarifications!");
        }
        comboSaleState.resolveCurrent(resolved);
    }

    void setBillSlot(BillSlot billSlot) {
        this.billSlot = billSlot;
    }

    /**
     * lastArticleText follows only non-null values: setting "Cola" and then null leaves
     * articleText null but lastArticleText "Cola".
     */
    public void setArticleText(String articleText) {
        this.articleText = articleText;
        if(articleText != null) {
        	this.lastArticleText = articleText;
        }
    }

    public void setForSlotNumber(Integer forSlotNumber) {
        this.forSlotNumber = forSlotNumber;
    }

    /**
     * The sticky sale slot activated last, or null when none was activated since this sale state
     * was created.
     */
    Integer getStickySlot() {
        return stickySlot;
    }

    void setStickySlot(Integer stickySlot) {
        this.stickySlot = stickySlot;
    }

    void startComboSale(PLU plu, SalesType salesType, Integer forSlotNumber) {
        // Creates combo state only for products that are combos with assortments; for any other
        // PLU an existing combo state stays as it is. A null plu throws NullPointerException.
        if (plu.product.isComboWithAssortments()) {
            comboSaleState = new ComboSaleState(plu, salesType);
        }
    }

    AssortmentClarificationRequest nextAssortmentClarification() throws IllegalPosOperationException {
        if (comboSaleState == null) {
            throw new IllegalPosOperationException("Cannot switch to next clarification request as no combo sale is pending!");
        }
        // The current request must be resolved before advancing, so resolveAssortmentClarification
        // has to be called first.
        if (!comboSaleState.isCurrentResolved()) {
            throw new IllegalPosOperationException("Cannot switch to next clarification request as the current request has not yet been resolved!");
        }
        return comboSaleState.advanceToNextRequest();
    }
}
