/*
 * Maps a row of the discount table and turns its type and params text into a discount factor
 * relative to a gross amount. Only PERCENTAGE and ABSOLUTE_AMOUNT are handled; every other type,
 * including null, throws UnsupportedOperationException.
 */
package com.lorbedex.oos.pos.entity;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

import org.joda.money.BigMoney;

@DatabaseTable(tableName = "discount")
public class Discount {
    @DatabaseField(id = true)
    public Long         id;
    @DatabaseField(canBeNull = false, dataType = DataType.ENUM_STRING)
    public DiscountType type;
    @DatabaseField(canBeNull = false, unique = true)
    public String       name;
    @DatabaseField
    public String description;
    @DatabaseField
    public String       params;

    public BigDecimal getDiscountFactor(BigMoney grossAmount) {
        if(this.type == DiscountType.ABSOLUTE_AMOUNT) {
            // params holds a money string parsed by Joda-Money, and a discount larger than the
            // gross is capped at a factor of 1. For 2.50 off a gross of 10.00 the factor is 0.25,
            // computed to 20 decimal places with HALF_UP.
            BigMoney discountAmount = BigMoney.parse(this.params);
            
            if(discountAmount.isGreaterThan(grossAmount)) {
                return new BigDecimal(1);
            } else {
                return discountAmount.getAmount().divide(grossAmount.getAmount(), 20, RoundingMode.HALF_UP);
            }
        } 
        if(this.type == DiscountType.PERCENTAGE) {
            BigDecimal discountPercent;
            // With a percent sign the value is divided by 100, so 15% gives 0.15; without one the
            // value is used as the factor directly, so 0.15 stays 0.15 and 15 stays 15.
            if(this.params.contains("%")) {
                discountPercent = new BigDecimal(this.params.replaceAll("%", "")).divide(new BigDecimal(100), MathContext.DECIMAL64);
            } else {
                discountPercent = new BigDecimal(this.params);
            }
            return discountPercent; 
        }
        throw new UnsupportedOperationException("Cannot handle discount type "+this.type);
    }
    
    @Override
    public String toString() {
        return "Discount " + this.id + "[type:" + this.type + ",name:" + this.name + ",description:" + this.description + ",params:" + this.params + "]";
    }

}
