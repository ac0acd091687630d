/*
 * Holds the fixed content of a printed bill (header and sub-header strings, top and bottom text
 * lines, logo bytes and an optional string-to-string map) along with many string constants whose
 * names group them into bill, online-account charge, table-position, report and expenses sections.
 * The constructors only copy references into fields, and the five-argument one passes null for the
 * map. Three transient logo-bitmap fields are never set by either constructor, so they stay at 0
 * and null until other code fills them. The class does no lookups or formatting itself; its
 * constants are plain values for other code to use.
 */
package com.lorbedex.oos.pos.entity.config;

import java.util.Map;

public class PrintedBillConfiguration {

    /**
     * Bill-section keys. These are compile-time constants, so any class that uses them has the
     * string value inlined when it is compiled, and changing a value here means recompiling those
     * classes too. Any comparison against them matches on the string value, not on the constant's
     * name.
     */
    public static final String L10N_BILL_TABLE = "L10N_BILL_TABLE";
    public static final String L10N_BILL_ONLINE_BALANCE = "L10N_BILL_ONLINE_BALANCE";
    public static final String L10N_BILL_SCANCODE = "L10N_BILL_SCANCODE";
    public static final String L10N_BILL_CASHIER = "L10N_BILL_CASHIER";
    public static final String L10N_BILL_SERVICECASHIER = "L10N_BILL_SERVICECASHIER";
    public static final String L10N_BILL_TAKEAWAY = "L10N_BILL_TAKEAWAY";
    public static final String L10N_BILL_RETURNPOSITION = "L10N_BILL_RETURNPOSITION";
    public static final String L10N_BILL_POS = "L10N_BILL_POS";
    public static final String L10N_BILL_TOTAL = "L10N_BILL_TOTAL";
    public static final String L10N_BILL_CARD_RECEIVED = "L10N_BILL_CARD_RECEIVED";
    public static final String L10N_BILL_CASH_RECEIVED = "L10N_BILL_CASH_RECEIVED";
    public static final String L10N_BILL_CASH_CHANGE = "L10N_BILL_CASH_CHANGE";
    public static final String L10N_BILL_DATE = "L10N_BILL_DATE";
    public static final String L10N_BILL_TIME = "L10N_BILL_TIME";
    public static final String L10N_BILL_STORE = "L10N_BILL_STORE";
    public static final String L10N_BILL_SLIP = "L10N_BILL_SLIP";
    public static final String L10N_BILL_PAYWITHINVOICE= "L10N_BILL_PAYWITHINVOICE";
    public static final String L10N_BILL_TAX_HEADING = "L10N_BILL_TAX_HEADING";
    public static final String L10N_BILL_TAX_HEADING_NARROW = "L10N_BILL_TAX_HEADING_NARROW";
    public static final String L10N_BILL_RECEIPT_FOR = "L10N_RECEIPT FOR";

    /**
     * Keys for a separate online-account charge printout: a title, the amount, the card number,
     * and the balance before and after the charge.
     */
    public static final String L10N_ONLINEACCOUNT_CHARGE_TITLE = "L10N_ONLINEACCOUNT_CHARGE_TITLE";
    public static final String L10N_ONLINEACCOUNT_CHARGE_AMOUNT = "L10N_ONLINEACCOUNT_CHARGE_AMOUNT";
    public static final String L10N_ONLINEACCOUNT_CHARGE_CARDNO = "L10N_ONLINEACCOUNT_CHARGE_CARDNO";
    public static final String L10N_ONLINEACCOUNT_CHARGE_BALANCE_OLD = "L10N_ONLINEACCOUNT_CHARGE_BALANCE_OLD";
    public static final String L10N_ONLINEACCOUNT_CHARGE_BALANCE_NEW = "L10N_ONLINEACCOUNT_CHARGE_BALANCE_NEW";

    public static final String L10N_TABLEPOSITIONS_TITLE = "L10N_TABLEPOSITIONS_TITLE";

    /**
     * One key per report type, four in all, kept apart from the section keys that follow.
     */
    public static final String L10N_REPORT_TYPE_PRELIMINARY_REPORT = "L10N_REPORT_TYPE_PRELEMINARY_REPORT";
    public static final String L10N_REPORT_TYPE_CASHIER_REPORT = "L10N_REPORT_TYPE_CASHIER_REPORT";
    public static final String L10N_REPORT_TYPE_PRODUCT_REPORT = "L10N_REPORT_TYPE_PRODUCT_REPORT";
    public static final String L10N_REPORT_TYPE_SALES_REPORT = "L10N_REPORT_TYPE_SALES_REPORT";

