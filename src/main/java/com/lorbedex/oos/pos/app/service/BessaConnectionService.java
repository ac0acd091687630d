/*
 * Runs a small HTTP server on the loopback interface that lets an external ordering client read
 * the point-of-sale setup and push orders into it. startServer launches one worker thread that
 * accepts one connection at a time and hands its request to a single handler, which dispatches by
 * exact URI. The read endpoints (menus, articles, tables, heartbeat) turn master data and device
 * configuration into simple field-only classes and serialize them with Gson. The order endpoint
 * prints a text ticket, books the items onto a bill through PosEngine and, for prepaid orders,
 * records payment, can wait for a fiscal signature, and prints the bill. All handlers run on the
 * worker thread, so a slow handler holds up every later request.
 */
package com.lorbedex.oos.pos.app.service;

import android.content.Context;
import android.content.Intent;
import android.net.TrafficStats;

import com.lorbedex.oos.common.util.DateUtil;
import com.lorbedex.oos.common.util.StringHelper;
import com.lorbedex.oos.pos.app.base.PosApplication;
import com.lorbedex.oos.pos.app.payment.PrinterHelper;
import com.lorbedex.oos.pos.app.payment.WaitForTseSignatureTask;
import com.lorbedex.oos.pos.app.setup.BessaActivity;
import com.lorbedex.oos.pos.business.config.ConfigManager;
import com.lorbedex.oos.pos.business.config.MasterDataCache;
import com.lorbedex.oos.pos.business.engine.AssortmentChoice;
import com.lorbedex.oos.pos.business.engine.Bill;
import com.lorbedex.oos.pos.business.engine.IllegalPosOperationException;
import com.lorbedex.oos.pos.business.engine.PosEngine;
import com.lorbedex.oos.pos.business.fiscal.TseService;
import com.lorbedex.oos.pos.business.peripheral.PlainPrintable;
import com.lorbedex.oos.pos.business.setup.PosManager;
import com.lorbedex.oos.pos.entity.AssortmentProduct;
import com.lorbedex.oos.pos.entity.BillSlot;
import com.lorbedex.oos.pos.entity.PLU;
import com.lorbedex.oos.pos.entity.PaymentType;
import com.lorbedex.oos.pos.entity.Product;
import com.lorbedex.oos.pos.entity.ProductPart;
import com.lorbedex.oos.pos.entity.SalesType;
import com.lorbedex.oos.pos.entity.ScreenButton;
import com.lorbedex.oos.pos.entity.ScreenMenu;
import com.lorbedex.oos.pos.entity.TablePlan;
import com.lorbedex.oos.pos.entity.TablePlanItem;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.acra.ACRA;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.StringEntityHC4;
import org.apache.http.impl.DefaultConnectionReuseStrategy;
import org.apache.http.impl.DefaultHttpResponseFactory;
import org.apache.http.impl.DefaultHttpServerConnection;
import org.apache.http.message.BasicHttpEntityEnclosingRequest;
import org.apache.http.message.BasicHttpRequest;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.BasicHttpProcessor;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;
import org.apache.http.protocol.HttpRequestHandlerRegistry;
import org.apache.http.protocol.HttpService;
import org.joda.money.BigMoney;
import org.joda.money.CurrencyUnit;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Singleton scope means every injection point shares one running flag, one worker and one
 * lastOrderNumber.
 */
@Singleton
public class BessaConnectionService {

    /**
     * These fields are filled by the injection adapter after construction, so they are still null
     * inside the constructor.
     */
    @Inject
    ConfigManager configManager;
    @Inject
    MasterDataCache masterDataCache;
    @Inject
    PosManager posManager;
    @Inject
    PosEngine posEngine;
    @Inject
    EBillService eBillService;
    @Inject
    TseService tseService;
    @Inject
    Gson gson;

    protected Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Guards startServer so only one worker is created; the worker loop checks it between accepts.
     */
    private boolean running = false;
    private BessaConnectionWorker worker = null;
    /**
     * Changed from outside through setActivityShown and read by handleOrderNumber to decide
     * whether to open the activity.
     */
    private boolean activityShown = false;
    /**
     * Last order number received; null until the first orderNumber request, which lets the first
     * value always count as a change.
     */
    private Integer lastOrderNumber = null;

    /**
     * Gson writes these fields by name, so renaming a field changes the JSON that the client
     * receives.
     */
    private static class MenuFacade {
        /**
         * The same values are used to read NewOrderFacade.orderType, so the menu types and the
         * order types must stay in step.
         */
        private static final int TYPE_INHOUSE = 0;
        private static final int TYPE_PICKUP = 1;
        private static final int TYPE_DELIVERY = 2;

        String id;
        String name;
        int type;
        String[] groups;
    }

