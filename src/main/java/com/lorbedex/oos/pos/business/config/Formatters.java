/*
 * Bundles the six formatters of one device configuration: money amounts, dates, times, date-times,
 * short dates and fractions. Callers read them directly from the public final fields.
 */
package com.lorbedex.oos.pos.business.config;

import java.text.DateFormat;
import java.text.NumberFormat;

import org.joda.money.format.MoneyFormatter;

/**
 * The formats of one device configuration, built once by ConfigManager.getFormatters() and handed
 * to the printers.
 */
public final class Formatters {
    /**
     * The final fields only fix which formatter objects are held. The DateFormat and NumberFormat
     * objects themselves stay mutable, so a setting changed on one changes it for every holder of
     * this bundle.
     */
    public final MoneyFormatter moneyFormatter;
    public final DateFormat dateFormat;
    public final DateFormat timeFormat;
    public final DateFormat dateTimeFormat;
    public final DateFormat shortDateFormat;
    public final NumberFormat fractionFormat;

    /**
     * Stores each argument as given. It neither checks for null nor copies the formatters.
     */
    public Formatters(MoneyFormatter moneyFormatter, DateFormat dateFormat, DateFormat timeFormat,
                      DateFormat dateTimeFormat, DateFormat shortDateFormat, NumberFormat fractionFormat) {
        this.moneyFormatter = moneyFormatter;
        this.dateFormat = dateFormat;
        this.timeFormat = timeFormat;
        this.dateTimeFormat = dateTimeFormat;
        this.shortDateFormat = shortDateFormat;
        this.fractionFormat = fractionFormat;
    }
}
