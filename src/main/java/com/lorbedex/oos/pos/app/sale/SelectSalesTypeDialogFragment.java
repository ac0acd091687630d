/*
 * Shows a dialog where the user picks take-away or in-house for either a PLU about to be sold or
 * an existing bill position, with a course number 0 to 9 for in-house sales. The static factories
 * pack a PLU id with an optional fraction, or a position, into the fragment arguments.
 * onCreateDialog unpacks them into fields, inflates the layout, binds the views and preselects the
 * position's current sales type and course. A checked-change listener toggles the course row,
 * relabels the buttons and enables the commit buttons. On commit, the choice is checked against
 * the engine and then passed to the host activity through Listener, after which the dialog
 * dismisses itself.
 */
package com.lorbedex.oos.pos.app.sale;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.lorbedex.oos.android.ui.DialogUtil;
import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.base.DialogHelper;
import com.lorbedex.oos.pos.app.base.PosDialogFragment;
import com.lorbedex.oos.pos.app.base.TypefaceHolder;
import com.lorbedex.oos.pos.business.config.ConfigManager;
import com.lorbedex.oos.pos.business.engine.Bill;
import com.lorbedex.oos.pos.business.engine.PosEngine;
import com.lorbedex.oos.pos.entity.SalesType;

import java.math.BigDecimal;
import java.util.Set;

import javax.inject.Inject;

public class SelectSalesTypeDialogFragment extends PosDialogFragment {

    @Inject ConfigManager configManager;
    @Inject PosEngine posEngine;

    /**
     * The host activity implements this. Course is null for take-away or when no course button is
     * checked.
     */
    public interface Listener {
        void onPluSalesTypeSelected(long currentPluOid, BigDecimal currentFraction, SalesType selectedSalesType, Integer selectedCourse);
        void onPluSalesTypeSelectedFromBill(Bill.BillPosition position, boolean splitOne, SalesType selectedSalesType, Integer selectedCourse);
    }

    /**
     * Filled from the arguments in onCreateDialog. position and pluId are exclusive, because pluId
     * is read only when no position was stored; fraction may stay null.
     */
    private BigDecimal fraction;
    private Long pluId;
    private Bill.BillPosition position;

    @InjectView(R.id.select_salestype_group) RadioGroup salesTypes;
    @InjectView(R.id.select_salestype_takeaway) RadioButton takeawayButton;
    @InjectView(R.id.select_salestype_inhouse) RadioButton inhouseButton;

    @InjectView(R.id.select_salestype_commit) Button commitButton;
    @InjectView(R.id.select_salestype_commitOne) Button commitOneButton;
    @InjectView(R.id.select_salestype_cancel) Button cancelButton;

    @InjectView(R.id.select_course_group) RadioGroup courseGroup;
    @InjectView(R.id.select_course_0) RadioButton course0Button;
    @InjectView(R.id.select_course_1) RadioButton course1Button;
    @InjectView(R.id.select_course_2) RadioButton course2Button;
    @InjectView(R.id.select_course_3) RadioButton course3Button;
    @InjectView(R.id.select_course_4) RadioButton course4Button;
    @InjectView(R.id.select_course_5) RadioButton course5Button;
    @InjectView(R.id.select_course_6) RadioButton course6Button;
    @InjectView(R.id.select_course_7) RadioButton course7Button;
    @InjectView(R.id.select_course_8) RadioButton course8Button;
    @InjectView(R.id.select_course_9) RadioButton course9Button;