    /**
     * Sorts screen menus into delivery and pickup groups by name prefix, then always replies with
     * exactly two fixed menus: delivery with id "2" and pickup with id "1". The in-house type is
     * never sent here.
     */
    private void respondMenus(HttpResponse response) {
        final List<MenuFacade> result = new ArrayList<>();

        final List<String> allDeliveries = new ArrayList<>();
        final List<String> allPickups = new ArrayList<>();

        for (final ScreenMenu menu : masterDataCache.getScreenMenus()) {
            // A "Bestell-" menu lands in both lists; a menu whose name has none of the three
            // prefixes is ignored. The group entries are menu ids as strings, and these match the
            // ids used by respondWithArticles.
            if(menu.name.startsWith("Liefer-")) {
                allDeliveries.add(""+menu.id);

            } else if(menu.name.startsWith("Abhol-")) {
                allPickups.add(""+menu.id);

            } else if(menu.name.startsWith("Bestell-")) {
                allDeliveries.add(""+menu.id);
                allPickups.add(""+menu.id);
            }
        }

        {
            final MenuFacade infoFacade = new MenuFacade();
            infoFacade.name = "Lieferkarte";
            infoFacade.id = "2";
            infoFacade.type = MenuFacade.TYPE_DELIVERY;
            // If no menu matches, groups is an empty array rather than null.
            infoFacade.groups = allDeliveries.toArray(new String[allDeliveries.size()]);
            result.add(infoFacade);
        }
        {
            final MenuFacade infoFacade = new MenuFacade();
            infoFacade.name = "Abholkarte";
            infoFacade.id = "1";
            infoFacade.type = MenuFacade.TYPE_PICKUP;
            infoFacade.groups = allPickups.toArray(new String[allPickups.size()]);
            result.add(infoFacade);
        }

        response.setEntity(toJsonEntity(result));
    }

    /**
     * One entry per qualifying screen menu; sort and the hour fields keep their defaults because
     * nothing here sets them.
     */
    private static class ArticlesFacade {
        String id;
        String name;
        int sort = 0;
        String fromHour = null;
        String toHour = null;
        ArticleFacade[] articles;
    }
    /**
     * modifiers starts as an empty array so articles without modifiers are sent with an empty list
     * instead of having the field left out.
     */
    private static class ArticleFacade {
        String id;
        String name;
        String description;
        Boolean isActive = Boolean.TRUE;
        int sort = 0;
        int grossPrice;
        int tax;
        String allergens;
        ArticleModifierFacade[] modifiers = new ArticleModifierFacade[0];
    }

    /**
     * min and max bound how many choices the client may pick from articles.
     */
    private static class ArticleModifierFacade {
        String id;
        String name;
        int min;
        int max;
        Boolean ignorePrice;
        int sort = 0;
        ArticleFacade[] articles;
    }

    /**
     * Lists every ordering menu together with the PLU buttons it shows. A combo product also
     * carries its assortment parts as modifier groups, and their choices are given synthetic ids
     * that handleNewOrder later decodes.
     */
    private void respondWithArticles(HttpResponse response) {
        final List<ArticlesFacade> result = new ArrayList<>();

        for (final ScreenMenu menu : masterDataCache.getScreenMenus()) {
            // Keeps only menus with one of the three ordering prefixes and skips those that have
            // no buttons.
            if(!(menu.name.startsWith("Bestell-") || menu.name.startsWith("Liefer-") || menu.name.startsWith("Abhol-"))) continue;
            if(menu.buttons.size() == 0) continue;

            // Menus whose name contains a double quote are left out entirely.
            if(menu.name.contains("\"")) continue;

            final ArticlesFacade articlesFacade = new ArticlesFacade();
            articlesFacade.id = ""+menu.id;
            // Strips every prefix occurrence, so "Liefer-Pizza" becomes "Pizza".
            articlesFacade.name = menu.name.replaceAll("Bestell-","").replaceAll("Liefer-","").replaceAll("Abhol-","");
            result.add(articlesFacade);
            logger.info("* Articles: "+articlesFacade.name);


            List<ArticleFacade> articleFacades = new ArrayList<>();
            for (ScreenButton button : menu.buttons) {
                // skip non-plu buttons
                if(button.plu != null && (button.plu.isMeasuredInPieces() || button.plu.isMeasuredInMoney())) {
                    // Only buttons with a PLU measured in pieces or in money become articles; the
                    // article id is the PLU number, which handleNewOrder looks up again with
                    // getPluByNumber.
                    final ArticleFacade articleFacade = new ArticleFacade();
                    articleFacade.id = button.plu.number;
                    articleFacade.name = button.plu.name;
                    articleFacade.description = button.plu.name;
                    articleFacade.allergens = button.plu.product.allergenInfo;
                    // Gross price in minor units, so 12.50 EUR is sent as 1250.
                    articleFacade.grossPrice = button.plu.getPriceGross().getAmountMinorInt();
                    // Tax is always sent as 0.
                    articleFacade.tax = 0;
                    // Grid position becomes a sort key: row 3, column 4 gives 304. This keeps
                    // ordering correct as long as columnNo stays below 100.
                    articleFacade.sort = (button.rowNo*100)+button.columnNo;

                    if(button.plu.product.isCombo()) {
                        List<ArticleModifierFacade> articleModifierFacades = new ArrayList<>();
                        // Only ASSORTMENT parts become modifier groups; PRODUCT parts are skipped
                        // because they are fixed parts of the combo.
                        for (ProductPart part : button.plu.product.parts) {
                            if (part.type == ProductPart.ProductPartType.PRODUCT) {
                                continue;
                            } else if (part.type == ProductPart.ProductPartType.ASSORTMENT) {
                                final ArticleModifierFacade articleModifierFacade = new ArticleModifierFacade();
                                articleModifierFacade.id = "A#" + part.assortment.id;
                                articleModifierFacade.name = part.assortment.name;
                                // The part amounts are cast to int, which drops any fraction: 1.5
                                // becomes 1.
                                articleModifierFacade.min = (int) part.amount;
                                articleModifierFacade.max = (int) part.maxAmount;
                                List<ArticleFacade> articleFacadeList = new ArrayList<>();
                                for (AssortmentProduct assortmentProduct : part.assortment.assortmentProducts) {
                                    ArticleFacade articleFacadeModifierChoice = new ArticleFacade();
                                    // Builds the choice id from the group id and the product id,
                                    // so assortment 12 and product 345 give "A#12P#345";
                                    // handleNewOrder reads the product id back from the text after
                                    // "P#".
                                    articleFacadeModifierChoice.id = articleModifierFacade.id+"P#"+ assortmentProduct.product.id;
                                    articleFacadeModifierChoice.name = assortmentProduct.product.name;
                                    articleFacadeModifierChoice.description ="D" +assortmentProduct.product.name;
                                    // A choice without a price modification is sent with a price
                                    // of 0.
                                    if(assortmentProduct.getPriceModification() != null) {
                                        articleFacadeModifierChoice.grossPrice = assortmentProduct.getPriceModification().getAmountMinorInt();
                                    } else {
                                        articleFacadeModifierChoice.grossPrice = 0;
                                    }
                                    articleFacadeList.add(articleFacadeModifierChoice);
                                }
                                articleModifierFacade.articles = articleFacadeList.toArray(new ArticleFacade[articleFacadeList.size()]);
                                // Groups with no choices are dropped, and modifiers keeps its
                                // empty default when no group is left.
                                if(articleModifierFacade.articles.length > 0) articleModifierFacades.add(articleModifierFacade);
                            }
                        }
                        if(articleModifierFacades.size() > 0) {
                            articleFacade.modifiers = articleModifierFacades.toArray(new ArticleModifierFacade[articleModifierFacades.size()]);
                        }
                    }

                    articleFacades.add(articleFacade);

                    logger.info("** Article: "+articleFacade.name);
                }
            }
            articlesFacade.articles = articleFacades.toArray(new ArticleFacade[articleFacades.size()]);
        }

        response.setEntity(toJsonEntity(result));
    }

