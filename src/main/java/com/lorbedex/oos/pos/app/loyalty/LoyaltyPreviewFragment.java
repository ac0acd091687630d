/*
 * Fragment showing a summary of one loyalty booking: a header with the customer id, the valid
 * date, the credit plus an optional discount name, and the card code. onCreateView inflates the
 * layout and binds the views. When arguments are present, it loads the state from the engine by
 * the "loyaltyId" argument; setLoyalty lets a host show another state later. Date and money
 * formats come from configManager.
 */
package com.lorbedex.oos.pos.app.loyalty;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.base.PosFragment;
import com.lorbedex.oos.pos.app.base.TypefaceHolder;
import com.lorbedex.oos.pos.business.engine.LoyaltyState;

import java.text.DateFormat;

import org.joda.money.format.MoneyFormatter;

/**
 * A simple {@link Fragment} subclass.
 */
public class LoyaltyPreviewFragment extends PosFragment {

    @InjectView(R.id.loyalty_header)        TextView loyaltyHeader;
    @InjectView(R.id.loyalty_timstamp)      TextView loyaltyTimestamp;
    @InjectView(R.id.loyalty_value)         TextView loyaltyAmount;
    @InjectView(R.id.loyalty_card_number)   TextView loyaltyCardNumber;

    public LoyaltyPreviewFragment() {}

    /**
     * Works only after onCreateView, since bindLoyalty writes to the bound views.
     */
    public void setLoyalty(LoyaltyState loyaltyState) {
        bindLoyalty(loyaltyState);
    }

    protected void bindLoyalty(LoyaltyState loyaltyState) {
        // A null state changes only the header; the other three views keep their previous text.
        if (loyaltyState == null) {
            loyaltyHeader.setText(getText(R.string.no_loyalty));

        } else {
            loyaltyHeader.setText(getResources().getText(R.string.loyalty) + " " + loyaltyState.getCustomerId());

            DateFormat dateFormat = configManager.getDateFormat();
            loyaltyTimestamp.setText(getResources().getText(R.string.loyalty_timestamp) + ": " + dateFormat.format(loyaltyState.getValidDate()));

            MoneyFormatter fmt = configManager.getMoneyFormatter();
            // Builds, for example, the value label, then ": ", the formatted credit, and, when a
            // discount exists, " + " and the discount's name.
            StringBuilder buf = new StringBuilder(getResources().getText(R.string.loyalty_value));
            buf.append(": ");
            buf.append(fmt.print(loyaltyState.getCredit()));
            if (loyaltyState.getDiscount() != null) {
                buf.append(" + ");
                buf.append(loyaltyState.getDiscount().name);
            }

            loyaltyAmount.setText(buf.toString());

            loyaltyCardNumber.setText(getResources().getText(R.string.loyalty_card_number) + ": " + loyaltyState.getCode());

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_loyalty_preview, container, false);
        ButterKnife.inject(this, view);

        TypefaceHolder.applyTypeface(loyaltyHeader);
        // Without arguments nothing is bound until setLoyalty is called; if the arguments lack the
        // key, getLong yields 0.
        if (getArguments() != null) {
            bindLoyalty(engine.loadLoyaltyState(getArguments().getLong("loyaltyId")));
        }
        return view;
    }
}
