/*
 * Maps a product row through ORMLite annotations and stores its tax-base price as three separate
 * columns: currency code, amount and scale. getTaxBasePrice and setTaxBasePrice convert those
 * columns to and from a Joda BigMoney. The non-persisted parts list decides whether the product
 * counts as a combo. isCombo, isComboWithAssortments and isPlainPlu all read that list, so the
 * caller must fill it before these give meaningful answers. toString builds a one-line debug
 * description that includes the ids of the foreign tax and deposit PLU.
 */
package com.lorbedex.oos.pos.entity;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.math.BigDecimal;
import java.util.List;

import org.joda.money.BigMoney;
import org.joda.money.CurrencyUnit;

@DatabaseTable(tableName = "product")
public class Product {
	
	/*JPA*/@DatabaseField(id = true)
	public Long id;
	
	/*JPA*/@DatabaseField(canBeNull = false)
	public String name;
	
	/*JPA*/@DatabaseField()
	public String nameShort;
	
	/*JPA*/@DatabaseField()
	public String ingredientInfo;
	
	/*JPA*/@DatabaseField()
	public String allergenInfo;
	
	/**
	 * Not a database column, since it is transient; null and an empty list both make the product a
	 * plain PLU.
	 */
	public transient List<ProductPart> parts = null;

	/*JPA*/@DatabaseField(canBeNull = false, dataType = DataType.ENUM_STRING)
	public ProductType type;
	
	/**
	 * Returns null unless all three columns are set; for example "EUR", 1.5 and scale 2 give EUR
	 * 1.50.
	 */
	public BigMoney getTaxBasePrice() {
		if (taxBasePriceCurrency != null && taxBasePriceAmount != null && taxBasePriceScale != null) {
			return BigMoney.ofScale(CurrencyUnit.getInstance(taxBasePriceCurrency), taxBasePriceAmount,
					taxBasePriceScale.intValue());
		}
		return null;
	}
	
	/**
	 * Returns false for a missing price as well as for a zero price.
	 */
	public boolean hasNonZeroTaxBasePrice() {
		BigMoney price = getTaxBasePrice();
		return price != null && !price.isZero();
	}

	/* JPA */
	@DatabaseField()
	protected String taxBasePriceCurrency;
	/* JPA */
	@DatabaseField()
	protected BigDecimal taxBasePriceAmount;
	/* JPA */
	@DatabaseField()
	protected Integer taxBasePriceScale;

	
	/**
	 * A null argument clears all three columns together, so getTaxBasePrice returns null again.
	 * The scale is kept so that BigMoney.ofScale rebuilds the same precision on reading.
	 */
	public void setTaxBasePrice(BigMoney p) {
		if (p != null) {
			taxBasePriceCurrency = p.getCurrencyUnit().getCurrencyCode();
			taxBasePriceAmount = p.getAmount();
			taxBasePriceScale = p.getScale();
		} else {
			taxBasePriceCurrency = null;
			taxBasePriceAmount = null;
			taxBasePriceScale = null;
		}
	}


	@DatabaseField()
	public Long printerId;
	
	/*JPA*/@DatabaseField(canBeNull = true, foreign = true)
	public PLU depositPlu;
	
	public boolean isCombo() {
		return parts != null && !parts.isEmpty();
	}
	
	// true if this combo has at least one assortment part
	public boolean isComboWithAssortments() {
		// A product without parts cannot have an assortment part.
		if (!isCombo()) {
			return false;
		}
		
		for (ProductPart part : parts) {
			if (part.type == ProductPart.ProductPartType.ASSORTMENT) {
				return true;
			}
		}
		return false;
	}

	public boolean isPlainPlu() {
		return !isCombo();
	}
	
	/*JPA*/@DatabaseField()
	public Integer courseDefault;

	/*JPA*/@DatabaseField(canBeNull = false, foreign = true)
	public Tax tax;

	public Product() {
	}
	
	public String toString() {
		StringBuilder b = new StringBuilder();
		b.append("Product ").append(id).append('[');
			b.append("productType:").append(type);
			b.append(",name:").append(name).append('(').append(nameShort).append(')');
			b.append(",printerId").append(printerId);
			b.append(",taxId:").append( (tax == null) ? null : tax.id);
			// The price is printed only when currency, amount and scale are all set.
			if (getTaxBasePrice() != null)
				b.append(",price:").append(taxBasePriceAmount).append(taxBasePriceCurrency);
			b.append(",depositPlu:").  append( (depositPlu == null) ? null : depositPlu.id);
			b.append(']');
		return b.toString();
	}
	
}