    private static class HeartbeatFacade {
        Boolean resync;
        Boolean active = Boolean.TRUE;
        Boolean canOrder = Boolean.FALSE;
        String version = "1.1.0";
    }

    /**
     * resync is always false; canOrder becomes true only while posManager reports the POS as open,
     * and otherwise stays at the default false.
     */
    private void respondHeartbeat(HttpResponse response) {
        HeartbeatFacade heartbeat = new HeartbeatFacade();
        heartbeat.resync = false;
        if(posManager.isOpen()) heartbeat.canOrder = true;
        response.setEntity(toJsonEntity(heartbeat));
    }

    private static class OrderNumberFacade {
        int orderNumber;
    }

    /**
     * Incoming order body as parsed by Gson. orderType uses the MenuFacade type constants, and all
     * money fields are in minor units.
     */
    private static class NewOrderFacade {
        public static final int PAYMENTTYPE_CASH = 0;
        public static final int PAYMENTTYPE_ONLINE = 1;
        public static final int PAYMENTTYPE_CC = 2;
        String id;
        String shortOrderId;
        String comment;
        int orderType;
        int paymentType;
        boolean isAlreadyPaid;
        String table;
        String time;
        NewOrderItemFacade[] items;
        NewOrderCustomerFacade customer;
        /**
         * deliveryFee and tip are in cents; a value of 0 means no line is booked for them.
         */
        int deliveryFee;
        int tip;
        boolean print;
    }
    private static class NewOrderCustomerFacade {
        String firstName;
        String lastName;
        String phone;
        NewOrderCustomerAddressFacade address;
    }
    private static class NewOrderCustomerAddressFacade {
        String addressLine1;
        String postalCode;
        String city;
        String comment;
    }
    private static class NewOrderItemFacade {
        String article;
        int grossPrice;
        int amount;
        String comment;
        NewOrderItemModifierFacade[] modifiers;
    }
    private static class NewOrderItemModifierFacade {
        String article;
        int grossPrice;
    }

