/*
 * Printable, serializable report of one product's name and its specification entries, each tagged
 * as allergens or ingredients.
 */
package com.lorbedex.oos.pos.business.engine;

import com.lorbedex.oos.pos.business.peripheral.Printable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProductReport implements Serializable, Printable {
	private static final long serialVersionUID = 37050768689652462L;

	public static enum ProductSpecType {
		ALLERGENES, INGREDIENTS
	}

	public static class ProductSpec implements Serializable {
		private static final long serialVersionUID = 2564772188983799872L;
		public String description;
		public final ProductSpecType type;

		public ProductSpec(ProductSpecType type) {
			this.type = type;
		}
	}

	/**
	 * Package-private, so reports are created only within this package and their public fields are
	 * then filled directly.
	 */
	ProductReport() {
		super();
	}

	public String productName;

	public List<ProductSpec> specs = new ArrayList<ProductSpec>();

	@Override
	public String toString() {
		// Prints the class name, the hash code and only the count of specs, e.g.
		// "[productName:Soup,specs:2]" at the end, never the spec descriptions.
		StringBuilder sb = new StringBuilder(getClass().getName()
				+ hashCode());
		sb.append('[');
		sb.append("productName:");
		sb.append(productName);
		sb.append(',');
		sb.append("specs:");
		sb.append(specs.size());
		sb.append(']');
		return sb.toString();
	}
}
