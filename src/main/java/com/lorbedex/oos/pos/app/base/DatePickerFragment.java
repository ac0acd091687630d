package com.lorbedex.oos.pos.app.base;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;

import com.lorbedex.oos.common.types.LocalDate;

/**
 * Fragment containing a date picker.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    /**
     * LocalDate months are 1-based and DatePickerDialog months are 0-based, hence the minus one.
     * For example, March is 3 here and 2 in the dialog.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current date as the default date in the picker
        LocalDate c = LocalDate.today();

        // Create a new instance of DatePickerDialog and return it
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, c.getYear(), c.getMonth() -1, c.getDay());
        dialog.getDatePicker().setCalendarViewShown(false);
        return dialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // The month is shifted back with plus one. Only a host activity implementing Listener
        // receives the date; otherwise it is dropped.
        if (getActivity() instanceof Listener) {
            ((Listener)getActivity()).onDateSelected(new LocalDate(year, month + 1, day));
        }
    }

    public interface Listener {
        public void onDateSelected(LocalDate date);
    }

}