    /**
     * Reply to a new order; receipt holds the e-bill code and qrCode holds the fiscal signature
     * QR, and either stays null when not produced.
     */
    private static class NewOrderResponseFacade {
        String orderId;
        String receipt;
        String qrCode;
    }
    /**
     * Parses the order, builds a header text and a full ticket text, prints the ticket, and then
     * books the order inside one PosEngine external operation. After that it builds the reply id
     * and, for prepaid orders, waits for the fiscal signature and prints the bill. Any exception
     * returns status 400 and gets logged together with the ticket text built so far.
     */
    private void handleNewOrder(HttpEntity requestEntity, HttpResponse response) {
        final StringBuilder bessaLogMessage = new StringBuilder();
        try {
            // The body is read with the platform default charset, because no charset is given to
            // the reader.
            final NewOrderFacade order = gson.fromJson(new InputStreamReader(requestEntity.getContent()), NewOrderFacade.class);
            logger.info("NEW ORDER "+order.id);
            StringBuilder logMessage = new StringBuilder();
            // An orderType outside the three constants adds no label, so the header starts
            // directly with " #".
            switch(order.orderType) {
                case MenuFacade.TYPE_INHOUSE: logMessage.append("IM HAUS TISCH "+order.table); break;
                case MenuFacade.TYPE_PICKUP: logMessage.append("ZUR ABHOLUNG"); break;
                case MenuFacade.TYPE_DELIVERY: logMessage.append("LIEFERUNG"); break;
            }
            logMessage.append(" #");
            logMessage.append(order.shortOrderId);
            // A time that DateUtil cannot parse is printed as received; a missing time is printed
            // as " sofort".
            if(order.time != null) {
                final Date date = DateUtil.parseDateTime(order.time);
                if (date != null) {
                    logMessage.append(" um ");
                    logMessage.append(DateUtil.formatHourMinute(date));
                } else {
                    logMessage.append(" um ");
                    logMessage.append(order.time);
                }
            } else {
                logMessage.append(" sofort");
            }
            logMessage.append("\n");
            if(order.customer != null) {
                logMessage.append("Kunde:\n");
                logMessage.append(order.customer.firstName);
                logMessage.append(" ");
                logMessage.append(order.customer.lastName);
                logMessage.append("\n");
                // A phone value of "-" is treated as empty and left out.
                if(StringHelper.hasText(order.customer.phone) && ! "-".equals(order.customer.phone)) {
                    logMessage.append("Tel: ");
                    logMessage.append(order.customer.phone);
                    logMessage.append("\n");
                }
                if(order.customer.address != null) {
                    logMessage.append(order.customer.address.addressLine1);
                    logMessage.append("\n");
                    logMessage.append(order.customer.address.postalCode);
                    logMessage.append(" ");
                    logMessage.append(order.customer.address.city);
                    logMessage.append("\n");
                    if(StringHelper.hasText(order.customer.address.comment)) {
                        logMessage.append(order.customer.address.comment);
                        logMessage.append("\n");
                    }
                }
            }
            logMessage.append("\n");

            // bessaLogMessage is the printed ticket and also the error log context, while
            // logMessage only becomes the header note booked on the bill.
            bessaLogMessage.append("---BESSA-BESTELLUNG--BESSA-BESTELLUNG---\n\n");
            bessaLogMessage.append(logMessage.toString());

            for (NewOrderItemFacade item : order.items) {

                bessaLogMessage.append(item.amount).append("x ");

                final PLU plu = masterDataCache.getPluByNumber(item.article);

                // The ticket marks unknown PLUs and PLUs that are neither piece-measured nor
                // money-measured, but still lists them so the staff can see everything that was
                // ordered.
                if (plu == null) {
                    bessaLogMessage.append("UNBEKANNTER ARTIKEL ").append(item.article);
                } else if (plu.isMeasuredInPieces() || plu.isMeasuredInMoney()) {
                    bessaLogMessage.append(plu.name);
                    bessaLogMessage.append(" (").append(plu.number).append(")");

                    if (item.modifiers != null) {
                        for (NewOrderItemModifierFacade modifier : item.modifiers) {
                            final String modifierArticle = modifier.article;

                            boolean resolvedModifier = false;
                            // The modifier id must start with "A#", contain "P#" after the start
                            // and have text after it: "A#12P#345" gives product 345, while
                            // "A#12P#" or a value that does not parse as a number is printed as
                            // unknown.
                            if (!resolvedModifier && modifierArticle.startsWith("A#") && (modifierArticle.indexOf("P#") > 0) && modifierArticle.length() > (modifierArticle.indexOf("P#") + 2)) {
                                final Long productId = StringHelper.parseLongSafe(modifierArticle.substring(modifierArticle.indexOf("P#") + 2));
                                final Product product = (productId != null) ? masterDataCache.getProduct(productId) : null;
                                if (product != null) {
                                    resolvedModifier = true;
                                    bessaLogMessage.append("\n  * ").append(product.name);
                                }
                            }

                            if (!resolvedModifier) {
                                bessaLogMessage.append("\n  * UNBEKANNT ").append(modifierArticle);
                            }
                        }
                    }
                } else {
                    bessaLogMessage.append("UNGÜLTIGER ARTIKEL ").append(item.article);
                }

                bessaLogMessage.append("\n");

                if(StringHelper.hasText(item.comment)) {
                    bessaLogMessage.append("   > ");
                    bessaLogMessage.append(item.comment);
                    bessaLogMessage.append("\n");
                }
            }
            if(order.isAlreadyPaid) bessaLogMessage.append("\n *** BEREITS BEZAHLT *** \n");

            bessaLogMessage.append("\n---BESSA-BESTELLUNG--BESSA-BESTELLUNG---\n");

            Bill bill = null;
            Integer vacantSlot = null;

            // Table numbers map to bill slots at ten times the number, so table 7 uses slot 70. A
            // missing or non-numeric table leaves both bill and vacantSlot null.
            final Integer tableNumber = StringHelper.parseIntSafe(order.table);
            if (tableNumber != null) {
                // On an occupied slot, an unpaid order tries to add to the open bill there; a
                // prepaid order always gets its own slot so that its payment covers only its own
                // items.
                if (posEngine.isSlotOccupied(tableNumber * 10)) {
                    if (!order.isAlreadyPaid) {
                        final BillSlot slot = posEngine.getBillSlots().get(tableNumber * 10);
                        if (slot != null && slot.isAssigned()) {
                            bill = posEngine.loadBill(slot.getBillId());
                            // The existing bill is reused only if it has no payment type and has
                            // not been voided; otherwise it is ignored.
                            if (bill != null && bill.paymentType == null && !bill.hasBeenVoided) {
                                // Clearing logMessage means no header note is booked when items
                                // are added to an existing table bill.
                                logMessage = null;
                                logger.info("bessa order to table=" + order.table + " found open bill=" + bill.id + " on slot=" + (tableNumber * 10) + " to book upon");
                            } else {
                                bill = null;
                            }
                        }
                    }
                    if (bill == null) {
                        // Falls back to the next free slot that findFreeSlotFrom returns, starting
                        // at the table's own slot.
                        vacantSlot = posEngine.findFreeSlotFrom(tableNumber * 10);
                        logger.info("bessa order to table=" + order.table + " found no open bill on " + (tableNumber * 10) + " so we book onto slot=" + vacantSlot);
                    }
                } else {
                    vacantSlot = tableNumber * 10;
                    // A free table slot also skips the header note unless the order is prepaid.
                    if (!order.isAlreadyPaid) logMessage = null;
                }
            }

            // The ticket is printed before booking, so it still comes out if booking later fails.
            PrinterHelper.printPlain(new PlainPrintable(bessaLogMessage.toString()));

            // post the order to the POS
            final NewOrderFacade finalOrder = order;
            final Bill finalBill = bill;
            final Integer finalVacantSlot = vacantSlot;
            // The anonymous operation can only use effectively final values, so the current state
            // is copied into final variables.
            final String logMessageString = (logMessage != null) ? logMessage.toString() : null;
            // PosEngine runs the operation against the chosen bill or slot and returns its result,
            // the loaded active bill. The "BESSA" string is passed through as the operation's tag.
            bill = posEngine.executeExternalOperation(finalBill, finalVacantSlot, new PosEngine.ExternalPosEngingeOperation() {
                @Override
                public Bill run() throws IllegalPosOperationException {
                    try {
                        if (logMessageString != null) {
                            // The header note goes through findBillByKey with the short order id
                            // as its label.
                            posEngine.findBillByKey("BESSA Bestellung: " + finalOrder.shortOrderId, logMessageString);
                        }

                        for (NewOrderItemFacade item : finalOrder.items) {
                            final PLU plu = masterDataCache.getPluByNumber(item.article);
                            // A piece-measured PLU whose product has no assortments is sold at its
                            // stored price. take-away sales type is used for every order type
                            // except in-house.
                            if (plu != null && plu.isMeasuredInPieces() && !plu.product.isComboWithAssortments()) {
                                posEngine.sellPluWithQuantity(
                                        plu.id,
                                        (finalOrder.orderType != MenuFacade.TYPE_INHOUSE) ? SalesType.TAKE_AWAY : SalesType.IN_HOUSE,
                                        plu.product.courseDefault,
                                        null,
                                        item.amount,
                                        item.comment);
                            } else if (plu != null && plu.isMeasuredInMoney() && !plu.product.isCombo()) {
                                // A money-measured PLU is sold with the client's price: grossPrice
                                // 1250 becomes 12.50 through movePointLeft(2).
                                posEngine.sellPluWithQuantity(
                                        plu.id,
                                        (finalOrder.orderType != MenuFacade.TYPE_INHOUSE) ? SalesType.TAKE_AWAY : SalesType.IN_HOUSE,
                                        plu.product.courseDefault,
                                        BigDecimal.valueOf(item.grossPrice).movePointLeft(2),
                                        item.amount,
                                        item.comment);
                            } else if (plu != null && plu.isMeasuredInPieces() && plu.product.isCombo()) {
                                // A piece-measured combo is booked through createBill along with
                                // the chosen assortment products rebuilt from the modifier ids.
                                final List<AssortmentChoice> assortmentChoices = new ArrayList<>();

                                if (item.modifiers != null) for (NewOrderItemModifierFacade modifier : item.modifiers) {
                                    final String article = modifier.article;
                                    if (article.startsWith("A#") && (article.indexOf("P#") > 0) && article.length() > (article.indexOf("P#") + 2)) {
                                        final Long productId = StringHelper.parseLongSafe(modifier.article.substring(article.indexOf("P#") + 2));
                                        final Product product = (productId != null) ? masterDataCache.getProduct(productId) : null;
                                        if (product != null) {
                                            // The modifier price is taken in EUR minor units, so
                                            // 150 becomes 1.50 EUR.
                                            final BigMoney priceModification = BigMoney.ofMinor(CurrencyUnit.EUR, modifier.grossPrice);
                                            final AssortmentChoice assortmentChoice = new AssortmentChoice(-1L, product, priceModification, false);
                                            assortmentChoices.add(assortmentChoice);
                                        }
                                    }
                                }

                                posEngine.createBill(
                                        (finalOrder.orderType != MenuFacade.TYPE_INHOUSE) ? SalesType.TAKE_AWAY : SalesType.IN_HOUSE,
                                        plu,
                                        item.amount, item.comment, assortmentChoices);
                            } else {
                                // Any other PLU, including a missing one, goes to findBillByKey
                                // with a not-found message instead of throwing, so the other items
                                // still get booked.
                                posEngine.findBillByKey("Artikel", "PLU für '" + item.article + "' nicht gefunden oder ungültig");
                            }

                        }

                        // The delivery fee is booked on the PLU numbered "LIEFER", which must be
                        // money-measured; otherwise a note is booked in its place.
                        if (finalOrder.deliveryFee != 0) {
                            final PLU plu = masterDataCache.getPluByNumber("LIEFER");
                            if (plu != null && plu.isMeasuredInMoney() && !plu.product.isComboWithAssortments()) {
                                posEngine.sellPluWithAmount(plu.id, SalesType.TAKE_AWAY, null, BigDecimal.valueOf(finalOrder.deliveryFee).movePointLeft(2));
                            } else {
                                posEngine.findBillByKey("Lieferkosten", "LIEFER PLU nicht gefunden oder ungültig");
                            }
                        }

                        // The tip uses the PLU numbered "TRINKG" under the same rules as the
                        // delivery fee.
                        if (finalOrder.tip != 0) {
                            final PLU plu = masterDataCache.getPluByNumber("TRINKG");
                            if (plu != null && plu.isMeasuredInMoney() && !plu.product.isComboWithAssortments()) {
                                posEngine.sellPluWithAmount(plu.id, SalesType.TAKE_AWAY, null, BigDecimal.valueOf(finalOrder.tip).movePointLeft(2));
                            } else {
                                posEngine.findBillByKey("Trinkgeld", "TRINKG  PLU nicht gefunden oder ungültig");
                            }
                        }
                        // The active bill id is taken before any payment step, so the bill can be
                        // reloaded by id after payment.
                        final Long activeBillId = posEngine.getActiveBillId();
                        if (finalOrder.isAlreadyPaid) {
                            // A prepaid order first starts payment and then records it as a
                            // payment-terminal card payment.
                            posEngine.startCashPayment();
                            posEngine.addCardPayment(PaymentType.PAYTERMINAL, "bessa payment", null, null);
                        }
                        return posEngine.loadBill(activeBillId);

                    } catch (Exception e) {
                        // Any failure inside the operation is wrapped in
                        // IllegalPosOperationException, which reaches the outer catch and produces
                        // a 400.
                        throw new IllegalPosOperationException(e);
                    }
                }
            }, "BESSA");

            String eBillCode =null;
            // An e-bill code is made only for prepaid orders and only when e-bills are enabled; in
            // every other case receipt stays null.
            if (order.isAlreadyPaid && configManager.isEBillEnabled()) {
                eBillCode = eBillService.generateEBillCode(PosApplication.getInstance(), bill.id);
            }

            // Builds tenant/store/pos/bookingDate/shift/bill, for example "3/12/2/<compact
            // date>/41/987", from the device configuration and the booked bill.
            final String pseudoReceiptNumber = String.format("%d/%d/%d/%s/%d/%d", configManager.getDeviceConfiguration().tenantId, configManager.getDeviceConfiguration().pos.store.number, configManager.getDeviceConfiguration().pos.posNumber, bill.bookingDate.toCompactString(), bill.shiftId, bill.id);

            NewOrderResponseFacade newOrderResponse = new NewOrderResponseFacade();
            newOrderResponse.receipt = eBillCode;

            if (!order.isAlreadyPaid) {
                // An unpaid order's id ends with "-" and the short order id, so it can be matched
                // to the client's order.
                newOrderResponse.orderId = pseudoReceiptNumber + "-" + order.shortOrderId;

            } else {
                newOrderResponse.orderId = pseudoReceiptNumber;
                // With a connected TSE, execute() and then get() block the HTTP worker until the
                // signature task has finished, and only then is the bill reloaded so its QR code
                // is current.
                if (tseService.isConnected()) {
                    logger.info("TSE active. waiting for bill#" + bill.id + " signature to appear.");

                    WaitForTseSignatureTask waitForTseSignatureTask = new WaitForTseSignatureTask(PosApplication.getInstance(), bill.id, false);
                    waitForTseSignatureTask.execute();
                    waitForTseSignatureTask.get();

                    bill = posEngine.loadBill(bill.id);
                    newOrderResponse.qrCode = bill.tseQrcode();
                    logger.info("TSE active. bill#" + bill.id + " signature found: " + newOrderResponse.qrCode);
                }
                // Only prepaid orders print the bill; unpaid ones stay open on their slot.
                PrinterHelper.printBill(bill.id, false);
            }

            response.setEntity(toJsonEntity(newOrderResponse));
        } catch(Exception failed) {
            logger.error("failed newOrder for\n"+bessaLogMessage.toString(), failed);
            ACRA.getErrorReporter().handleSilentException(new RuntimeException("Bessa.newOrder failed", failed));
            // On failure no entity is set, so the client gets an empty 400.
            response.setStatusCode(400);
        }
    }

