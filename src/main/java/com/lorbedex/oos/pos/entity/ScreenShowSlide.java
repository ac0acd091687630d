package com.lorbedex.oos.pos.entity;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One slide of a screen show. etag and lastModified hold HTTP cache validators, and cacheURI stays
 * null until a local copy exists.
 */
@DatabaseTable(tableName = "screen_show_slide")
public class ScreenShowSlide {

	/**
	 * Stored by constant name, so renaming a constant breaks saved slides.
	 */
	public enum TransitionType {
	    FADE,
	    ZOOM,
	    SLIDE_AND_ZOOM,
	    FLIP_HORIZONTAL,
	    FLIP_VERTICAL,
	    RANDOM
	}

	/*JPA*/@DatabaseField(id = true)
	public Long id;

	/*JPA*/@DatabaseField(dataType = DataType.ENUM_STRING, canBeNull = false)
	public TransitionType transitionType;
		
	/*JPA*/@DatabaseField(canBeNull = false)
	public String url;
	
	// how long this slide is displayed
	/*JPA*/@DatabaseField(canBeNull = false)
	public Integer duration;
	
	// timestamp for "valid until". after this, download is necessary to display the slide properly
	/*JPA*/@DatabaseField(canBeNull = false)
	public Long expires;
	
	// web caching header fields, see RFC2616
	/*JPA*/@DatabaseField(canBeNull = true)
	public String etag;
	/*JPA*/@DatabaseField(canBeNull = true)
	public String lastModified;
	
	// the location of the local cached file
	/*JPA*/@DatabaseField(canBeNull = true)
	public String cacheURI;
}
