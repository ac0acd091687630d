/*
 * Maps a tax definition row: a unique name, a country stored as its enum name, a comment, an
 * active flag and up to four optional decimal values, valueR1 to valueR4. toString prints only the
 * values that are set.
 */
package com.lorbedex.oos.pos.entity;

import com.lorbedex.oos.common.types.Country;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.math.BigDecimal;

@DatabaseTable(tableName = "tax")
public class Tax {
	
	/*JPA*/@DatabaseField(id = true)
	public Long id;
	
	/*JPA*/@DatabaseField(canBeNull = false, unique = true)
	public String name;

	/*JPA*/@DatabaseField(canBeNull = false, dataType = DataType.ENUM_STRING, width=2)
	public Country country;			//	"DE"

	/*JPA*/@DatabaseField(canBeNull = false)
	public String comment;
	
	/*JPA*/@DatabaseField(canBeNull = false)
	public Boolean active;
	
	/*JPA*/@DatabaseField(dataType = DataType.BIG_DECIMAL)
	public BigDecimal valueR1;
	
	/*JPA*/@DatabaseField(dataType = DataType.BIG_DECIMAL)
	public BigDecimal valueR2;
	
	/*JPA*/@DatabaseField(dataType = DataType.BIG_DECIMAL)
	public BigDecimal valueR3;
	
	/*JPA*/@DatabaseField(dataType = DataType.BIG_DECIMAL)
	public BigDecimal valueR4;

	public Tax() {
	}
	
	public String toString() {
		StringBuilder b = new StringBuilder();
		b.append("Tax ").append(id).append('[');
			// Needs country to be set, because name() is called on it directly.
			b.append("name:").append(name).append('(').append(country.name()).append(')');
			b.append(",comment:").append(comment);
			b.append(",active:").append(active);
			if (valueR1 != null)
				b.append(",valueR1:").append(valueR1);
			if (valueR2 != null)
				b.append(",valueR2:").append(valueR2);
			if (valueR3 != null)
				b.append(",valueR3:").append(valueR3);
			if (valueR4 != null)
				b.append(",valueR4:").append(valueR4);
			b.append(']');
		return b.toString();
	}
}