    /**
     * Synchronized because it reads and writes lastOrderNumber. When the number differs from the
     * last one and the activity is not shown, it opens BessaActivity from the application context.
     */
    private synchronized void handleOrderNumber(HttpEntity requestEntity, HttpResponse response) {

        try {
            // A body Gson cannot parse throws an unchecked exception that this catch does not
            // handle, so it propagates to the worker loop.
            final OrderNumberFacade orderNumber = gson.fromJson(new InputStreamReader(requestEntity.getContent()), OrderNumberFacade.class);
            logger.info("ORDER NUMER "+orderNumber.orderNumber);

            // The Integer is unboxed for the comparison, which is safe because the null case is
            // checked first.
            if(lastOrderNumber == null || orderNumber.orderNumber != lastOrderNumber) {
                if (!getActivityShown()) {
                    Context context = PosApplication.getInstance();
                    Intent myIntent = new Intent(context, BessaActivity.class);
                    myIntent.setAction(Intent.ACTION_VIEW);
                    // NEW_TASK is required when an activity is started from a non-activity
                    // context; REORDER_TO_FRONT brings an existing instance forward instead of
                    // stacking a new one.
                    myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    myIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    PosApplication.getInstance().startActivity(myIntent);
                }
            }

            // Stored even when nothing was opened, so the activity opens again only once the
            // number changes.
            lastOrderNumber = orderNumber.orderNumber;

        } catch (IOException e) {
            // No response entity is set on a read failure.
            logger.error("failed reading orderNumber", e);
            return;
        }
    }