    /**
     * Waiter-report keys cover tips, tip payout, card charges, cash and non-cash figures, sales
     * split into total, cash and non-cash, and voids counted by amount, line, total and post.
     */
    public static final String L10N_REPORT_WAITER_REPORT = "L10N_REPORT_WAITER_REPORT";
    public static final String L10N_REPORT_WAITER_TIP = "L10N_REPORT_WAITER_TIP";
    public static final String L10N_REPORT_WAITER_PAYOUTTIP = "L10N_REPORT_WAITER_PAYOUTTIP";
    public static final String L10N_REPORT_WAITER_CARDCHARGE = "L10N_REPORT_WAITER_CARDCHARGE";
    public static final String L10N_REPORT_WAITER_CASH = "L10N_REPORT_WAITER_CASH";
    public static final String L10N_REPORT_WAITER_CLEANSED = "L10N_REPORT_WAITER_CLEANSED";
    public static final String L10N_REPORT_WAITER_NONCAH = "L10N_REPORT_WAITER_NONCAH";
    public static final String L10N_REPORT_WAITER_CASH_CLEANSED = "L10N_REPORT_WAITER_CASH_CLEANSED";
    public static final String L10N_REPORT_WAITER_SALES_TOTAL = "L10N_REPORT_WAITER_SALES_TOTAL";
    public static final String L10N_REPORT_WAITER_SALES_CASH = "L10N_REPORT_WAITER_SALES_CASH";
    public static final String L10N_REPORT_WAITER_SALES_NONCASH = "L10N_REPORT_WAITER_SALES_NONCASH";
    public static final String L10N_REPORT_WAITER_VOIDS = "L10N_REPORT_WAITER_VOIDS";
    public static final String L10N_REPORT_WAITER_VOIDS_AMOUNT = "L10N_REPORT_WAITER_VOIDS_AMOUNT";
    public static final String L10N_REPORT_WAITER_VOIDS_LINE = "L10N_REPORT_WAITER_VOIDS_LINE";
    public static final String L10N_REPORT_WAITER_VOIDS_TOTAL = "L10N_REPORT_WAITER_VOIDS_TOTAL";
    public static final String L10N_REPORT_WAITER_VOIDS_POST = "L10N_REPORT_WAITER_VOIDS_POST";


    /**
     * Other-cash-flow keys for the waiter report. After the two leading keys they come in POS/NEG
     * pairs, eight in all: voucher item, team tip, monetary voucher, cash salary, cash personal,
     * cash movement, prepayment and company tip. Adding a category therefore means adding both
     * halves of its pair.
     */
    public static final String L10N_REPORT_WAITER_OTHERCFLOW = "L10N_REPORT_WAITER_OTHERCFLOW";
    public static final String L10N_REPORT_WAITER_OFTHAT = "L10N_REPORT_WAITER_OFTHAT";
    public static final String L10N_REPORT_WAITER_OTHERCFLOW_VOUCHER_ITEM_POS = "L10N_REPORT_WAITER_OTHERCFLOW_VOUCHER_ITEM_POS";
    public static final String L10N_REPORT_WAITER_OTHERCFLOW_VOUCHER_ITEM_NEG = "L10N_REPORT_WAITER_OTHERCFLOW_VOUCHER_ITEM_NEG";
    public static final String L10N_REPORT_WAITER_OTHERCFLOW_TIP_TEAM_POS = "L10N_REPORT_WAITER_OTHERCFLOW_TIP_TEAM_POS";
    public static final String L10N_REPORT_WAITER_OTHERCFLOW_TIP_TEAM_NEG = "L10N_REPORT_WAITER_OTHERCFLOW_TIP_TEAM_NEG";
    public static final String L10N_REPORT_WAITER_OTHERCFLOW_VOUCHER_MONETARY_POS = "10N_REPORT_WAITER_OTHERCFLOW_VOUCHER_MONETARY_POS";
    public static final String L10N_REPORT_WAITER_OTHERCFLOW_VOUCHER_MONETARY_NEG = "L10N_REPORT_WAITER_OTHERCFLOW_VOUCHER_MONETARY_NEG";
    public static final String L10N_REPORT_WAITER_OTHERCFLOW_CASH_SALARY_POS = "L10N_REPORT_WAITER_OTHERCFLOW_CASH_SALARY_POS";
    public static final String L10N_REPORT_WAITER_OTHERCFLOW_CASH_SALARY_NEG = "L10N_REPORT_WAITER_OTHERCFLOW_CASH_SALARY_NEG";
    public static final String L10N_REPORT_WAITER_OTHERCFLOW_CASH_PERSONAL_POS = "L10N_REPORT_WAITER_OTHERCFLOW_CASH_PERSONAL_POS";
    public static final String L10N_REPORT_WAITER_OTHERCFLOW_CASH_PERSONAL_NEG = "L10N_REPORT_WAITER_OTHERCFLOW_CASH_PERSONAL_NEG";
    public static final String L10N_REPORT_WAITER_OTHERCFLOW_CASH_MOVEMENT_POS = "L10N_REPORT_WAITER_OTHERCFLOW_CASH_MOVEMENT_POS";
    public static final String L10N_REPORT_WAITER_OTHERCFLOW_CASH_MOVEMENT_NEG = "L10N_REPORT_WAITER_OTHERCFLOW_CASH_MOVEMENT_NEG";
    public static final String L10N_REPORT_WAITER_OTHERCFLOW_PREPAYMENT_POS = "L10N_REPORT_WAITER_OTHERCFLOW_PREPAYMENT_POS";
    public static final String L10N_REPORT_WAITER_OTHERCFLOW_PREPAYMENT_NEG = "L10N_REPORT_WAITER_OTHERCFLOW_PREPAYMENT_NEG";
    public static final String L10N_REPORT_WAITER_OTHERCFLOW_TIP_COMPANY_POS = "L10N_REPORT_WAITER_OTHERCFLOW_TIP_COMPANY_POS";
    public static final String L10N_REPORT_WAITER_OTHERCFLOW_TIP_COMPANY_NEG = "L10N_REPORT_WAITER_OTHERCFLOW_TIP_COMPANY_NEG";

