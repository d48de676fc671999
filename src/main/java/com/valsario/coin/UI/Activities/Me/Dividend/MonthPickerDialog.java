/*
 * Builds the year wheel once in initViews and rebuilds the month wheel through updateMonths
 * whenever the year changes, so the current year only offers months up to now. OK dismisses the
 * dialog and then reports the picked month as a Calendar; cancel only dismisses. The listener may
 * be set at any time before OK is pressed.
 */
package com.valsario.coin.UI.Activities.Me.Dividend;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import com.valsario.coin.R;
import com.valsario.coin.UI.Views.Dialog.BaseDialog;

import java.util.Calendar;

/**
 * Picks a year and month, from FIRST_YEAR up to the current month. OK hands the first day of the
 * picked month to the listener.
 */
public class MonthPickerDialog extends BaseDialog {
    private static final int FIRST_YEAR = 2018;

    public interface OnMonthSelectedListener {
        void onMonthSelected(Calendar calendar);
    }

    private NumberPicker yearPicker;
    private NumberPicker monthPicker;
    private OnMonthSelectedListener listener;

    public MonthPickerDialog(Context context) {
        super(context, R.layout.dialog_month_picker);
    }

    @Override
    public void initViews() {
        yearPicker = (NumberPicker) findView(R.id.np_month_picker_year);
        monthPicker = (NumberPicker) findView(R.id.np_month_picker_month);
        Calendar now = Calendar.getInstance();
        // Math.max keeps the range at least one year long, even if the device clock reads a year
        // before FIRST_YEAR.
        int thisYear = Math.max(FIRST_YEAR, now.get(Calendar.YEAR));
        // NumberPicker needs one displayed label for each value from min to max, hence thisYear -
        // FIRST_YEAR + 1 labels, with index 0 standing for FIRST_YEAR.
        String[] years = new String[thisYear - FIRST_YEAR + 1];
        for (int i = 0; i < years.length; i++) {
            years[i] = context.getString(R.string.yf_util_year_value, FIRST_YEAR + i);
        }
        yearPicker.setMinValue(FIRST_YEAR);
        yearPicker.setMaxValue(thisYear);
        yearPicker.setDisplayedValues(years);
        yearPicker.setWrapSelectorWheel(false);
        yearPicker.setValue(thisYear);
        // The minimum is set once here; updateMonths only moves the maximum.
        monthPicker.setMinValue(1);
        updateMonths(now.get(Calendar.MONTH) + 1);
    }

    @Override
    public void bindListeners() {
        yearPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Passing the current month keeps the user's choice wherever the new year allows
                // it.
                updateMonths(monthPicker.getValue());
            }
        });
        findView(R.id.tv_month_picker_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findView(R.id.tv_month_picker_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    Calendar calendar = Calendar.getInstance();
                    // clear() drops the time of day and all other fields, so the result is
                    // midnight of day 1. The picked month is made zero-based, as Calendar expects.
                    calendar.clear();
                    calendar.set(yearPicker.getValue(), monthPicker.getValue() - 1, 1);
                    listener.onMonthSelected(calendar);
                }
            }
        });
    }

    /** Months of the picked year, no later than this month; keeps month when it is still there. */
    private void updateMonths(int month) {
        Calendar now = Calendar.getInstance();
        // Example: in the fifth month of the current year, picking that year gives last = 5, while
        // any earlier year gives 12.
        int last = yearPicker.getValue() == now.get(Calendar.YEAR) ? now.get(Calendar.MONTH) + 1 : 12;
        String[] months = new String[last];
        for (int i = 0; i < last; i++) {
            months[i] = context.getString(R.string.yf_util_month_value, i + 1);
        }
        // Displayed values must never be shorter than the range, so they change after a shrink
        // and before a growth of the range.
        if (last < monthPicker.getMaxValue()) {
            monthPicker.setMaxValue(last);
            monthPicker.setDisplayedValues(months);
        } else {
            monthPicker.setDisplayedValues(months);
            monthPicker.setMaxValue(last);
        }
        monthPicker.setWrapSelectorWheel(false);
        // A month beyond the new range is clamped: month 9, on switching to the current year in
        // its fifth month, becomes 5.
        monthPicker.setValue(Math.min(month, last));
    }

    public void setOnMonthSelectedListener(OnMonthSelectedListener listener) {
        this.listener = listener;
    }
}