    /**
     * A position takes precedence over a PLU id when both are given. At least one of them is
     * required, otherwise IllegalArgumentException is thrown. The fraction is stored only when
     * non-null, so onCreateDialog reads null for it otherwise.
     */
    private static SelectSalesTypeDialogFragment createFragment(Long pluId, BigDecimal initialFraction, Bill.BillPosition contextPosition) {
        SelectSalesTypeDialogFragment fragment = new SelectSalesTypeDialogFragment();
        Bundle args = new Bundle();
        if (contextPosition != null) {
            args.putSerializable("pos", contextPosition);
        } else if (pluId != null) {
            args.putLong("pluId", pluId);
        } else {
            throw new IllegalArgumentException("Neither a PLU nor a BillPosition was provided!");
        }
        if (initialFraction != null) {
            args.putSerializable("fraction", initialFraction);
        }
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * In a position-based dialog, commit calls onPluSalesTypeSelectedFromBill, and the commit-one
     * button may be shown.
     */
    public static SelectSalesTypeDialogFragment newPositionInstance(Bill.BillPosition selectedPosition) {
        return createFragment(null, null, selectedPosition);
    }

    /**
     * The primitive id is boxed and the position is null, so createFragment always takes the PLU
     * branch; commit then calls onPluSalesTypeSelected.
     */
    public static SelectSalesTypeDialogFragment newPluInstance(long pluId, BigDecimal initialFraction) {
        return createFragment(pluId, initialFraction, null);
    }

    /**
     * Returns the first checked course button in order 0 to 9. It returns null when in-house is
     * not checked or no course button is checked; for example, take-away with course 3 still
     * checked gives null.
     */
    private Integer getSelectedCourse() {
        if(inhouseButton.isChecked()){
            if (course0Button.isChecked())
                return 0;
            else if (course1Button.isChecked())
                return 1;
            else if (course2Button.isChecked())
                return 2;
            else if (course3Button.isChecked())
                return 3;
            else if (course4Button.isChecked())
                return 4;
            else if (course5Button.isChecked())
                return 5;
            else if (course6Button.isChecked())
                return 6;
            else if (course7Button.isChecked())
                return 7;
            else if (course8Button.isChecked())
                return 8;
            else if (course9Button.isChecked())
                return 9;
        }
        return null;
    }

    /**
     * Closes the dialog without notifying the listener.
     */
    @OnClick(R.id.select_salestype_cancel)
    void onCancel(View view){
        view.performHapticFeedback(1);
        dismiss();
    }

    @OnClick({R.id.select_salestype_commit, R.id.select_salestype_commitOne})
    void onSalesTypeCommit(View view){
        view.performHapticFeedback(1);
        // splitOne is true only for the commit-one button, which onCreateDialog shows only for
        // positions with an amount above 1.
        boolean splitOne = view == commitOneButton;
        PosEngine posEngine = this.posEngine;
        // A new PLU has no position and nothing printed yet.
        long alreadyVoided = position == null ? 0 : posEngine.getPositionId(posEngine.getCurrentBill(), position);
        // For a new PLU the value is 0, so nothing is blocked. For a position, a full commit is
        // refused whenever the engine's value is above 0, and a commit-one only when the value
        // equals the position amount. For example, with amount 3 a value of 1 blocks commit but
        // allows commit-one, and a value of 3 blocks both. A refusal shows the message with that
        // value and leaves the dialog open.
        if ((!splitOne && alreadyVoided > 0) || (splitOne && alreadyVoided == position.amount)) {
            String message = getString(R.string.change_amount_cannotvoidktprintedCourse, alreadyVoided);
            DialogHelper.showMessageText(R.string.voidktprinted_title,
                    message, null, getActivity());
            return;
        }

        // If the host is not a Listener, or no sales type is checked, nothing is reported, but the
        // dialog still dismisses.
        if (getActivity() instanceof Listener) {
            Listener listener = (Listener) getActivity();
            int salesTypeId = salesTypes.getCheckedRadioButtonId();

            SalesType salesType = null;

            // Only the two radio ids map to a sales type; the -1 that an empty group returns
            // leaves salesType null.
            switch (salesTypeId) {
                case R.id.select_salestype_inhouse:
                    salesType = SalesType.IN_HOUSE;
                    break;
                case R.id.select_salestype_takeaway:
                    salesType = SalesType.TAKE_AWAY;
                    break;
            }

            Integer course = getSelectedCourse();
            if (salesType != null) {
                // A stored position takes the bill path together with the split flag. Otherwise
                // pluId and the possibly null fraction go to the PLU path.
                if (position != null) {
                    listener.onPluSalesTypeSelectedFromBill(position, splitOne, salesType, course);
                } else {
                    listener.onPluSalesTypeSelected(pluId, fraction, salesType, course);
                }
            }
        }
        DialogUtil.dismissFragment(this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        position = (Bill.BillPosition) args.getSerializable("pos");
        if (position == null) {
            // getLong would yield 0 for an absent key, but createFragment always stores pluId
            // whenever it stores no position.
            pluId = args.getLong("pluId");
        }
        fraction = (BigDecimal) args.getSerializable("fraction");
        Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.fragment_select_salestype);
        // The views are looked up in the dialog, so this must follow setContentView or the
        // required lookups fail.
        ButterKnife.inject(this, dialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitle(getResources().getText(R.string.select_title));
        setTitleTextSize(dialog, R.dimen.textsize_gen30sp);

        TypefaceHolder.applyTypeface(cancelButton);
        TypefaceHolder.applyEmphasisTypeface(commitButton);

        // Commit-one is offered only for a position whose amount is above 1. For example, it is
        // hidden for a new PLU or a position of 1 and visible for an amount of 2.
        commitOneButton.setVisibility((position == null || position.amount <= 1) ? View.GONE : View.VISIBLE);

        // Both labels start with the [d] prefix. The listener below gives the checked button the
        // [e] prefix and resets the other.
        takeawayButton.setText(" [d] " + getResources().getText(R.string.sale_takeaway));
        TypefaceHolder.applyTypeface(takeawayButton, TypefaceHolder.Typefaces.Regular);

        inhouseButton.setText(" [d] " + getResources().getText(R.string.sale_inhouse));
        TypefaceHolder.applyTypeface(inhouseButton, TypefaceHolder.Typefaces.Regular);

        // Registered before the preselection below, so checking the position's sales type runs
        // this listener and updates course visibility, labels and commit buttons.
        salesTypes.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                radioGroup.performHapticFeedback(1);
                Set<Integer> courses = configManager.getCachedEntries();
                switch (checkedId) {
                    case R.id.select_salestype_takeaway:
                        // The course group's visibility changes only on a restaurant device with
                        // more than one cached entry; otherwise it keeps its layout visibility.
                        if (configManager.getDeviceConfiguration().isPosRestaurant() && courses.size() > 1) {
                            courseGroup.setVisibility(View.INVISIBLE);
                        }
                        takeawayButton.setText(" [e] " + getResources().getText(R.string.sale_takeaway));
                        TypefaceHolder.applyTypeface(takeawayButton, TypefaceHolder.Typefaces.Regular);
                        inhouseButton.setText(" [d] " + getResources().getText(R.string.sale_inhouse));
                        TypefaceHolder.applyTypeface(inhouseButton, TypefaceHolder.Typefaces.Regular);
                        break;
                    case R.id.select_salestype_inhouse:
                        if (configManager.getDeviceConfiguration().isPosRestaurant() && courses.size() > 1) {
                            // Course 0 is always shown, while courses 1 to 9 appear only if they
                            // are in the cached set, and INVISIBLE keeps their space. For example,
                            // a set of {0,1,2} shows buttons 0 to 2.
                            courseGroup.setVisibility(View.VISIBLE);
                            course0Button.setVisibility(View.VISIBLE);
                            course1Button.setVisibility(courses.contains(1) ? View.VISIBLE : View.INVISIBLE);
                            course2Button.setVisibility(courses.contains(2) ? View.VISIBLE : View.INVISIBLE);
                            course3Button.setVisibility(courses.contains(3) ? View.VISIBLE : View.INVISIBLE);
                            course4Button.setVisibility(courses.contains(4) ? View.VISIBLE : View.INVISIBLE);
                            course5Button.setVisibility(courses.contains(5) ? View.VISIBLE : View.INVISIBLE);
                            course6Button.setVisibility(courses.contains(6) ? View.VISIBLE : View.INVISIBLE);
                            course7Button.setVisibility(courses.contains(7) ? View.VISIBLE : View.INVISIBLE);
                            course8Button.setVisibility(courses.contains(8) ? View.VISIBLE : View.INVISIBLE);
                            course9Button.setVisibility(courses.contains(9) ? View.VISIBLE : View.INVISIBLE);
                        }
                        takeawayButton.setText(" [d] " + getResources().getText(R.string.sale_takeaway));
                        TypefaceHolder.applyTypeface(takeawayButton, TypefaceHolder.Typefaces.Regular);
                        inhouseButton.setText(" [e] " + getResources().getText(R.string.sale_inhouse));
                        TypefaceHolder.applyTypeface(inhouseButton, TypefaceHolder.Typefaces.Regular);
                        break;
                }
                // -1 is RadioGroup's no-selection id, so the commit buttons are enabled only while
                // a sales type is checked.
                commitButton.setEnabled(checkedId != -1);
                commitOneButton.setEnabled(checkedId != -1);
            }
        });

        if (position != null) {
            if (SalesType.TAKE_AWAY.equals(position.salesType)) {
                salesTypes.check(R.id.select_salestype_takeaway);
            } else if (SalesType.IN_HOUSE.equals(position.salesType)) {
                salesTypes.check(R.id.select_salestype_inhouse);
            }
            // A null course is treated as 0. A course outside 0 to 9 leaves no course button
            // checked, so getSelectedCourse returns null unless the user picks one.
            if(position.course == null || position.course==0)
                course0Button.setChecked(true);
            else if(position.course==1)
                course1Button.setChecked(true);
            else if(position.course==2)
                course2Button.setChecked(true);
            else if(position.course==3)
                course3Button.setChecked(true);
            else if(position.course==4)
                course4Button.setChecked(true);
            else if(position.course==5)
                course5Button.setChecked(true);
            else if(position.course==6)
                course6Button.setChecked(true);
            else if(position.course==7)
                course7Button.setChecked(true);
            else if(position.course==8)
                course8Button.setChecked(true);
            else if(position.course==9)
                course9Button.setChecked(true);
        }

        return dialog;
    }

    /**
     * This override and onResume only delegate to the superclass.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
