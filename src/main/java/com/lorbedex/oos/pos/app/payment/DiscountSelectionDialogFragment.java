/*
 * Shows a dialog listing the percentage and absolute-amount discounts from the configuration and
 * applies the one the user picks through the POS engine. onCreateView inflates the layout, binds
 * the list view, queries the config manager and wraps the results in the inner adapter, which
 * renders each discount's name. A click reaches discountClicked with the row position, which reads
 * the discount back from the same adapter, applies it and closes the dialog. Injected fields must
 * be set before onCreateView runs, because it calls the config manager directly.
 */
package com.lorbedex.oos.pos.app.payment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lorbedex.oos.android.ui.DialogUtil;
import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.base.ExceptionHelper;
import com.lorbedex.oos.pos.app.base.PosDialogFragment;
import com.lorbedex.oos.pos.app.base.TypefaceHolder;
import com.lorbedex.oos.pos.business.config.ConfigManager;
import com.lorbedex.oos.pos.business.engine.IllegalPosOperationException;
import com.lorbedex.oos.pos.business.engine.PosEngine;
import com.lorbedex.oos.pos.entity.Discount;
import com.lorbedex.oos.pos.entity.DiscountType;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

public class DiscountSelectionDialogFragment extends PosDialogFragment {

    @Inject
    PosEngine posEngine;

    @Inject
    ConfigManager configManager;

    @InjectView(R.id.discountselection_discount_list)
    ListView discountList;

    public static DiscountSelectionDialogFragment newInstance() {
        DiscountSelectionDialogFragment dsdf = new DiscountSelectionDialogFragment();
        // Attaches an empty Bundle, so getArguments is non-null for instances created here.
        dsdf.setArguments(new Bundle());
        return dsdf;
    }

    public DiscountSelectionDialogFragment() {
    }

    class DiscountAdapter extends ArrayAdapter<Discount> {

        public DiscountAdapter(List<Discount> discounts) {
            // The row layout id is 0 because getView inflates its own row layout instead of
            // relying on ArrayAdapter's default views.
            super(getActivity(), 0, discounts);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as is, and only new rows are inflated; the typeface and the
            // text are still set on every call.
            if (convertView == null) {
                LayoutInflater inflater = getActivity().getLayoutInflater();
                convertView = inflater.inflate(R.layout.list_item_discount, null);
            }
            TextView discountName = (TextView) convertView.findViewById(R.id.list_item_discount_title);
            TypefaceHolder.applyTypeface(discountName);
            Discount dc = getItem(position);
            discountName.setText(dc.name);
            return convertView;
        }
    }

    public void discountClicked(int position) {
        // The cast holds because onCreateView installs a DiscountAdapter on this list.
        DiscountAdapter adapter = (DiscountAdapter)this.discountList.getAdapter();
        Discount discount = adapter.getItem(position);
        try {
            posEngine.applyDiscount(discount);
        } catch (IllegalPosOperationException iboe) {
            ExceptionHelper.handleIllegalOperation(iboe, getActivity());
        }
        // Dismissal comes after the catch, so the dialog closes whether or not the discount was
        // applied.
        DialogUtil.dismissFragment(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View w = inflater.inflate(R.layout.fragment_discount_selection, null);
        ButterKnife.inject(this, w);
        getDialog().setTitle(getResources().getText(R.string.discountselection_title));

        Set<DiscountType> types = EnumSet.of(DiscountType.PERCENTAGE, DiscountType.ABSOLUTE_AMOUNT);
        final List<Discount> discounts = configManager.findDiscountsByType(types);
        discountList.setAdapter(new DiscountAdapter(discounts));

        return w;
    }
}
