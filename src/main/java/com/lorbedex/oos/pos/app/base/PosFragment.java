/*
 * Base for the app's fragments. onCreate injects engine and configManager from the application's
 * object graph. The navigation helpers start activities from the hosting activity, or from the
 * application context when no activity is attached. openMainScreen picks the table plan for the
 * three restaurant POS modes and the sale screen for every other mode.
 */
package com.lorbedex.oos.pos.app.base;

import android.app.Fragment;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;

import butterknife.ButterKnife;

import com.lorbedex.oos.pos.app.sale.SaleActivity;
import com.lorbedex.oos.pos.app.sale.TablePlanActivity;
import com.lorbedex.oos.pos.business.config.ConfigManager;
import com.lorbedex.oos.pos.business.engine.PosEngine;
import com.lorbedex.oos.pos.entity.config.PosMode;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class PosFragment extends Fragment {
    
    @Inject protected PosEngine engine;
    @Inject protected ConfigManager configManager;
    
    protected Logger log = LoggerFactory.getLogger(getClass());


    protected PosApplication getPosApplication() {
        // Valid only while attached, because getActivity returns null otherwise.
        return (PosApplication) super.getActivity().getApplication();
    }

    public void startActivityWithFlags(Class activity, int flags) {
        ContextWrapper context = getActivity();
        // Starting an activity from the application context requires FLAG_ACTIVITY_NEW_TASK in
        // flags, which navigateTo passes.
        if (context == null) {
            // fallback to application context if activity is not available
            context = PosApplication.getInstance();
        }
        Intent intent = new Intent(context, activity);
        intent.addFlags(flags);
        context.startActivity(intent);
    }

    public void navigateTo(Class activity) {
        // NEW_TASK together with CLEAR_TASK finishes every activity in the task, so Back cannot
        // return to the previous screen.
        startActivityWithFlags(activity, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }

    public void openMainScreen() {
        // engine is null before onCreate injection, and then SaleActivity is chosen.
        if (engine != null && engine.isPosModeOneOf(PosMode.SingleCashierRestaurant, PosMode.MultiCashierRestaurant, PosMode.RestaurantMaster)) {
            navigateTo(TablePlanActivity.class);
        } else {
            navigateTo(SaleActivity.class);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // inject dependencies from PosApplication
        getPosApplication().getObjectGraph().inject(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
    }
}
