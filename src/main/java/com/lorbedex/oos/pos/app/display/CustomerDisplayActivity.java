/*
 * Runs the full-screen customer-facing display: in onCreate it reads the header, footer, e-bill
 * caption and optional screen-show settings from the device configuration, lays out the
 * screen-show area, and later shows an e-bill QR code when the engine reports one. Dagger fills
 * configManager, eBillService and eventDispatcher and ButterKnife binds the views, both in
 * onCreate before any of them is used. Engine events arrive through eventDispatcher only between
 * onResume and onPause. The card payment outcome lives in the static
 * PosEventRetrievalServer.lastSumupStatus, written here by onActivityResult and the test buttons
 * and read by CustomerDisplayBillPreviewFragment.
 */
package com.lorbedex.oos.pos.app.display;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lorbedex.oos.android.ui.DropshadowDynamicUtil;
import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.base.DialogHelper;
import com.lorbedex.oos.pos.app.base.GuardedActivity;
import com.lorbedex.oos.pos.app.base.PosApplication;
import com.lorbedex.oos.pos.app.base.TypefaceHolder;
import com.lorbedex.oos.pos.app.event.ActivityAwarePosEngineListener;
import com.lorbedex.oos.pos.app.event.PosEngineEventDispatcher;
import com.lorbedex.oos.pos.app.marketingscreen.ScreenShowFragment;
import com.lorbedex.oos.pos.app.service.EBillService;
import com.lorbedex.oos.pos.app.setup.SettingsActivity;
import com.lorbedex.oos.pos.business.config.ConfigManager;
import com.lorbedex.oos.pos.business.engine.PosEvent;
import com.lorbedex.oos.pos.entity.config.ScreenShow;

import javax.inject.Inject;

public class CustomerDisplayActivity extends GuardedActivity implements View.OnLongClickListener, ScreenShowFragment.ScreenShowContainer, ActivityAwarePosEngineListener {

    /**
     * Size of the screen-show area in pixels, reported through getWidth and getHeight; both stay 0
     * unless configureScreenShow finds one of the four known positions.
     */
    private int displayWidth;
    private int displayHeight;
    @InjectView(R.id.test_sumup_ok)
    Button btnSumupOk;
    @InjectView(R.id.test_sumup_fail)
    Button btnSumupFail;
    @Inject
    ConfigManager configManager;
    @Inject
    EBillService eBillService;
    @Inject
    PosEngineEventDispatcher eventDispatcher;
    @InjectView(R.id.customer_display_header)
    LinearLayout headerLayout;
    @InjectView(R.id.customer_display_header_text)
    TextView headerTextView;
    @InjectView(R.id.customer_display_footer)
    LinearLayout footerLayout;
    @InjectView(R.id.customer_display_footer_text)
    TextView footerTextView;
    @InjectView(R.id.customer_display_ebill_container)
    public LinearLayout ebillContainer;
    @InjectView(R.id.customer_display_ebill_qrcode)
    public ImageView ebillQrcode;
    @InjectView(R.id.customer_display_ebill_desc)
    public TextView ebillQrDesc;

