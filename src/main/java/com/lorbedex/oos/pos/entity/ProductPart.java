/*
 * Maps one component row of a combo product; parent points at the owning Product. The type field
 * says which reference is meant, product or assortment. Parts order by position through compareTo,
 * and toString prints only the reference that matches the type.
 */
package com.lorbedex.oos.pos.entity;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "product_part")
public class ProductPart implements Comparable<ProductPart> {
	
	/**
	 * RAW_MATERIAL parts print neither a product nor an assortment reference in toString.
	 */
	public static enum ProductPartType {
		PRODUCT,		// references a product
		ASSORTMENT,		// references an assortment
		RAW_MATERIAL
	}
	
	/*JPA*/@DatabaseField(id = true)
	public Long id;
	
	/*JPA*/@DatabaseField(canBeNull = false, foreign = true)
	public Product parent;
	
	/*JPA*/@DatabaseField(canBeNull = false)
	public long amount;
	
	/*JPA*/@DatabaseField(canBeNull = false)
	public long maxAmount;
	
	/*JPA*/@DatabaseField(canBeNull = false)
	public int position;
	
	/*JPA*/@DatabaseField(canBeNull = false, dataType = DataType.ENUM_STRING)
	public ProductPartType type;
	
	/*JPA*/@DatabaseField(foreign = true)
	public Product product;
	
	/*JPA*/@DatabaseField(foreign = true)
	public Assortment assortment;
	
	/**
	 * Gives a negative result when this part comes first; for example, positions 2 and 5 give -3.
	 */
	public int compareTo(ProductPart pp) {
		return this.position - pp.position;
	}


	public String toString() {
		StringBuilder b = new StringBuilder();
		// A null type prints "???" in place of the type name.
		b.append("ProductPart:").append(type == null ? "???" : type.name()).append(' ').append(id).append('[');
			b.append("parent:").append( (parent == null) ? null : parent.id);
			b.append(",amount:").append(amount).append(",maxAmount:").append(maxAmount).append(",position:").append(position);
			if (type == ProductPartType.PRODUCT)
				b.append(",product:").append( (product == null) ? null : product.id);
			else if (type == ProductPartType.ASSORTMENT)
				b.append(",assortment:").append( (assortment == null) ? null : assortment.id);
			b.append(']');
		return b.toString();
	}
}
