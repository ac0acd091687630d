package com.lorbedex.oos.pos.entity.config;

import com.lorbedex.oos.common.types.Country;
import com.lorbedex.oos.pos.entity.SalesType;

import java.math.BigDecimal;

import org.joda.money.BigMoney;
import org.joda.money.CurrencyUnit;

public class PosEngineConfiguration {
    /**
     * Maximum number of unpaid bills in the system.
     */
    public int maximumNumberOfOpenBills;

    /**
     * "EUR" is the standard currency in germany.
     */
    public CurrencyUnit currencyUnit;

    /**
     * Country the Pos is operated in.
     */
    public Country country;

    /**
     * Decimal Places (Nachkomma Stellen), 2 for "EUR".
     */
    public int numberOfDecimalPlaces;

    /**
     * Condense bills for bistro mode.
     */
    public boolean condenseBills;

    /**
     * If cash is given, limit the money received amount to this value
     * null = unlimited
     */
    public BigDecimal maximumAmountForMoneyReceived;

    /**
     * Fundamental behavior and UI representation defining type of POS mode.
     */
    public PosMode posMode;

    /**
     * Cash mode definition with respect to denominated vs. exact payments.
     */
    public PaymentMode paymentMode;

    /**
     * Default sales type of the Pos which is no special sales type.
     */
    public SalesType defaultSalesType;

    /**
     * Implementation and protocol type for card payments.
     */
    public PosCardPaymentType cardPaymentType;

    /**
     * Additional configuration parameters for card payment terminal setup.
     */
    public String cardPaymentConfig;

    public String cardPaymentProviderId;

    /**
     * If customer invoice payment available at the PoS.
     */
    public boolean invoicePaymentAvailable;

    //
    // Serialization support and default initializations
    //
    public PosEngineConfiguration() {
    }

    public BigMoney zero() {
        return BigMoney.zero(currencyUnit, numberOfDecimalPlaces);
    }

    public PosEngineConfiguration(int maximumNumberOfOpenBills,
                                  CurrencyUnit currencyUnit, Country country, int numberOfDecimalPlaces, boolean condenseBills,
                                  BigDecimal maximumAmountForMoneyReceived, PosMode posMode, PaymentMode paymentMode,
                                  SalesType defaultSaleType, PosCardPaymentType cardPaymentType,
                                  String cardPaymentConfig, String cardPaymentProviderId, boolean invoicePaymentAvailable) {
        this.maximumNumberOfOpenBills = maximumNumberOfOpenBills;
        this.currencyUnit = currencyUnit;
        this.country = country;
        this.numberOfDecimalPlaces = numberOfDecimalPlaces;
        this.condenseBills = condenseBills;
        this.maximumAmountForMoneyReceived = maximumAmountForMoneyReceived;
        this.posMode = posMode;
        this.paymentMode = paymentMode;
        this.defaultSalesType = defaultSaleType;
        this.cardPaymentType = cardPaymentType;
        this.cardPaymentConfig = cardPaymentConfig;
        this.cardPaymentProviderId = cardPaymentProviderId;
        this.invoicePaymentAvailable = invoicePaymentAvailable;
    }
}
