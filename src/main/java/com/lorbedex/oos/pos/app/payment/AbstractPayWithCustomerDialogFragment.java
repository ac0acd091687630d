/*
 * Shows a dialog for choosing, editing or saving a customer before a payment whose gross total is
 * passed in the arguments. onCreateDialog binds the views, titles the dialog with the amount and
 * prefills it from the engine's payment id (starting a search) or payment note. A private state
 * (Empty, Loaded, Editing, New) decides through setState which controls are enabled. Searches and
 * saves run on background tasks that call the server; their listeners put the result into the
 * fields through showCustomer. Subclasses pass a Mode to the constructor and implement onPay for
 * the commit button.
 */
package com.lorbedex.oos.pos.app.payment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.OnEditorAction;

import com.lorbedex.oos.android.ui.DialogUtil;
import com.lorbedex.oos.comm.common.ServerCommunication;
import com.lorbedex.oos.common.util.StringHelper;
import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.base.DialogHelper;
import com.lorbedex.oos.pos.app.base.ExceptionHelper;
import com.lorbedex.oos.pos.app.base.PosAsyncTask;
import com.lorbedex.oos.pos.app.base.PosDialogFragment;
import com.lorbedex.oos.pos.app.base.TaskListener;
import com.lorbedex.oos.pos.app.base.TypefaceHolder;
import com.lorbedex.oos.pos.business.config.ConfigManager;
import com.lorbedex.oos.pos.business.engine.PosEngine;
import com.lorbedex.oos.pos.entity.Customer;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.joda.money.BigMoney;

public abstract class AbstractPayWithCustomerDialogFragment extends PosDialogFragment {
    @InjectView(R.id.paywithinvoice_cancel)
    Button cancelButton;

    @InjectView(R.id.paywithinvoice_commit)
    Button commitButton;

    @InjectView(R.id.pay_invoice_customer_number)
    EditText customerNoField;

    @InjectView(R.id.pay_invoice_customer_name)
    EditText customerNameField;

    @InjectView(R.id.pay_invoice_customer_address)
    EditText customerAddressField;

    @InjectView(R.id.pay_invoice_customer_email)
    EditText customerEmailField;

    @InjectView(R.id.pay_invoice_customer_phone)
    EditText customerPhoneField;

    @InjectView(R.id.pay_invoice_customer_vat)
    EditText customerVatField;

    @InjectView(R.id.pay_invoice_customer_note)
    EditText customerNoteField;

    @InjectView(R.id.pay_invoice_invoice_note)
    EditText invoiceNoteField;

    @InjectView(R.id.pay_invoice_customer_searchdo)
    ImageButton searchButton;

    @InjectView(R.id.pay_invoice_customer_clear)
    ImageButton clearButton;

    @InjectView(R.id.pay_invoice_customer_searchfield)
    EditText searchField;


    @InjectView(R.id.pay_invoice_customer_edit)
    ImageButton editButton;

    @Inject
    ConfigManager configManager;

    @Inject
    PosEngine posEngine;

    @Inject
    ServerCommunication serverCommunication;

