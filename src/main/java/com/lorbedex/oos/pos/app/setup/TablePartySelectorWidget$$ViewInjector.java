/*
 * Binds the widget's layout views with ButterKnife and wires their events back into the widget.
 * inject looks up the table field, the party field and the choose-table button, stores the two
 * fields on the target, and installs listeners that forward to its methods; reset clears the
 * stored fields.
 */
package com.lorbedex.oos.pos.app.setup;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorbedex.oos.pos.R;

public class TablePartySelectorWidget$$ViewInjector
{
    public static void inject(final ButterKnife.Finder finder, final TablePartySelectorWidget target, Object source)
    {

        View view;
        // findRequiredView fails if the id is absent; the quoted text names the bound field and
        // methods for that error message.
        view = finder.findRequiredView(source, R.id.tableparty_selector_table, "field 'slotTable' and method 'afterTableChanged'");
        target.slotTable = (EditText) view;
        ((TextView) view).addTextChangedListener(new TextWatcher()
        {
            @Override public void onTextChanged(CharSequence p0, int p1, int p2, int p3)
            {

            }

            @Override public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3)
            {

            }

            @Override public void afterTextChanged(Editable p0)
            {
                // Runs after every table edit, including programmatic setText, so focus can jump
                // to the party field once enough digits are typed.
                target.advanceToParty();
            }
        });
        view = finder.findRequiredView(source, R.id.tableparty_selector_party, "field 'slotParty', method 'onPartyEditorAction', and method 'afterPartyChanged'");
        target.slotParty = (EditText) view;
        ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override public boolean onEditorAction(TextView p0, int p1, KeyEvent p2)
            {
                // The widget's return value decides whether the editor action is consumed.
                return target.onPartyEditorAction(p0, p1, p2);
            }
        });
        ((TextView) view).addTextChangedListener(new TextWatcher()
        {
            @Override public void onTextChanged(CharSequence p0, int p1, int p2, int p3)
            {

            }

            @Override public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3)
            {

            }

            @Override public void afterTextChanged(Editable p0)
            {
                // Any change to the party text, including setText from the widget itself,
                // re-checks whether a full slot can be reported.
                target.notifySlotSelected();
            }
        });
        view = finder.findRequiredView(source, R.id.table_party_selector_choosetable, "method 'chooseFromTable'");
        view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View p0)
            {
                target.chooseFromTable();
            }
        });
    }

    public static void reset(TablePartySelectorWidget target)
    {
        target.slotTable = null;
        target.slotParty = null;
    }
}
