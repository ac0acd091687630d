/*
 * Keeps one process-wide WebView that loads a token-based login page, and moves it into the
 * container of whichever activity is in front. createBessaView builds the view once. Activities
 * call attachBessaView when they resume and detachBessaView when they pause, passing the id of a
 * LinearLayout container, so the same page stays alive across screens. This activity does that
 * with its own container and tells the injected connection service whether it is shown. Its back
 * menu button only finishes the screen.
 */
package com.lorbedex.oos.pos.app.setup;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.base.PosActivity;
import com.lorbedex.oos.pos.app.base.TypefaceHolder;
import com.lorbedex.oos.pos.app.service.BessaConnectionService;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BessaActivity extends PosActivity implements View.OnClickListener {

    private static Logger log = LoggerFactory.getLogger(BessaActivity.class);

    /**
     * Static, so it outlives any single activity and keeps the page state; it holds the context
     * given to createBessaView.
     */
    private static WebView bessaView;

    @Inject
    BessaConnectionService connectionService;

    /**
     * Does nothing until createBessaView has run. The found container is cast to LinearLayout, so
     * the resource must be one. If the view still has another parent, addView throws
     * IllegalStateException; the catch only logs it.
     */
    public static void attachBessaView(Activity activity, int resourceId){
        if(bessaView == null){
            return;
        }
        ViewGroup bessaContainer = (LinearLayout) ButterKnife.findById(activity, resourceId);
        if(bessaContainer == null){
            log.warn("bessa container not found in "+activity.getLocalClassName());
            return;
        }
        log.info("removing Bessa");
        try {
            bessaContainer.addView(bessaView);
        }catch (Exception e){
            log.error("failed removing bessa connector from "+activity.getLocalClassName());
        }
    }

    /**
     * Counterpart of attachBessaView: the WebView must be detached here before the next activity
     * can attach it.
     */
    public static void detachBessaView(Activity activity, int resourceId){
        if(bessaView == null){
            return;
        }
        ViewGroup bessaContainer = (LinearLayout) ButterKnife.findById(activity, resourceId);
        if(bessaContainer == null){
            log.warn("bessa container not found in "+activity.getLocalClassName());
            return;
        }
        log.info("removing Bessa");
        try {
            bessaContainer.removeView(bessaView);
        }catch (Exception e){
            log.error("failed removing bessa connector from "+activity.getLocalClassName());
        }
    }

    /**
     * Only the first call builds the view. While a view exists, later calls are ignored, including
     * any new token.
     */
    public static void createBessaView(Context context, String token){
        if(bessaView == null){
            final WebView webView = new WebView(context);
            webView.setWebChromeClient(new WebChromeClient());
            webView.setWebViewClient(new WebViewClient());
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDatabaseEnabled(true);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            webView.getSettings().setAllowContentAccess(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
            // The version checks guard setters that are missing on older API levels: mixed content
            // mode needs 21 and safe browsing needs 26.
            if(Build.VERSION.SDK_INT >= 21) {
                webView.getSettings().setMixedContentMode(0);
            }
            if(Build.VERSION.SDK_INT >= 26) {
                webView.getSettings().setSafeBrowsingEnabled(false);
            }
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            webView.loadUrl("https://pos.treuepass.app/login?token="+token);
            // Fills the LinearLayout container that it will be added to.
            webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            bessaView = webView;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bessa);
    }

    @Override
    protected void onPause() {
        // Detaching before super.onPause frees the view, because the next activity's onResume runs
        // after this pause and attaches it.
        detachBessaView(this, R.id.bessa_container);
        super.onPause();
        connectionService.setActivityShown(false);
    }

    @Override
    protected void onResume() {
        attachBessaView(this, R.id.bessa_container);
        super.onResume();
        connectionService.setActivityShown(true);
    }

    @Override
    public void onBackPressed() {
        superBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.only_back_menu, menu);
        // The back item uses a custom action view, so the click listener goes on its inner button
        // and not through onOptionsItemSelected.
        Button btnBack = (Button) menu.findItem(R.id.action_back_to_pos).getActionView().findViewById(
                R.id.menu_button_backToPOS_button
        );
        TypefaceHolder.applyEmphasisTypeface(btnBack);
        btnBack.setOnClickListener(this);
        return true;
    }

    @Override
    public void onClick(View v) {
        // Go back to POS
        finish();
    }

}