    private static class TablesFacade  {
        String id;
        String name;
        boolean isActive = true;
    }
    /**
     * Lists every item of every table plan as a table with its number as id and its label as name.
     */
    private void respondTables(HttpResponse response) {
        final ArrayList<TablesFacade> result = new ArrayList<>();

        // Any missing level of the configuration, or an empty plan list, yields an empty JSON
        // array instead of an error.
        if (configManager == null || configManager.getDeviceConfiguration() == null || configManager.getDeviceConfiguration().pos == null || configManager.getDeviceConfiguration().pos.tablePlans == null || configManager.getDeviceConfiguration().pos.tablePlans.size() == 0) {
            // no tables configured. send empty list.
            response.setEntity(toJsonEntity(new Object[0]));
            return;
        }

        for(TablePlan tableplan : configManager.getDeviceConfiguration().pos.tablePlans) {
            for(TablePlanItem item : tableplan.getItems()) {
                final TablesFacade tablesFacade = new TablesFacade();
                tablesFacade.id = ""+item.getTableNumber();
                // A blank label falls back to the table number, so table 5 without a label is
                // named "5".
                tablesFacade.name = StringHelper.hasText(item.getLabelText()) ? item.getLabelText(): ""+item.getTableNumber();
                result.add(tablesFacade);
            }
        }

        response.setEntity(toJsonEntity(result));
    }