    /**
     * Course, count, booking-day and shift keys used alongside the report sections below.
     */
    public static final String L10N_REPORT_COURSE = "L10N_REPORT_COURSE";
    public static final String L10N_REPORT_COURSE_CALL = "L10N_REPORT_COURSE_CALL";
    public static final String L10N_REPORT_COUNT = "L10N_REPORT_COUNT";
    public static final String L10N_REPORT_BOOKING_DAY = "L10N_REPORT_BOOKING_DAY";
    public static final String L10N_REPORT_SHIFT = "L10N_REPORT_SHIFT";

    /**
     * Cashless keys split the non-cash part by payment channel, one constant for each channel its
     * name gives.
     */
    public static final String L10N_REPORT_CASHLESS = "L10N_REPORT_CASHLESS";
    public static final String L10N_REPORT_CASHLESS_INVOICE = "L10N_REPORT_CASHLESS_INVOICE";
    public static final String L10N_REPORT_CASHLESS_ONLINE = "L10N_REPORT_CASHLESS_ONLINE";
    public static final String L10N_REPORT_CASHLESS_CARDMANUAL = "L10N_REPORT_CASHLESS_CARDMANUAL";
    public static final String L10N_REPORT_CASHLESS_SUMUP = "L10N_REPORT_CASHLESS_SUMUP";
    public static final String L10N_REPORT_CASHLESS_PAYTERMINAL = "L10N_REPORT_CASHLESS_PAYTERMINAL";
    /**
     * General cash-flow keys have one key per category, unlike the signed POS/NEG pairs in the
     * waiter block above.
     */
    public static final String L10N_REPORT_CASHFLOW = "L10N_REPORT_CASHFLOW";
    public static final String L10N_REPORT_CASHFLOW_TIP_STAFF = "L10N_REPORT_CASHFLOW_TIP_STAFF";
    public static final String L10N_REPORT_CASHFLOW_TIP_COMPANY = "L10N_REPORT_CASHFLOW_TIP_COMPANY";
    public static final String L10N_REPORT_CASHFLOW_VOUCHER_ITEM = "L10N_REPORT_CASHFLOW_VOUCHER_ITEM";
    public static final String L10N_REPORT_CASHFLOW_VOUCHER_MONETARY = "L10N_REPORT_CASHFLOW_VOUCHER_MONETARY";
    public static final String L10N_REPORT_CASHFLOW_CASH_SALARY = "L10N_REPORT_CASHFLOW_CASH_SALARY";
    public static final String L10N_REPORT_CASHFLOW_CASH_PERSONAL = "L10N_REPORT_CASHFLOW_CASH_PERSONAL";
    public static final String L10N_REPORT_CASHFLOW_CASH_MOVEMENT = "L10N_REPORT_CASHFLOW_CASH_MOVEMENT";
    public static final String L10N_REPORT_CASHFLOW_PREPAYMENT = "L10N_REPORT_CASHFLOW_PREPAYMENT";
    public static final String L10N_REPORT_CLEANSED = "L10N_REPORT_CLEANSED";
    public static final String L10N_REPORT_TURNOVER = "L10N_REPORT_TURNOVER";
    public static final String L10N_REPORT_TURNOVER_HEADING = "L10N_REPORT_TURNOVER_HEADING";
    public static final String L10N_REPORT_TURNOVER_CARD = "L10N_REPORT_TURNOVER_CARD";
    public static final String L10N_REPORT_TURNOVER_CASH = "L10N_REPORT_TURNOVER_CASH";
    public static final String L10N_REPORT_TURNOVER_CASHPERCASHIER = "L10N_REPORT_TURNOVER_CASHPERCASHIER";
    public static final String L10N_REPORT_TURNOVER_ONLINEACCOUNTCHARGE = "L10N_REPORT_TURNOVER_ONLINEACCOUNTCHARGE";
    public static final String L10N_REPORT_TURNOVER_GROSS = "L10N_REPORT_TURNOVER_GROSS";
    public static final String L10N_REPORT_TURNOVER_TAX = "L10N_REPORT_TURNOVER_TAX";
    /**
     * Discount keys: a heading and a sum.
     */
    public static final String L10N_REPORT_DISCOUNT_HEADING = "L10N_REPORT_DISCOUNT_HEADING";
    public static final String L10N_REPORT_DISCOUNT_SUM = "L10N_REPORT_DISCOUNT_SUM";
    public static final String L10N_REPORT_SLIP = "L10N_REPORT_SLIP";
    public static final String L10N_REPORT_NUMBER_OF_SLIPS = "L10N_REPORT_NUMBER_OF_SLIPS";
    /**
     * Void keys separate a voided bill, a voided line and an amount change, then add sum and total
     * labels for the void section.
     */
    public static final String L10N_REPORT_VOID_HEADING = "L10N_REPORT_VOID_HEADING";
    public static final String L10N_REPORT_ANNOUNCE = "L10N_REPORT_ANNOUNCE";
    public static final String L10N_REPORT_VOID_BILL = "L10N_REPORT_VOID_BILL";
    public static final String L10N_REPORT_VOID_LINE = "L10N_REPORT_VOID_LINE";
    public static final String L10N_REPORT_VOID_AMOUNTCHANGE = "L10N_REPORT_VOID_AMOUNTCHANGE";
    public static final String L10N_REPORT_VOID_SUM = "L10N_REPORT_VOID_SUM";
    public static final String L10N_REPORT_VOID_TOTAL = "L10N_REPORT_VOID_TOTAL";
    /**
     * Turnover closing keys. Balance has cash, cashless, card, misc and total variants, while
     * difference has only total, card and a combined cash-misc variant, so the two sets do not
     * line up one to one.
     */
    public static final String L10N_REPORT_TURNOVER_OPENING = "L10N_REPORT_TURNOVER_OPENING";
    public static final String L10N_REPORT_TURNOVER_BALANCE_CASH = "L10N_REPORT_TURNOVER_BALANCE_CASH";
    public static final String L10N_REPORT_TURNOVER_BALANCE_CASHLESS = "L10N_REPORT_TURNOVER_BALANCE_CASHLESS";
    public static final String L10N_REPORT_TURNOVER_BALANCE_CARD = "L10N_REPORT_TURNOVER_BALANCE_CARD";
    public static final String L10N_REPORT_TURNOVER_BALANCE_MISC = "L10N_REPORT_TURNOVER_BALANCE_MISC";
    public static final String L10N_REPORT_TURNOVER_BALANCE_TOTAL = "L10N_REPORT_TURNOVER_BALANCE_TOTAL";
    public static final String L10N_REPORT_TURNOVER_DIFFERENCE_TOTAL = "L10N_REPORT_TURNOVER_DIFFERENCE_TOTAL";
    public static final String L10N_REPORT_TURNOVER_DIFFERENCE_CARD = "L10N_REPORT_TURNOVER_DIFFERENCE_CARD";
    public static final String L10N_REPORT_TURNOVER_DIFFERENCE_CASH_MISC = "L10N_REPORT_TURNOVER_DIFFERENCE_CASH_MISC";
    public static final String L10N_REPORT_TURNOVER_EXPECTED_TOTAL = "L10N_REPORT_TURNOVER_EXPECTED_TOTAL";
    /**
     * Opening and closing keys for the point of sale, separate from the turnover opening key
     * above.
     */
    public static final String L10N_REPORT_POS_OPENING = "L10N_REPORT_POS_OPENING";
    public static final String L10N_REPORT_POS_CLOSING = "L10N_REPORT_POS_CLOSING";

