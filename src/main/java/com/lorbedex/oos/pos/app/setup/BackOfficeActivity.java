/*
 * Acts as a launcher rather than a screen. onCreate opens the portal host's URI in a browser and
 * finishes right away. When no app handles the intent, it shows a long toast and logs an error
 * instead.
 */
package com.lorbedex.oos.pos.app.setup;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.base.DialogHelper;
import com.lorbedex.oos.pos.app.base.PosActivity;
import com.lorbedex.oos.pos.business.config.Portal;
import com.lorbedex.oos.pos.entity.config.HostConfiguration;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BackOfficeActivity extends PosActivity {
    private static Logger logger2 = LoggerFactory.getLogger(BackOfficeActivity.class);
    @Inject
    @Portal
    HostConfiguration hostConfiguration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // view injection
        ButterKnife.inject(this);

        // The portal address comes from the injected HostConfiguration, so injection in the base
        // onCreate has to have filled it before this line.
        String url = hostConfiguration.toUri();
        Uri hostUri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, hostUri);

        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        } else {
            DialogHelper.makeToastFromResource(this, R.string.err_nobrowser, Toast.LENGTH_LONG).show();
            logger2.error("no component found to handle https url. (no browser installed)");
        }

        // finish runs after either branch, so the activity closes whether or not a browser opened.
        finish();
    }
}