    /**
     * Serializes to UTF-8 JSON and logs it. On a serialization error it returns null, and the
     * caller then sets a null entity.
     */
    private StringEntityHC4 toJsonEntity(Object object) {
        StringEntityHC4 stringEntity = null;
        try {
            String json = gson.toJson(object);
            logger.info(">>>"+json);
            stringEntity = new StringEntityHC4(json, "application/json", "utf-8");
        } catch(Exception toJsonFailed) {
            logger.error("failed converting payload", toJsonFailed);
        }
        return stringEntity;
    }

    /**
     * Reads the connector token from the device's special parameters; it is not checked by the
     * request handler here.
     */
    public String getToken() {
        return configManager.getDeviceConfiguration().specialParam("bessa.connector.token");
    }
    public boolean getActivityShown() { return activityShown; }
    public void setActivityShown(boolean activityShown) {
        this.activityShown = activityShown;
    }


    /**
     * Synchronized together with the running flag, so repeated calls start at most one worker.
     */
    public synchronized void startServer() {
        if( ! running) {
            running = true;
            worker = new BessaConnectionWorker();
            worker.start();
        }
    }

    /**
     * Serves requests one after another: it accepts a connection, handles a single request on it,
     * and closes it.
     */
    private class BessaConnectionWorker extends Thread {

        /**
         * Connection currently being handled; the finally block shuts it down and clears it after
         * each accept.
         */
        DefaultHttpServerConnection conn = null;