    /**
     * Gross total and sum labels, and a key for a course that was already called.
     */
    public static final String L10N_REPORT_TOTAL_BRUTTO = "L10N_REPORT_TOTAL_BRUTTO";
    public static final String L10N_REPORT_SUM = "L10N_REPORT_SUM";
    public static final String L10N_REPORT_COURSE_PREVIOUSLY_CALLED = "L10N_REPORT_COURSE_PREVIOUSLY_CALLED";

    /**
     * Product-detail keys for allergens, denomination and ingredients.
     */
    public static final String L10N_REPORT_ALLERGENES = "L10N_REPORT_ALLERGENES";
    public static final String L10N_REPORT_DENOMINATION = "L10N_REPORT_DENOMINATION";
    public static final String L10N_REPORT_INGREDIENTS = "L10N_REPORT_INGREDIENTS";

    /**
     * Expenses-form keys: title and subtitle, name, date, location, host, address and guests, the
     * reason, a signature and a service line, then an amount section with restaurant and other
     * parts.
     */
    public static final String L10N_EXPENSES_TITLE = "L10N_EXPENSES_TITLE";
    public static final String L10N_EXPENSES_SUBTITLE = "L10N_EXPENSES_SUBTITLE";
    public static final String L10N_EXPENSES_NAME = "L10N_EXPENSES_NAME";
    public static final String L10N_EXPENSES_DATE = "L10N_EXPENSES_DATE";
    public static final String L10N_EXPENSES_LOCATION = "L10N_EXPENSES_LOCATION";
    public static final String L10N_EXPENSES_HOST = "L10N_EXPENSES_HOST";
    public static final String L10N_EXPENSES_ADDRESS = "L10N_EXPENSES_ADDRESS";
    public static final String L10N_EXPENSES_GUESTS = "L10N_EXPENSES_GUESTS";
    public static final String L10N_EXPENSES_REASON = "L10N_EXPENSES_REASON";
    public static final String L10N_EXPENSES_SIGNATURE = "L10N_EXPENSES_SIGNATURE";
    public static final String L10N_EXPENSES_SERVICE = "L10N_EXPENSES_SERVICE";
    public static final String L10N_EXPENSES_AMOUNT_TITLE = "L10N_EXPENSES_AMOUNT_TITLE";
    public static final String L10N_EXPENSES_AMOUNT_RESTAURANT = "L10N_EXPENSES_AMOUNT_RESTAURANT";
    public static final String L10N_EXPENSES_AMOUNT_OTHER = "L10N_EXPENSES_AMOUNT_OTHER";


