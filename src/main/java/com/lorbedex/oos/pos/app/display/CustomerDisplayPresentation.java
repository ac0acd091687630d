/*
 * Builds a second-screen view of the current bill entirely in code, without a layout resource, and
 * keeps it in step with the local engine. create picks the display, injects the dependencies and
 * checks the configuration. onCreate builds the view tree and keeps the lines container, total
 * text and e-bill views in fields. onStart registers for bill and e-bill events and draws the
 * current bill; onStop unregisters. onEvent and showBill only rewrite the views kept in those
 * fields, so they depend on onCreate having run first.
 */
package com.lorbedex.oos.pos.app.display;

import android.app.Activity;
import android.app.Presentation;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.display.DisplayManager;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorbedex.oos.android.ui.DropshadowDynamicUtil;
import com.lorbedex.oos.pos.app.base.PosApplication;
import com.lorbedex.oos.pos.app.event.ActivityAwarePosEngineListener;
import com.lorbedex.oos.pos.app.event.PosEngineEventDispatcher;
import com.lorbedex.oos.pos.app.service.EBillService;
import com.lorbedex.oos.pos.business.config.ConfigManager;
import com.lorbedex.oos.pos.business.engine.Bill;
import com.lorbedex.oos.pos.business.engine.PosEngine;
import com.lorbedex.oos.pos.business.engine.PosEvent;
import com.lorbedex.oos.pos.entity.config.CustomerDisplay;

import javax.inject.Inject;