        public void run() {
            logger.info("BessaConnectionWorker starting");
            // The processor has no interceptors, so no standard response headers are added
            // automatically.
            final BasicHttpProcessor httpproc = new BasicHttpProcessor();
            HttpService httpService = new HttpService(
                    httpproc,
                    new DefaultConnectionReuseStrategy(),
                    new DefaultHttpResponseFactory());

            HttpRequestHandlerRegistry registry = new HttpRequestHandlerRegistry();

            // The "*" pattern sends every URI to this one handler, which then dispatches on the
            // exact URI.
            registry.register("*", new HttpRequestHandler() {
                @Override
                public void handle(HttpRequest requestBase, HttpResponse response, HttpContext httpContext) {

                    final BasicHttpRequest request = (BasicHttpRequest) requestBase;
                    logger.info("incoming message " + gson.toJson(request.getRequestLine()));


                    // CORS preflight requests get the allow headers and return before the dispatch
                    // below.
                    if(request.getRequestLine().getMethod().equals("OPTIONS")) {
                        response.addHeader(new org.apache.http.message.BasicHeader("Access-Control-Allow-Origin", "*"));
                        response.addHeader(new org.apache.http.message.BasicHeader("Access-Control-Allow-Credentials", "true"));
                        response.addHeader(new org.apache.http.message.BasicHeader("Access-Control-Allow-Methods", "GET,HEAD,OPTIONS,POST,PUT"));
                        response.addHeader(new org.apache.http.message.BasicHeader("Access-Control-Allow-Headers", "Access-Control-Allow-Headers, Origin,Accept, X-Requested-With, Content-Type, Access-Control-Request-Method, Access-Control-Request-Headers, authorization"));
                        return;
                    }


                    // URIs are matched exactly, so a query string or trailing slash falls through
                    // to the default case.
                    switch (request.getRequestLine().getUri()) {
                        case "/treuepass/orders": {
                            // The order and orderNumber endpoints cast to an entity-enclosing
                            // request, so a bodyless request on those paths throws, and the worker
                            // loop logs it.
                            final BasicHttpEntityEnclosingRequest entityRequest = (BasicHttpEntityEnclosingRequest) requestBase;
                            final HttpEntity entity = entityRequest.getEntity();
                            handleNewOrder(entity, response);
                            break;
                        }

                        case "/treuepass/tables": {
                            logger.info("tables");
                            respondTables(response);
                            break;
                        }

                        case "/treuepass/menus": {
                            logger.info("menus");
                            respondMenus(response);
                            break;
                        }

                        case "/treuepass/articles": {
                            logger.info("articles");
                            respondWithArticles(response);
                            break;
                        }

                        case "/treuepass/orderNumber": {
                            logger.info("orderNumber");

                            final BasicHttpEntityEnclosingRequest entityRequest = (BasicHttpEntityEnclosingRequest) requestBase;
                            final HttpEntity entity = entityRequest.getEntity();
                            handleOrderNumber(entity, response);
                            break;
                        }

                        case "/treuepass/heartbeat": {
                            logger.info("heartbeat");

                            respondHeartbeat(response);
                            break;
                        }

                        // Unknown paths get no entity and only an error log.
                        default: {
                            logger.error("unhandled request "+request.getRequestLine());
                        }
                    }

                    // Every handled non-OPTIONS response allows any origin so the calling page can
                    // read it.
                    response.addHeader(new org.apache.http.message.BasicHeader("Access-Control-Allow-Origin", "*"));
                }
            });

            httpService.setHandlerResolver(registry);

            ServerSocket serverSocket;
            try {
                // Tags socket traffic from this thread for the platform's network statistics.
                TrafficStats.setThreadStatsTag(4712);

                serverSocket = new ServerSocket();
                // Address reuse lets the port be bound again right after a previous socket on it
                // has closed.
                serverSocket.setReuseAddress(true);
                // only the ordering page in this device's web view calls the connector
                serverSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 1090));
                // The accept timeout makes accept return every 60 seconds so the running flag gets
                // checked again.
                serverSocket.setSoTimeout(60 * 1000);
            } catch(IOException failedToStartServerSocket) {
                logger.error("failed to startup bessa http server", failedToStartServerSocket);
                // If binding fails, the thread ends without serving, and running stays true.
                return;
            }

            while(running) {
                try {
                    logger.info("now waiting for incoming message");

                    // A timeout here throws InterruptedIOException, whose subclass
                    // SocketTimeoutException is what accept throws, and that is handled below.
                    Socket socket = serverSocket.accept();

                    String remoteIP = socket.getRemoteSocketAddress().toString();
                    logger.info("incoming event from {}", remoteIP);

                    // Use binding to Socket
                    final BasicHttpContext context = new BasicHttpContext();
                    conn = new DefaultHttpServerConnection();
                    // Reads on the accepted connection also give up after 60 seconds, so a stalled
                    // client cannot hold the worker forever.
                    conn.bind(socket, new BasicHttpParams().setIntParameter(CoreConnectionPNames.SO_TIMEOUT, 60 * 1000));
                    // Exactly one request is handled per connection, even if the reuse strategy
                    // would keep it alive.
                    httpService.handleRequest(conn, context);
                    conn.close();
                } catch(InterruptedIOException noConnection) {
                    // An accept timeout is expected and just loops again.
                    logger.info("no incoming message in {}ms. continueing.", 60 * 1000);

                } catch (IOException failedToHandleIt) {
                    logger.error("cannot handle incoming request", failedToHandleIt);

                } catch (Exception failedToHandleIt) {
                    logger.error("cannot handle incoming request", failedToHandleIt);

                } finally {
                    // Shutting down after close releases the socket even when handling threw
                    // before close was reached.
                    if (conn != null) {
                        try {
                            conn.shutdown();
                        } catch (IOException iox) {
                            logger.warn("cannot release connection properly", iox);
                        }
                        conn = null;
                    }
                }
            }

            try {
                // Runs only after the loop ends because running was cleared.
                serverSocket.close();
            } catch (IOException iox) {
                logger.warn("cannot shutdown server properly", iox);
            }

            logger.info("BessaConnectionWorker terminating");
        }

    }
}