    /**
     * Bill configuration entity.
     * @param header               Header.
     * @param subHeader            SubHeader.
     * @param textTop              Top additional text.
     * @param textBottom           Bottom additional text.
     * @param logo                 Logo.
     */
    public PrintedBillConfiguration(
        String header,
        String subHeader,
        String[] textTop,
        String[] textBottom,
        byte[] logo
    ) {
        // Delegates to the six-argument constructor with null for translations, so an object built
        // this way has no map until one is assigned to the public field.
        this(header, subHeader, textTop, textBottom, logo, null);
    }

    /**
     * No argument is checked, so any of them may be null. The arrays and the map are kept by
     * reference, not copied, so later changes the caller makes to them show through this object.
     */
    public PrintedBillConfiguration(
        String header,
        String subHeader,
        String[] textTop,
        String[] textBottom,
        byte[] logo,
        Map<String, String> translations
    ) {
        this.header = header;
        this.subHeader = subHeader;
        this.textTop = textTop;
        this.textBottom = textBottom;
        this.logo = logo;
        // This may be null, and the five-argument constructor always passes null, so code that
        // reads translations must allow for it.
        this.translations = translations;
    }

    /**
     * final fixes only the references. The two text arrays and the logo array can still be changed
     * element by element, and because they are the caller's own arrays, a change made on either
     * side is seen by both.
     */
    public final String header;
    public final String subHeader;
    public final String[] textTop;
    public final String[] textBottom;
    public final byte[] logo;

    /**
     * Unlike the fields above, this one is not final, so it can be replaced after construction,
     * for example to attach a map to an object built with the five-argument constructor.
     */
    public Map<String, String> translations;

    /**
     * No constructor sets these three fields, so width and height start at 0 and data at null.
     * They are marked transient, so serializers that honour that modifier skip them, and they have
     * to be filled again after such a round trip.
     */
    public transient int logoBitmapWidth;
    public transient int logoBitmapHeight;
    public transient byte[] logoBitmapData;
}