    /**
     * Splits the screen by linear-layout weights between the chosen screen-show view and the bill
     * preview container, records the screen-show size, adds a ScreenShowFragment and hides the
     * unused screen-show views. Example: size "25%" with position RIGHT on a 1280x800 display
     * gives weights 25 and 75, displayWidth 320 and displayHeight 800.
     */
    private void configureScreenShow(ScreenShow screenShowCfg) {

        ScreenShow.Position position = screenShowCfg.position;
        // A missing position falls back to the right-hand view.
        if (position==null) {
            position = ScreenShow.Position.RIGHT;
        }

        String sizeStr = screenShowCfg.size;
        // Kept when size is null, blank or not a number; for example "abc%" becomes "abc", fails
        // to parse and leaves 30.
        float widthPercent = 30.0f;

        if (sizeStr!=null && sizeStr.trim().length()!=0) {
            // trim % and parse
            if (sizeStr.endsWith("%")) {
                sizeStr = sizeStr.substring(0, sizeStr.length()-1);
            }
            try {
                widthPercent = Float.parseFloat(sizeStr);
            } catch (NumberFormatException e) {
                // stay with default
            }


        }

        // -1 marks no active view; a position other than the four below keeps it, so no fragment
        // is added and the four hide calls remove every screen-show view.
        int activeScreenShowViewId = -1;

        if (position== ScreenShow.Position.TOP) {
            activeScreenShowViewId = R.id.customer_display_screenshow_top;
        }
        else if (position == ScreenShow.Position.RIGHT) {
            activeScreenShowViewId = R.id.customer_display_screenshow_right;
        }
        else if (position == ScreenShow.Position.BOTTOM) {
            activeScreenShowViewId =  R.id.customer_display_screenshow_bottom;
        }
        else if (position == ScreenShow.Position.LEFT) {
            activeScreenShowViewId =  R.id.customer_display_screenshow_left;
        }


        if (activeScreenShowViewId!=-1) {
            // Top and bottom stack the two areas vertically, so the weight controls height; left
            // and right split the width.
            boolean isHorizontal = activeScreenShowViewId==R.id.customer_display_screenshow_top || activeScreenShowViewId==R.id.customer_display_screenshow_bottom;





            // The weighted dimension is 0, so LinearLayout sizes it purely by weight; the
            // screen-show gets widthPercent and the bill container gets the rest, 100 -
            // widthPercent.
            LinearLayout.LayoutParams showFragmentParams = new LinearLayout.LayoutParams(
                    isHorizontal?LinearLayout.LayoutParams.MATCH_PARENT:0,
                    isHorizontal?0:LinearLayout.LayoutParams.MATCH_PARENT,widthPercent);


            findViewById(activeScreenShowViewId).setLayoutParams(showFragmentParams);

            LinearLayout.LayoutParams billPreviewFragmentParams = new LinearLayout.LayoutParams(
                    isHorizontal?LinearLayout.LayoutParams.MATCH_PARENT:0,
                    isHorizontal?0:LinearLayout.LayoutParams.MATCH_PARENT,100.0f-widthPercent);

            // The bill preview side is a different container for each orientation:
            // customer_display_container_vertical for top/bottom,
            // customer_display_container_horizontal for left/right.
            findViewById(isHorizontal?R.id.customer_display_container_vertical:R.id.customer_display_container_horizontal).setLayoutParams(billPreviewFragmentParams);

            Display display = getWindowManager().getDefaultDisplay();
            Point point = new Point();
            display.getSize(point);
            int width = point.x;
            int height = point.y;

            // Derived from the full display size scaled by widthPercent; the cast truncates, so
            // 1366 * 30 / 100 = 409.8 becomes 409.
            displayWidth = isHorizontal?width:(int)(width*widthPercent/100);
            displayHeight = isHorizontal?(int)(height*widthPercent/100):height;


            ScreenShowFragment fragment = new ScreenShowFragment();
            // displayWidth and displayHeight are assigned above, before the fragment is added to
            // the chosen view.
            getFragmentManager().beginTransaction().replace(activeScreenShowViewId, fragment).commit();


        }

        // hide others
        hideScreenShowView(activeScreenShowViewId, R.id.customer_display_screenshow_top);
        hideScreenShowView(activeScreenShowViewId, R.id.customer_display_screenshow_right);
        hideScreenShowView(activeScreenShowViewId, R.id.customer_display_screenshow_left);
        hideScreenShowView(activeScreenShowViewId, R.id.customer_display_screenshow_bottom);

    }



    /**
     * Hides otherScreenShowViewId unless it is the active view; with -1 as the active ID, every
     * view passed in is hidden.
     */
    private void hideScreenShowView(int activeScreenShowViewId, int otherScreenShowViewId) {
        if (activeScreenShowViewId!=otherScreenShowViewId) {
            findViewById(otherScreenShowViewId).setVisibility(View.GONE);
        }
    }

    /**
     * Part of ScreenShowFragment.ScreenShowContainer; returns the pixel size recorded by
     * configureScreenShow, or 0 if none was recorded.
     */
    @Override
    public int getWidth() {
        return displayWidth;
    }

