/*
 * Shows an about screen with the app name, the version, a technical device summary and the
 * device's configured role, plus a button that opens a website in a browser. onCreate sets the
 * layout, then runs object-graph injection and view injection before any injected field or view is
 * used. It fills the texts from the package manager, platform build data, ConfigManager and
 * PosManager. The options menu adds a privacy-policy button that opens an about dialog and a back
 * button whose click reaches onClick and finishes the activity.
 */
package com.lorbedex.oos.pos.app.setup;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lorbedex.oos.android.ui.AboutUtil;
import com.lorbedex.oos.android.ui.DropshadowDynamicUtil;
import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.base.DialogHelper;
import com.lorbedex.oos.pos.app.base.GuardedActivity;
import com.lorbedex.oos.pos.app.base.PosApplication;
import com.lorbedex.oos.pos.app.base.TypefaceHolder;
import com.lorbedex.oos.pos.business.config.ConfigManager;
import com.lorbedex.oos.pos.business.setup.PosManager;
import com.lorbedex.oos.pos.entity.config.DeviceConfiguration;

import javax.inject.Inject;

public class AboutActivity extends GuardedActivity implements View.OnClickListener {
    /**
     * Fixed target that openWebsite opens.
     */
    public static final Uri websiteUri = Uri.parse("https://www.vendor.example");
    @InjectView(R.id.about_app_name)
    TextView name;
    @InjectView(R.id.about_app_version)
    TextView version;
    @InjectView(R.id.about_button_portal)
    Button toPortal;
    @InjectView(R.id.about_techinfo)
    TextView techInfo;
    @InjectView(R.id.about_roleinfo)
    TextView roleInfo;
    @Inject
    ConfigManager configManager;
    @Inject
    PosManager posManager;

    /**
     * Opens websiteUri with a view intent only when resolveActivity finds a handler. Otherwise it
     * shows a long error toast and logs, so a device without a browser gets no
     * ActivityNotFoundException.
     */
    public void openWebsite() {
        Intent intent = new Intent(Intent.ACTION_VIEW, websiteUri);

        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        } else {
            DialogHelper.makeToastFromResource(this, R.string.err_nobrowser, Toast.LENGTH_LONG).show();
            logger.error("no component found to handle https url. (no browser installed)");
        }
    }

    @Override
    public void onBackPressed() {
        superBackPressed();
    }

    @Override
    public void onClick(View v) {
        // The back-to-POS menu button registers this activity as its listener, so its click lands
        // here and just closes the screen.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);


        // dagger injektion
        ((PosApplication) super.getApplication()).getObjectGraph().inject(this);

        // view injection
        ButterKnife.inject(this);

        String versionStr = "?";

        // Any exception is caught, not only NameNotFoundException, so a failed lookup shows
        // "version not found" instead of ending onCreate.
        try {
            versionStr = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception ex) {
            logger.error("failed looking up version ID", ex);
            versionStr = "version not found";
        }

        version.setText(versionStr);

        TypefaceHolder.applyEmphasisTypeface(name);
        TypefaceHolder.applyTypeface(version);
        TypefaceHolder.applyTypeface(toPortal);

        String manifestVersion = "?";

        try {
            // versionCode is an int, so it is concatenated to an empty string to make text. If the
            // lookup fails, the value becomes "unknown".
            manifestVersion = "" + getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException ex) {
            logger.warn("unable to resolve manifestVersion", ex);
            manifestVersion = "unknown";
        }

        String androidId = "unknown";

        // The value stays "unknown" if reading the secure setting throws. The read goes through
        // the application instance's content resolver.
        try {
            androidId = Settings.Secure.getString(PosApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception ex) {
            logger.warn("unable to resolve androidId", ex);
        }

        // Builds a compact technical line. For example, id abc, model X1, Android 9 at API 28,
        // versionCode 42 and a dimension of 600.0 give "ID:abc/DM:X1/AV:9=28/MV:42/SS:600". The
        // int cast truncates the dimension.
        String tech = "ID:" + androidId + "/DM:" + Build.MODEL + "/AV:" + Build.VERSION.RELEASE + "=" + Build.VERSION.SDK_INT + "/MV:" +
                manifestVersion + "/SS:" + (int)getResources().getDimension(R.dimen.dimen_screensize_identifier);

        techInfo.setText(tech);

        // set configuration details
        DeviceConfiguration devCfg = configManager.getDeviceConfiguration();

        // Without a device configuration, roleInfo keeps whatever text the layout gives it.
        if (devCfg != null) {
            // The text starts with the role's string form and a colon. The branches below append
            // space-separated key=value pairs.
            StringBuilder roleText = new StringBuilder(devCfg.role + ":");

            // Till-type roles show the tenant, the store and POS numbers when a POS is assigned,
            // and the booking date and shift when PosManager has them. For example, tenant 7,
            // store 12 and POS 3 append "T=7 S=12 P=3 ".
            if (devCfg.role == DeviceConfiguration.Role.POS || devCfg.role == DeviceConfiguration.Role.LOYALTY_TERMINAL || devCfg.role == DeviceConfiguration.Role.POS_CLIENT) {
                roleText.append("T=").append(devCfg.tenantId).append(" ");

                if (devCfg.pos != null) {
                    roleText.append("S=").append(devCfg.pos.store.number).append(" ");
                    roleText.append("P=").append(devCfg.pos.posNumber).append(" ");
                }

                if (posManager.getBookingDate() != null) {
                    roleText.append("D=").append(posManager.getBookingDate()).append(" ");
                }

                if (posManager.getShiftId() != null) {
                    roleText.append("SF=").append(posManager.getShiftId()).append(" ");
                }
            } else if (devCfg.role == DeviceConfiguration.Role.CUSTOMER_DISPLAY || devCfg.role == DeviceConfiguration.Role.MARKETING_SCREEN) {
                roleText.append("D=").append(devCfg.deviceId).append(" ");
            }

            roleInfo.setText(roleText.toString());
        }

        DropshadowDynamicUtil.setButtonColor(toPortal, getResources().getColor(R.color.sale_payment_button_bg));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.only_back_menu, menu);

        // The privacy-policy item is forced visible. The button inside its action view opens the
        // about dialog through AboutUtil.
        menu.findItem(R.id.action_privacypolicy).setVisible(true);
        Button button = (Button) menu.findItem(R.id.action_privacypolicy).getActionView().findViewById(R.id.menu_button_privacypolicy);
        TypefaceHolder.applyEmphasisTypeface(button);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AboutUtil.showAboutDialog(AboutActivity.this);
            }
        });

        Button backtoPos = (Button) menu.findItem(R.id.action_back_to_pos).getActionView().findViewById(R.id.menu_button_backToPOS_button);
        TypefaceHolder.applyEmphasisTypeface(backtoPos);
        backtoPos.setOnClickListener(this);

        // Returning true makes the inflated menu appear.
        return true;
    }
}
