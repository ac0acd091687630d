/*
 * Maps a button on a selling-screen grid: its cell given by columnNo and rowNo with spans, its
 * label, its colours and the menu it belongs to. A button may also carry a PLU, a next menu, or
 * both. ORMLite refreshes these foreign objects automatically whenever the button is loaded.
 */
package com.lorbedex.oos.pos.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "screen_button")
public class ScreenButton {
	/*JPA*/@DatabaseField(id = true)
	public Long id;
	
	/*JPA*/@DatabaseField(canBeNull = false)
	public String label;
	
	/*JPA*/@DatabaseField()
	public Integer textSize;
	
	/*JPA*/@DatabaseField(canBeNull = false)
	public Integer columnNo;
	
	/*JPA*/@DatabaseField(canBeNull = false)
	public Integer rowNo;
	
	/*JPA*/@DatabaseField(canBeNull = false)
	public Integer colSpan;
	
	/*JPA*/@DatabaseField(canBeNull = false)
	public Integer rowSpan;

	/*JPA*/@DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true)
	public ScreenMenu menu;
	
	/*JPA*/@DatabaseField(foreign = true, foreignAutoRefresh = true)
	public PLU plu;
	
	/*JPA*/@DatabaseField(foreign = true, foreignAutoRefresh = true)
	public ScreenMenu nextMenu;
	
	/*JPA*/@DatabaseField(canBeNull = false)
	public String colorText;
	
	/*JPA*/@DatabaseField(canBeNull = false)
	public String colorBackground;
	
	/**
	 * pluId and nextMenuId appear only when set; colours and spans are not printed.
	 */
	public String toString() {
		StringBuilder b = new StringBuilder();
		b.append("ScreenButton ").append(id).append('[');
			 b.append("label:").append(label);
			 if (plu != null)
				 b.append(",pluId:").append(plu.id);
			 b.append(",col:").append(columnNo);
			 b.append(",row:").append(rowNo);
			 b.append(",textSize:").append(textSize);
			 b.append(",menuId:").append( (menu == null) ? null : menu.id);
			 if (nextMenu != null)
				 b.append(",nextMenuId:").append(nextMenu.id);
			 b.append(']');
		return b.toString();
	}
}