import org.joda.money.format.MoneyFormatter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The customer display on a second screen attached to the POS itself: shows what
 * CustomerDisplayActivity shows on a display device (header and footer texts from the
 * configuration, the current bill's lines and total, the e-bill QR code once one was created),
 * fed by the local engine's events instead of events sent over the network.
 */
public class CustomerDisplayPresentation extends Presentation implements ActivityAwarePosEngineListener {

    private static final Logger log = LoggerFactory.getLogger(CustomerDisplayPresentation.class);

    @Inject
    ConfigManager configManager;
    @Inject
    EBillService eBillService;
    @Inject
    PosEngineEventDispatcher eventDispatcher;
    @Inject
    PosEngine posEngine;

    private final Activity activity;

    private LinearLayout linesContainer;
    private TextView totalText;
    private LinearLayout ebillContainer;
    private ImageView ebillQrcode;

    /**
     * Creates the presentation on the first presentation display, or returns null when the
     * device has none or is not configured yet.
     */
    public static CustomerDisplayPresentation create(Activity activity) {
        final DisplayManager displayManager = (DisplayManager) activity.getSystemService(Context.DISPLAY_SERVICE);
        if (displayManager == null) {
            return null;
        }
        final Display[] displays = displayManager.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION);
        if (displays == null || displays.length == 0) {
            return null;
        }
        final CustomerDisplayPresentation presentation = new CustomerDisplayPresentation(activity, displays[0]);
        // The injected fields stay null until this call, so the configuration check below must
        // come after it.
        PosApplication.getInstance().getObjectGraph().inject(presentation);
        // When the device is not configured, the presentation built above is dropped without being
        // shown.
        if (!presentation.configManager.isConfigured()) {
            return null;
        }
        log.info("customer display presentation on display " + displays[0].getDisplayId());
        return presentation;
    }

    /**
     * Presentation binds the dialog to the given display; the activity is kept so that getActivity
     * can return it for ActivityAwarePosEngineListener.
     */
    private CustomerDisplayPresentation(Activity activity, Display display) {
        super(activity, display);
        this.activity = activity;
        setOwnerActivity(activity);
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Context context = getContext();

        final LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        // The configuration may have no customer display entry; header and footer are then both
        // left out, as are texts that are blank after trimming.
        final CustomerDisplay customerDisplay = configManager.getDeviceConfiguration().customerDisplay;
        final String headerText = customerDisplay != null ? customerDisplay.header : null;
        final String footerText = customerDisplay != null ? customerDisplay.footer : null;

        if (headerText != null && !headerText.trim().isEmpty()) {
            root.addView(createText(context, DropshadowDynamicUtil.unescapeNewlines(headerText), 28, Gravity.CENTER),
                    wrapContent());
        }

        final ScrollView scroll = new ScrollView(context);
        linesContainer = new LinearLayout(context);
        linesContainer.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(linesContainer);
        // Height 0 with weight 1.0 gives the scrolling lines all the vertical space left after the
        // header, total, e-bill block and footer, so a long bill scrolls instead of pushing the
        // total off the screen.
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));

        totalText = createText(context, "", 32, Gravity.END);
        root.addView(totalText, wrapContent());

        ebillContainer = new LinearLayout(context);
        ebillContainer.setOrientation(LinearLayout.VERTICAL);
        ebillContainer.setGravity(Gravity.CENTER_HORIZONTAL);
        ebillQrcode = new ImageView(context);
        ebillContainer.addView(ebillQrcode, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Without this special parameter the e-bill block holds only the QR image; the block
        // starts hidden and only an EBillCreatedEvent with a bitmap shows it.
        final String qrDescText = configManager.getDeviceConfiguration().specialParam("cd.ebill.qrdesc");
        if (qrDescText != null) {
            ebillContainer.addView(createText(context, DropshadowDynamicUtil.unescapeNewlines(qrDescText), 20, Gravity.CENTER),
                    wrapContent());
        }
        ebillContainer.setVisibility(View.GONE);
        root.addView(ebillContainer, wrapContent());

        if (footerText != null && !footerText.trim().isEmpty()) {
            root.addView(createText(context, DropshadowDynamicUtil.unescapeNewlines(footerText), 24, Gravity.CENTER),
                    wrapContent());
        }

        setContentView(root);
    }

    /**
     * Full width and content height; used for every row added to the root and to the lines
     * container.
     */
    private static LinearLayout.LayoutParams wrapContent() {
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * setTextSize with a plain number takes scaled pixels (sp), so 28 means 28sp.
     */
    private static TextView createText(Context context, String text, int sizeSp, int gravity) {
        final TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(sizeSp);
        view.setGravity(gravity);
        return view;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Drawing the engine's current bill right away means a bill already in progress appears at
        // once, rather than after its next change.
        eventDispatcher.registerListener(this, PosEvent.EBillCreatedEvent.class, PosEvent.BillChangedEvent.class,
                PosEvent.BillSettledEvent.class, PosEvent.SlotSwitchedEvent.class, PosEvent.BillVoidedEvent.class);
        showBill(posEngine.getCurrentBill());
    }

    @Override
    protected void onStop() {
        // Events that arrive while stopped are missed, which is harmless: the next onStart redraws
        // from the engine's current bill.
        eventDispatcher.unregisterListener(this);
        super.onStop();
    }

    @Override
    public void onEvent(PosEvent posEvent) {
        // An e-bill event only switches the QR block and leaves the bill lines as they are; a null
        // bitmap from createQrCode hides the block.
        if (posEvent instanceof PosEvent.EBillCreatedEvent) {
            final Bitmap ebillQr = eBillService.createQrCode(((PosEvent.EBillCreatedEvent) posEvent).getEbillLink());
            if (ebillQr != null) {
                ebillQrcode.setImageBitmap(ebillQr);
                ebillContainer.setVisibility(View.VISIBLE);
            } else {
                ebillContainer.setVisibility(View.GONE);
            }
            return;
        }
        // Every other registered event hides the QR code, so a settled bill's QR disappears as
        // soon as the bill changes or the slot is switched. A voided bill clears the screen, an
        // event carrying a bill redraws from that bill, and any other event only hides the QR.
        ebillContainer.setVisibility(View.GONE);
        if (posEvent instanceof PosEvent.BillVoidedEvent) {
            showBill(null);
        } else if (posEvent instanceof PosEvent.EventWithBill) {
            showBill(((PosEvent.EventWithBill) posEvent).getBill());
        }
    }

    /**
     * One line per bill position ("amount x name  price"), then the gross total; no bill clears
     * the screen.
     */
    private void showBill(Bill bill) {
        // Guards against a call before onCreate has built the views.
        if (linesContainer == null) {
            return;
        }
        // Lines are rebuilt from scratch on every call, so positions removed from the bill
        // disappear too.
        linesContainer.removeAllViews();
        if (bill == null) {
            totalText.setText("");
            return;
        }
        final MoneyFormatter moneyFormatter = configManager.getMoneyFormatter();
        final Context context = getContext();
        for (Bill.BillPosition position : bill.positions) {
            // Course headings get no line. For example, amount 2, name "Soup" and a price printed
            // as "7.00" give "2 x Soup   7.00"; a null price leaves only the trailing spaces.
            if (position.isCourseHeading) {
                continue;
            }
            final String price = position.positionPrice != null ? moneyFormatter.print(position.positionPrice) : "";
            linesContainer.addView(createText(context, position.amount + " x " + position.name + "   " + price, 22,
                    Gravity.START), wrapContent());
        }
        // A bill without a gross total shows an empty total line.
        totalText.setText(bill.totalGross != null ? moneyFormatter.print(bill.totalGross) : "");
    }
}