    /**
     * Kept in step with the enabled controls only through setState; onEdit reads it to choose
     * between editing and saving.
     */
    private State state = State.Empty;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The content view must be set before ButterKnife.inject, which looks the bound views up
        // inside this dialog.
        Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.fragment_pay_with_invoice);
        ButterKnife.inject(this, dialog);
        dialog.setCanceledOnTouchOutside(false);
        // Precondition: the arguments hold a BigMoney under "totalGross"; without it the title
        // line below fails with a NullPointerException.
        BigMoney totalGross = (BigMoney) getArguments().getSerializable("totalGross");

        // The title is the payment label, the formatted amount and the currency symbol, for
        // example "<label>: 12.50 €".
        dialog.setTitle(getString(R.string.payment_invoice) + ": " + configManager.getMoneyFormatter().print(totalGross) + " " + totalGross.getCurrencyUnit().getSymbol());
        setTitleTextSize(dialog, R.dimen.textsize_gen30sp);

        TypefaceHolder.applyTypeface(cancelButton);
        TypefaceHolder.applyEmphasisTypeface(commitButton);

        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // A payment id takes precedence over the note; the id becomes the search text and a search
        // starts at once on a background task.
        if (posEngine.getPaymentId() != null) {
            searchField.setText("" + posEngine.getPaymentId());
            onSearchCustomers();
        } else if (posEngine.getPaymentNote() != null) {
            // The note is read as comma-separated parts: the first is the name, the rest are
            // trimmed and joined by newlines into the address, so "Ann, Main St 1, 1010 Town"
            // gives name "Ann" and address "Main St 1\n1010 Town".
            String[] customer = posEngine.getPaymentNote().split(",");
            if (customer.length > 0) customerNameField.setText(customer[0]);
            customerAddressField.setText("");
            for (int i = 1; i < customer.length; i++) {
                customerAddressField.setText(customerAddressField.getText().toString() + customer[i].trim());
                if (i + 1 < customer.length) {
                    customerAddressField.setText(customerAddressField.getText().toString() + "\n");
                }
            }
        }

        // This runs before the search started above can finish, so a hit later moves the state to
        // Loaded through showCustomer.
        setState(State.Empty);

        // Only ExpensesReceipt changes the layout, hiding the email, phone, VAT and note rows and
        // relabelling the commit button; Invoice keeps every row.
        switch (mode) {
            case ExpensesReceipt:

                dialog.findViewById(R.id.pay_invoice_row_customer_email).setVisibility(View.GONE);
                dialog.findViewById(R.id.pay_invoice_row_customer_phone).setVisibility(View.GONE);
                dialog.findViewById(R.id.pay_invoice_row_customer_vat).setVisibility(View.GONE);
                dialog.findViewById(R.id.pay_invoice_row_customer_note).setVisibility(View.GONE);
                dialog.findViewById(R.id.pay_invoice_row_invoice_note).setVisibility(View.GONE);
                ((TextView) dialog.findViewById(R.id.paywithinvoice_commit)).setText(R.string.choose_customer);
                break;
        }
        return dialog;
    }

    /**
     * A null customer clears every detail field and returns to Empty; any other customer fills
     * them and moves to Loaded. The address's commas become line breaks here, and readCustomer
     * turns the line breaks back into ", ".
     */
    private void showCustomer(Customer customer) {
        customerNoField.setText(customer == null ? null : "" + customer.number);
        customerNameField.setText(customer == null ? null : customer.name);
        customerAddressField.setText(customer == null ? null : StringHelper.commaToLines(customer.postalAddress));
        customerPhoneField.setText(customer == null ? null : customer.phone);
        customerEmailField.setText(customer == null ? null : customer.email);
        customerVatField.setText(customer == null ? null : customer.vatID);
        customerNoteField.setText(customer == null ? null : customer.notes);
        setState(customer == null ? State.Empty : State.Loaded);
    }

    /**
     * The customer number field stays disabled in every state, and clear and edit stay enabled in
     * every state. Search works only in Empty, and the details are editable only in Editing or
     * New, where the edit button shows the save icon.
     */
    private void setState(State newState) {
        state = newState;
        switch (newState) {
            case Empty:
                searchField.setEnabled(true);
                searchButton.setEnabled(true);
                clearButton.setEnabled(true);
                editButton.setEnabled(true);
                editButton.setImageResource(R.drawable.ic_edit_32);
                customerNoField.setEnabled(false);
                customerNameField.setEnabled(false);
                customerAddressField.setEnabled(false);
                customerEmailField.setEnabled(false);
                customerPhoneField.setEnabled(false);
                customerVatField.setEnabled(false);
                customerNoteField.setEnabled(false);
                break;
            case Loaded:
                searchField.setEnabled(false);
                searchButton.setEnabled(false);
                clearButton.setEnabled(true);
                editButton.setEnabled(true);
                editButton.setImageResource(R.drawable.ic_edit_32);
                customerNoField.setEnabled(false);
                customerNameField.setEnabled(false);
                customerAddressField.setEnabled(false);
                customerEmailField.setEnabled(false);
                customerPhoneField.setEnabled(false);
                customerVatField.setEnabled(false);
                customerNoteField.setEnabled(false);
                break;
            case Editing:
            case New:
                searchField.setEnabled(false);
                searchButton.setEnabled(false);
                clearButton.setEnabled(true);
                editButton.setEnabled(true);
                editButton.setImageResource(R.drawable.ic_save_32);
                customerNoField.setEnabled(false);
                customerNameField.setEnabled(true);
                customerAddressField.setEnabled(true);
                customerEmailField.setEnabled(true);
                customerPhoneField.setEnabled(true);
                customerVatField.setEnabled(true);
                customerNoteField.setEnabled(true);
                break;
        }
    }


    /**
     * An empty number field yields a null number. The field is never enabled, so its text only
     * comes from showCustomer and parses as a long. The address "Main St 1\n1010 Town" is sent as
     * "Main St 1, 1010 Town".
     */
    protected Customer readCustomer() {
        Customer customer = new Customer();
        customer.number = customerNoField.getText().length() == 0 ? null : Long.parseLong(customerNoField.getText().toString());
        customer.name = customerNameField.getText().toString();
        customer.postalAddress = customerAddressField.getText().toString().replaceAll("\n", ", ");
        customer.email = customerEmailField.getText().toString();
        customer.phone = customerPhoneField.getText().toString();
        customer.vatID = customerVatField.getText().toString();
        customer.notes = customerNoteField.getText().toString();
        return customer;
    }

    @OnClick(R.id.paywithinvoice_cancel)
    void onCancel(View view) {
        // Haptic feedback is given before the dialog fragment is dismissed.
        view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        DialogUtil.dismissFragment(this);
    }

    /**
     * Any editor action, including Enter on key down, runs the search. Returning true consumes the action.
     */
    @OnEditorAction(R.id.pay_invoice_customer_searchfield)
    public boolean onSearchCustomersField(TextView v, int actionId,
                                          KeyEvent event) {
        // For key events only ACTION_DOWN searches, so a key press runs a single search while its
        // ACTION_UP is still consumed. A null event (an IME action) always searches.
        if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) return true;
        onSearchCustomers();
        return true;
    }

    @OnClick(R.id.pay_invoice_customer_searchdo)
    void onSearchCustomers() {
        // The text is sent as typed, including an empty string.
        String searchText = searchField.getText().toString();
        SearchCustomerAsyncTask task = new SearchCustomerAsyncTask(getActivity(), getFragmentManager(), searchText);
        task.setTaskListener(new TaskListener<Customer[]>() {
            @Override
            public void onSuccess(final Customer[] customers) {
                // No result shows a toast, one result is shown directly, and several open a
                // chooser whose item index matches the array index used in onClick.
                if (customers == null || customers.length == 0) {
                    DialogHelper.makeToastFromResource(getActivity(), R.string.search_no_hit, Toast.LENGTH_LONG).show();
                } else if (customers.length == 1) {
                    showCustomer(customers[0]);
                } else {
                    List<String> names = new ArrayList<String>();
                    for (Customer customer : customers)
                        names.add(customer.name + " (" + customer.number + ")");
                    DialogUtil.showDialog(new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.invoice_choose_customer)
                            .setItems(names.toArray(new String[0]), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    showCustomer(customers[which]);
                                }
                            }).setNegativeButton(android.R.string.cancel, null)
                            .create(), getActivity());
                }
            }

            @Override
            public void onError(Exception e) {
                // Search failures are reported with the general error title and leave the fields
                // and state unchanged.
                ExceptionHelper.showErrorMessage(e, R.string.error_general_title, getActivity());
            }
        });
        // THREAD_POOL_EXECUTOR lets the task run in parallel instead of on AsyncTask's single
        // serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    @OnClick(R.id.pay_invoice_customer_clear)
    void onClear() {
        // Clearing the search text and the details returns the dialog to Empty, and focus moves
        // back to the search field.
        searchField.setText(null);
        showCustomer(null);
        searchField.requestFocus();
    }


    @OnClick(R.id.pay_invoice_customer_edit)
    void onEdit() {
        // The first press enters Editing and the second press saves. The state stays Editing until
        // the save succeeds and showCustomer sets Loaded, or Empty if the server returns null;
        // after a failed save it is still Editing.
        if (state == State.Editing || state == State.New) writeCustomer();
        else setState(State.Editing);
    }


    /**
     * Subclasses define what committing does.
     */
    @OnClick(R.id.paywithinvoice_commit)
    abstract void onPay(View view);

    private Mode mode;

    /**
     * The mode is fixed for the fragment's lifetime and is read only in onCreateDialog.
     */
    protected AbstractPayWithCustomerDialogFragment(Mode mode) {
        this.mode = mode;
    }


    private enum State {
        Empty,
        Loaded,
        Editing,
        New
    }


    protected enum Mode {
        Invoice,
        ExpensesReceipt,

    }


    /**
     * Uses the enclosing fragment's serverCommunication. A failure is stored in error and an empty
     * array returned, and onPostExecute then reports the stored error instead of that array.
     */
    public class SearchCustomerAsyncTask extends PosAsyncTask<String, Void, Customer[]> {
        String searchText;

        public SearchCustomerAsyncTask(Context context, FragmentManager fragmentManager, String searchText) {
            super(context, fragmentManager);
            this.searchText = searchText;
        }

        Exception error = null;

        @Override
        protected Customer[] runTask() {
            try {
                return serverCommunication.fetchCustomers(searchText);
            } catch (Exception e) {
                error = e;
                return new Customer[0];
            }
        }

        @Override
        protected void onPostExecute(Customer[] result) {
            // The progress dialog is dismissed before either outcome reaches the listener.
            dismissProgressDialog();
            if (error != null) {
                super.fireFailure(error);
            } else {
                super.onPostExecute(result);
            }
        }

        @Override
        protected void onPreExecute() {
            showProgressDialog(R.string.invoice_choose_customer);
        }
    }


    /**
     * runTask returns null on failure; only the error field tells a failure apart from a null
     * reply.
     */
    public class WriteCustomerAsyncTask extends PosAsyncTask<Customer, Void, Customer> {
        Customer customer;

        public WriteCustomerAsyncTask(Context context, FragmentManager fragmentManager, Customer customer) {
            super(context, fragmentManager);
            this.customer = customer;
        }


        Exception error = null;

        @Override
        protected Customer runTask() {
            try {
                return serverCommunication.updateCustomer(customer);
            } catch (Exception e) {
                error = e;
                return null;
            }
        }

        @Override
        protected void onPostExecute(Customer result) {
            dismissProgressDialog();
            if (error != null) {
                super.fireFailure(error);
            } else {
                super.onPostExecute(result);
            }
        }

        @Override
        protected void onPreExecute() {
            // This task shows the same progress message as the search task.
            showProgressDialog(R.string.invoice_choose_customer);
        }
    }


    /**
     * Builds a new Customer from the fields and saves it on the server; the customer the server
     * returns, not the local copy, is shown afterwards.
     */
    private void writeCustomer() {
        Customer customer = readCustomer();
        WriteCustomerAsyncTask task = new WriteCustomerAsyncTask(getActivity(), getFragmentManager(), customer);
        task.setTaskListener(new TaskListener<Customer>() {
            @Override
            public void onSuccess(Customer customer) {
                showCustomer(customer);
            }

            @Override
            public void onError(Exception e) {
                ExceptionHelper.showErrorMessage(e, R.string.error_portal_service_not_available, getActivity());
            }
        });
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
