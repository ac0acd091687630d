/*
 * ORMLite persister that stores a String array in one string column by joining the elements with
 * "|", and splits the column again on reading. The constructor is private, so it is obtained
 * through getSingleton.
 */
package com.lorbedex.oos.pos.entity;

import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.StringType;

import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StringArrayPersister extends StringType {

	public final static String SEPARATOR = "|";
	private static final StringArrayPersister singleton = new StringArrayPersister();

	private StringArrayPersister() {
		super(SqlType.STRING, new Class[] { String[].class } );
	}
	
	@Override
	public Object javaToSqlArg(FieldType fieldType, Object javaObject) {
		String[] strings = (String[]) javaObject;
		if (strings == null)
			return null;
		
		StringBuilder b = new StringBuilder();
		// Each element adds a trailing separator and the last one is removed afterwards. For
		// example, {"a", null, "b"} builds "a||b|" and ends as "a||b". An empty array skips this
		// block and yields "".
		if (strings.length >= 1) {
			for (String string: strings) {
				if (string == null) {
					b.append(SEPARATOR);
				} else {
					// A separator inside an element would create an extra element on reading, so
					// it is replaced by a blank.
					if (string.contains(SEPARATOR)) {
						logger.warn("String '" + string + "'in StringArrayPersister contains separator char. replaced by blank.");
						string = string.replace(SEPARATOR, " ");
					}
					b.append(string).append(SEPARATOR);
				}
			}
			b.deleteCharAt(b.length()-1);
		}
		return b.toString();
	}

	public Object sqlArgToJava(FieldType fieldType, Object sqlArg, final int columnPos) {
		String sqlStr = (String) sqlArg;
		if (sqlStr == null)
			return null;
		else {
				String split = Pattern.quote(SEPARATOR);
				// Limit -1 keeps trailing empty fields, so "a||" reads back as three elements.
				String[] strings = sqlStr.split(split, -1);
				
				// convert empty strings to null
				for (int i = 0; i < strings.length; i++) {
					if (strings[i] != null && strings[i].trim().isEmpty())
						strings[i] = null;
				}
				
				return strings;
			}
	}

	private final static Logger logger = LoggerFactory.getLogger(StringArrayPersister.class);
	
	public static StringArrayPersister getSingleton() {
		return singleton;
	}

}
