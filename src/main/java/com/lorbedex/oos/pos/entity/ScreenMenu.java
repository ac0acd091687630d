/*
 * Maps a selling-screen menu: grid size in columns and rows, optional spacing, and flags for
 * showing the PLU number and price on buttons. Its buttons list is transient, so it is filled
 * outside the database mapping, and toString does not print it.
 */
package com.lorbedex.oos.pos.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

@DatabaseTable(tableName = "screen_menu")
public class ScreenMenu {
	
	/*JPA*/@DatabaseField(id = true)
	public Long id;
	
	/*JPA*/@DatabaseField(canBeNull = false)
	public String name;
	
	/*JPA*/@DatabaseField(canBeNull = false)
	public Integer columnCount;
	
	/*JPA*/@DatabaseField(canBeNull = false)
	public Integer rowCount;
	
	/*JPA*/@DatabaseField(canBeNull = true)
	public Integer spacing;
	
	/*JPA*/@DatabaseField(canBeNull = false)
	public Boolean displayPluNumber;

	/*JPA*/@DatabaseField(canBeNull = false)
	public Boolean displayPluPrice;
	
	/**
	 * Not a column; it stays null until it is assigned.
	 */
	public transient List<ScreenButton> buttons = null;

	public ScreenMenu() {
	}
	
	public String toString() {
		StringBuilder b = new StringBuilder();
		b.append("ScreenMenu ").append(id).append('[');
		b.append("name:").append(name);
			b.append(",cols:").append(columnCount);
			b.append(",rows:").append(rowCount);
			b.append(",spacing:").append(spacing);
			b.append(",displayPluNumber:").append(displayPluNumber);
			b.append(",displayPluPrice:").append(displayPluPrice);
			b.append(']');
		return b.toString();
	}
}
