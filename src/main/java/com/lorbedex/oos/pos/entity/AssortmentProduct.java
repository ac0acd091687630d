/*
 * Maps one row of the assortment_product table, which links an assortment to a product with a sort
 * position and an optional price modification. The uniqueCombo on assortment and product allows
 * each product at most once per assortment. The price modification is kept in three nullable
 * columns (amount, currency code and scale). getPriceModification rebuilds them into a BigMoney
 * and setPriceModification splits one apart, while compareTo orders entries by position.
 */
package com.lorbedex.oos.pos.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.math.BigDecimal;

import org.joda.money.BigMoney;
import org.joda.money.CurrencyUnit;

@DatabaseTable(tableName = "assortment_product")
public class AssortmentProduct implements Comparable<AssortmentProduct>{
    @DatabaseField(canBeNull = false, foreign = true, uniqueCombo = true)
    public Assortment       assortment;
    @DatabaseField(canBeNull = false, foreign = true, uniqueCombo = true)
    public Product          product;
    @DatabaseField(canBeNull = false)
    public int              position;
    @DatabaseField
    protected BigDecimal    priceModAmount;
    @DatabaseField
    protected String        priceModCurrency;
    @DatabaseField
    protected Integer       priceModScale;
    
    public BigMoney getPriceModification() {
        // If any one of the three columns is null the result is null, so a partly filled row reads
        // as having no modification.
        if(priceModCurrency!=null && priceModAmount!=null && priceModScale!=null)
            return BigMoney.ofScale(CurrencyUnit.getInstance(priceModCurrency), priceModAmount, priceModScale);
        return null;
    }
    public void setPriceModification(BigMoney price) {
        if(price!=null) {
            this.priceModCurrency = price.getCurrencyUnit().getCurrencyCode();
            this.priceModAmount = price.getAmount();
            this.priceModScale = price.getScale();
        } else {
            this.priceModCurrency = null;
            this.priceModAmount = null;
            this.priceModScale = null;
        }
    }
    
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("AssortmentProduct");
        builder.append('[');
        builder.append("assortment:");
        builder.append(assortment == null ? null : assortment.id);
        builder.append(',');
        builder.append("product:");
        builder.append(product == null ? null : product.id);
        builder.append(',');
        builder.append("position:");
        builder.append(position);
        // Appends the price only when all three parts are present, and prints the raw amount
        // followed by the currency code.
        if(this.getPriceModification() != null)  {
            builder.append(',');
            builder.append("price:");
            builder.append(priceModAmount);
            builder.append(priceModCurrency);
        }
        builder.append(']');
        return builder.toString();
    }
    
    @Override
    public int compareTo(AssortmentProduct ap) {
        return position - ap.position;
    }

}
