/*
 * Maps a price look-up entry in the plu table: a numbered, named sale item that points at a
 * product, with a gross price, fraction settings and optional scan codes. As in AssortmentProduct,
 * the price lives in three nullable columns that getPriceGross joins and setPriceGross splits.
 * Scan codes are kept in one ';'-joined column behind getScanCodes and setScanCodes. The fraction
 * base unit says whether quantities are counted in money or in pieces, and PluNumComparator sorts
 * PLUs by number.
 */
package com.lorbedex.oos.pos.entity;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.joda.money.BigMoney;
import org.joda.money.CurrencyUnit;

@DatabaseTable(tableName = "plu")
public class PLU {
    /**
     * Values of fractionBaseUnit that isMeasuredInMoney and isMeasuredInPieces test for; the
     * comparison is exact and case-sensitive.
     */
    public static final String FRACTION_UNIT_MONEY = "_MONEY";
    public static final String FRACTION_UNIT_PIECE = "_PIECE";

    private static final String SCAN_CODE_SEPARATOR = ";";
    
    @DatabaseField(id = true)
    public Long                 id;
    @DatabaseField(canBeNull = false, unique = true)
    public String               number;
    @DatabaseField(canBeNull = false)
    public String               name;
    @DatabaseField(canBeNull = false, foreign = true)
    public Product              product;
    @DatabaseField(canBeNull = false, dataType = DataType.ENUM_STRING)
    public SalesTypeSetting     salesTypeSetting;
    @DatabaseField
    protected BigDecimal        priceGrossAmount;
    @DatabaseField
    protected String            priceGrossCurrency;
    @DatabaseField
    protected Integer           priceGrossScale;
    @DatabaseField(canBeNull = false)
    public String               fractionBaseUnit;
    @DatabaseField(canBeNull = false)
    public String               fractionInputUnit;
    @DatabaseField(canBeNull = false)
    public Integer              fractionMultiplier;
    @DatabaseField(canBeNull = false)
    public Integer              fractionScale;
    
    @DatabaseField(canBeNull = true)
    protected String            scanCodes;
    
    public static class PluNumComparator implements Comparator<PLU> {
        @Override
        public int compare(PLU p1, PLU p2) {
            // Nulls sort first, both for a missing PLU and for a missing number. Otherwise numbers
            // compare by character ignoring case, so a10 equals A10 and A10 sorts before A9.
            if(p1 == null && p2 == null) return 0;
            if(p1 == null && p2 != null) return -1;
            if(p1 != null && p2 == null) return 1;
            if(p1.number == null && p2.number == null) return 0;
            if(p1.number == null && p2.number != null) return -1;
            if(p1.number != null && p2.number == null) return 1;
            return p1.number.compareToIgnoreCase(p2.number);
        }
    }
    
    public BigMoney getPriceGross() {
        // Returns null unless amount, currency and scale are all set.
        if(priceGrossCurrency!=null && priceGrossAmount!=null && priceGrossScale!=null)
            return BigMoney.ofScale(CurrencyUnit.getInstance(priceGrossCurrency), priceGrossAmount, priceGrossScale);
        return null;
    }

    public void setPriceGross(BigMoney price) {
          if(price!=null) {
            this.priceGrossCurrency = price.getCurrencyUnit().getCurrencyCode();
            this.priceGrossAmount = price.getAmount();
            this.priceGrossScale = price.getScale();
        } else {
            this.priceGrossCurrency = null;
            this.priceGrossAmount = null;
            this.priceGrossScale = null;
        }
    }

    public List<String> getScanCodes() {
        // Splitting drops trailing empty codes, and the list from Arrays.asList is fixed-size, so
        // callers cannot add to it.
        if(scanCodes != null)
            return Arrays.asList(scanCodes.split(SCAN_CODE_SEPARATOR));
        else
            return new ArrayList<>();
    }

    public void setScanCodes(List<String> scanCodes) {
        // Both null and an empty list are stored as null, so they read back as an empty list. For
        // [400, 401] the column holds 400;401. A code containing ';' would come back as two codes.
        if(scanCodes == null || scanCodes.isEmpty()) {
            this.scanCodes = null;
        } else {
            StringBuffer sb = new StringBuffer();
            for(Iterator<String> iter = scanCodes.iterator(); iter.hasNext();) {
                sb.append(iter.next());
                if(iter.hasNext())
                    sb.append(SCAN_CODE_SEPARATOR);
            }
            this.scanCodes = sb.toString();
        }
    }
    
    public boolean isMeasuredInMoney() {
        return this.fractionBaseUnit.equals(FRACTION_UNIT_MONEY);
    }

    public boolean isMeasuredInPieces() {
        return this.fractionBaseUnit.equals(FRACTION_UNIT_PIECE);
    }
    
    public boolean isDiscountable() {
        // product is a foreign field without auto-refresh, so ORMLite fills only its id on load.
        // The product must be refreshed before this call, or its type is null and this returns
        // false.
        return this.product.type==ProductType.REGULAR;
    }
    
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("PLU ");
        builder.append(id);
        builder.append('[');
        builder.append("number:");
        builder.append(number);
        builder.append('(');
        builder.append(name);
        builder.append(')');
        builder.append(',');
        builder.append("product:");
        builder.append(product == null ? null : product.id);
        if(this.getPriceGross() != null) {
            builder.append(',');
            builder.append("price:");
            builder.append(priceGrossAmount);
            builder.append(priceGrossCurrency);
        }
        builder.append(',');
        builder.append("fraction:");
        builder.append(this.fractionBaseUnit);
        builder.append('/');
        builder.append(this.fractionInputUnit);
        // Fraction settings print as base/input*multiplier.scale.
        builder.append('*');
        builder.append(fractionMultiplier);
        builder.append('.');
        builder.append(fractionScale);
        builder.append(']');
        return builder.toString();
    }
        
}