    @Override
    public int getHeight() {
        return displayHeight;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    /**
     * Receives the result of the payment app that CustomerDisplayBillPreviewFragment launches
     * through this activity's startActivityForResult.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        logger.warn("*onActivityResult****************************************");
        logger.warn("* requestCode: " + requestCode);
        logger.warn("* resultCode: " + resultCode);
        logger.warn("* intent: " + data);
        logger.warn("* data: " + (data != null ? data.getData() : "null"));

        DialogHelper.makeToast(this, "SUMUP " + resultCode + " " + (data != null ? data.getData() : null), Toast.LENGTH_LONG).show();

        // Only resultCode 1 maps to Success and any other code maps to Fail; either way the
        // fragment stops launching payments until a bill event resets the status to null.
        PosEventRetrievalServer.lastSumupStatus = resultCode==1 ? PosEvent.PaymentSumupRequestedEvent.SumupPaymentStatus.Success: PosEvent.PaymentSumupRequestedEvent.SumupPaymentStatus.Fail;


    }

    public void markSumupFailed() {
        PosEventRetrievalServer.lastSumupStatus = PosEvent.PaymentSumupRequestedEvent.SumupPaymentStatus.Fail;
    }

    public void markSumupSucceeded() {
        PosEventRetrievalServer.lastSumupStatus = PosEvent.PaymentSumupRequestedEvent.SumupPaymentStatus.Success;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requested before setContentView, which the platform requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);


        // The platform clears navigation hiding on user interaction, so the flag is set again in
        // onResume and onWindowFocusChanged.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);




        PosApplication application = (PosApplication) this.getApplication();
        // Injection must run before the configManager reads below, and ButterKnife.inject must
        // follow setContentView so that the bound views exist.
        application.getObjectGraph().inject(this);
        setContentView(R.layout.activity_customer_display);
        ButterKnife.inject(this);


        TypefaceHolder.applyEmphasisTypeface(headerTextView, footerTextView);
        String headerText = configManager.getDeviceConfiguration().customerDisplay.header;
        String footerText = configManager.getDeviceConfiguration().customerDisplay.footer;
        // A null or whitespace-only header hides the whole header bar; otherwise the text passes
        // through unescapeNewlines before display. The footer below follows the same rule.
        if (headerText==null || headerText.trim().isEmpty()) {
            headerLayout.setVisibility(View.GONE);
        }
        else {
            headerTextView.setText(DropshadowDynamicUtil.unescapeNewlines(headerText));
        }
        if (footerText==null || footerText.trim().isEmpty()) {
            footerLayout.setVisibility(View.GONE);
        }
        else {
            footerTextView.setText(DropshadowDynamicUtil.unescapeNewlines(footerText));
        }

        TypefaceHolder.applyTypeface(ebillQrDesc);
        String qrDescText = configManager.getDeviceConfiguration().specialParam("cd.ebill.qrdesc");
        // Without the cd.ebill.qrdesc parameter, the caption keeps whatever text the layout gives
        // it.
        if (qrDescText!=null) {
            ebillQrDesc.setText(DropshadowDynamicUtil.unescapeNewlines(qrDescText));
        }

        // A long press on the payment box is the way into settings from this full-screen display;
        // see onLongClick.
        findViewById(R.id.customer_display_payment_container_box).setOnLongClickListener(this);

        ScreenShow screenShowCfg = configManager.getDeviceConfiguration().screenShow;
        // With no screen-show configuration, all four screen-show views are hidden and
        // displayWidth and displayHeight stay 0.
        if (screenShowCfg!=null) {
            configureScreenShow(screenShowCfg);
        }
        else {
            // hide all
            findViewById(R.id.customer_display_screenshow_top).setVisibility(View.GONE);
            findViewById(R.id.customer_display_screenshow_right).setVisibility(View.GONE);
            findViewById(R.id.customer_display_screenshow_bottom).setVisibility(View.GONE);
            findViewById(R.id.customer_display_screenshow_left).setVisibility(View.GONE);
        }



    }

    @Override
    public boolean onLongClick(View view) {
        // Opens SettingsActivity with updateConfigExtra set; any other view returns false, so that
        // long click is not consumed.
        if (view.getId()== R.id.customer_display_payment_container_box) {
            Intent sendToSettings = new Intent(getApplicationContext(), SettingsActivity.class);
            sendToSettings.putExtra(SettingsActivity.updateConfigExtra, true);
            startActivity(sendToSettings);
            return true;
        }
        return false;
    }

    @Override
    protected void onPause() {
        // Pairs with the registration in onResume, so events are not delivered while the activity
        // is paused.
        eventDispatcher.unregisterListener(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only these five event types reach onEvent; e-bill creation shows the QR code and each of
        // the other four hides it.
        eventDispatcher.registerListener(this, PosEvent.EBillCreatedEvent.class, PosEvent.BillChangedEvent.class, PosEvent.BillSettledEvent.class, PosEvent.SlotSwitchedEvent.class, PosEvent.BillVoidedEvent.class);


        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);


    }


    @Override
    public void onEvent(PosEvent posEvent) {


        if (posEvent instanceof PosEvent.EBillCreatedEvent) {
            String ebillLink = ((PosEvent.EBillCreatedEvent)posEvent).getEbillLink();

            // A null bitmap from createQrCode hides the container rather than leaving an earlier
            // code visible.
            Bitmap ebillQr = eBillService.createQrCode(ebillLink);
            if (ebillQr!=null) {
                ebillQrcode.setImageBitmap(ebillQr);
                ebillContainer.setVisibility(View.VISIBLE);
            }
            else {
                ebillContainer.setVisibility(View.GONE);
            }

        }
        else {
            // Any bill change, settlement, slot switch or void clears the QR code, so it stays
            // visible only until the next bill event.
            ebillContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }
}
