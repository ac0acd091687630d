/*
 * Converts java.util.Date to and from a text column for ORMLite. Writing formats the date with
 * ISO_DATETIME_FORMAT_ANDROID, which includes a numeric zone offset. Reading goes through parse,
 * which reads that same fixed layout back by character position. A new SimpleDateFormat is created
 * for each call rather than shared.
 */
package com.lorbedex.oos.pos.entity;

import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.StringType;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTimePersister extends StringType {

    private static final DateTimePersister  singleton                = new DateTimePersister();
    public static final String              ISO_DATETIME_FORMAT_ANDROID = "yyyy-MM-dd HH:mm:ss.SSSZ";
    
    private DateTimePersister() {
        super(SqlType.STRING, new Class<?>[]{Date.class});
    }
    
    @Override
    public Object javaToSqlArg(FieldType fieldType, Object javaObject) {
        Date date = (Date)javaObject;
        if(date == null)
            return null;
        SimpleDateFormat df = new SimpleDateFormat(ISO_DATETIME_FORMAT_ANDROID);
        return df.format(date);
    }

    /**
     * Parses ISO date time strings field by field instead of using SimpleDateFormat.
     */
    public static Date parse(String sqlString) throws SQLException {
        if(sqlString == null)
            return null;

        try {
            Calendar calendar = Calendar.getInstance();
            
            // Positions follow the written layout: year 0-3, month 5-6, day 8-9, hour 11-12,
            // minute 14-15, second 17-18, milliseconds 20-22, offset sign 23, offset hours 24-25
            // and minutes 26-27. Calendar months are zero-based, hence the minus one.
            calendar.set(Calendar.YEAR, Integer.valueOf(sqlString.substring(0, 4)));
            calendar.set(Calendar.MONTH, Integer.valueOf(sqlString.substring(5, 7))-1);
            calendar.set(Calendar.DAY_OF_MONTH, Integer.valueOf(sqlString.substring(8, 10)));
            calendar.set(Calendar.HOUR_OF_DAY, Integer.valueOf(sqlString.substring(11, 13)));
            calendar.set(Calendar.MINUTE, Integer.valueOf(sqlString.substring(14, 16)));
            calendar.set(Calendar.SECOND, Integer.valueOf(sqlString.substring(17, 19)));
            calendar.set(Calendar.MILLISECOND, Integer.valueOf(sqlString.substring(20, 23)));
            // Any character other than '+' counts as a negative offset.
            int sign = sqlString.charAt(23)=='+'? +1:-1;
            int zoneHours = Integer.valueOf(sqlString.substring(24, 26));
            int zoneMinutes = Integer.valueOf(sqlString.substring(26, 28));
            // The offset in milliseconds is sign * (hours*60 + minutes) * 60000, so -0230 gives
            // -9,000,000. Setting DST_OFFSET to zero makes this offset alone decide the instant,
            // not the default zone.
            calendar.set(Calendar.ZONE_OFFSET, sign * ((zoneHours*60) + zoneMinutes) * 60 * 1000);
            calendar.set(Calendar.DST_OFFSET, 0);
    
            return calendar.getTime();
        } catch(Exception ex) {
            throw new SQLException("Unable to parse date string "+sqlString, ex);
        }
    }
    
    @Override
    public Object sqlArgToJava(FieldType fieldType, Object sqlArg, int columnPos) throws SQLException {
        String sqlString = (String)sqlArg;

        return parse(sqlString);
    }

    public static DateTimePersister getSingleton() {
        return singleton;
    }
}
