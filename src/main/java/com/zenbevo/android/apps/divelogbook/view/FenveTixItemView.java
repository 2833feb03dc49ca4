/*
 * Edits one value with its unit: an EditText shows the value as text and a TextView shows the
 * unit. setValue turns a Double, String or Calendar into text according to inputType and
 * dateFormat. It compares that text with lastText, and only a real change updates the field and
 * reaches the ValueUpdatedListener. Text fields turn typed text back into a value when they lose
 * focus, while date and time fields open a picker on click; both paths end in setValue. The outer
 * focus listener is held in a field here rather than registered on the view itself.
 */
package com.zenbevo.android.apps.divelogbook.view;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.text.Html;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zenbevo.android.apps.divelogbook.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Displays one value of a dive log with its unit in an editable field.
 *
 * Standard android attributes are read as usual;
 * the others come from the dive_log_item_view styleable.
 */

public class FenveTixItemView extends LinearLayout {

    public FenveTixItemView(Context context) {
        super(context);
        initView(context, null);
    }

    public FenveTixItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public FenveTixItemView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    /**
     * Each constructor runs this. Java runs the field initializers, including inputFocusListener
     * and clickListener, after super returns and before this call, so both listeners already exist
     * here.
     */
    public final void initView(Context context, AttributeSet attrs) {
        inflate(context, 2131492988, this);

        editText = (EditText)findViewById(R.id.editText);
        unitView = (TextView)findViewById(R.id.unitText);
        emptyBackground = getResources().getDrawable(2131230856, null);

        boolean focusable = true;

        if (attrs != null && !isInEditMode()) {
            // The input type is set first because the setValue call below formats the text
            // attribute according to it.
            setInputType(attrs.getAttributeIntValue(
                    "http://schemas.android.com/apk/res/android",
                    "inputType",
                    0
            ));

            // lastText is still null at this point, so this call only records the text. It neither
            // sets the field nor notifies, and a later setValue with the same text will not set or
            // report it either.
            setValue(
                    attrs.getAttributeValue(
                            "http://schemas.android.com/apk/res/android",
                            "text"
                    ),
                    null,
                    false
            );

            int nextFocusForward = attrs.getAttributeResourceValue(
                    "http://schemas.android.com/apk/res/android",
                    "nextFocusForward",
                    -1
            );
            // The keyboard action becomes Next only when a forward focus target is declared.
            if (nextFocusForward != -1) {
                editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                editText.setNextFocusForwardId(nextFocusForward);
            }
            editText.setNextFocusDownId(attrs.getAttributeResourceValue(
                    "http://schemas.android.com/apk/res/android",
                    "nextFocusDown",
                    -1
            ));
            editText.setNextFocusUpId(attrs.getAttributeResourceValue(
                    "http://schemas.android.com/apk/res/android",
                    "nextFocusUp",
                    -1
            ));
            editText.setNextFocusRightId(attrs.getAttributeResourceValue(
                    "http://schemas.android.com/apk/res/android",
                    "nextFocusRight",
                    -1
            ));
            editText.setNextFocusLeftId(attrs.getAttributeResourceValue(
                    "http://schemas.android.com/apk/res/android",
                    "nextFocusLeft",
                    -1
            ));

            // This is read now and applied at the end of initView together with editable.
            focusable = attrs.getAttributeBooleanValue(
                    "http://schemas.android.com/apk/res/android",
                    "focusable",
                    true
            );

            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.dive_log_item_view);

            boolean editable = array.getBoolean(2, true);
            setEditable(editable);

            // The value at index 4 is matched against ValueType codes, and -1 means the attribute
            // is absent. Any other code with no match, such as 7, aborts inflation with an
            // exception.
            int valueTypeId = array.getInt(4, -1);
            if (valueTypeId != -1) {
                boolean found = false;
                for (ValueType valueType : ValueType.values())
                    if (valueType.code == valueTypeId) {
                        setValueType(valueType);
                        found = true;
                        break;
                    }
                if (!found) {
                    throw new IllegalArgumentException(valueTypeId + " is not ValueType's id");
                }
            }

            boolean autoCompletable =
                    array.getBoolean(1, false);
            setIsAutoCompletable(autoCompletable);

            // History is loaded only for auto-completable fields that set the index 0 array.
            // defaultHistory is still null when setHistory runs here; it is then pointed at the
            // same array, so a later setHistory(null) restores it.
            if (this.autoCompletable &&
                    array.hasValue(0)
            ) {
                setHistory(getResources().getStringArray(
                        array.getResourceId(
                                0,
                                -1
                        )
                ));
                defaultHistory = history;
            }

            array.recycle();
        } else {
            // Without attributes there is no first text to record, so the first value is shown.
            lastText = "";
        }

        // Date and time fields take no typing. Their value only comes from the picker opened on
        // click.
        // Variation bits mean date or time only in the datetime class; other classes reuse them.
        if (isDateTime(InputType.TYPE_DATETIME_VARIATION_DATE)) {
            // These formats follow the context's locale and settings until setDateFormatString
            // replaces them.
            dateFormat = android.text.format.DateFormat.getDateFormat(context);
            editText.setKeyListener(null);
            editText.setOnClickListener(clickListener);
        } else if (isDateTime(InputType.TYPE_DATETIME_VARIATION_TIME)) {
            dateFormat = android.text.format.DateFormat.getTimeFormat(context);
            editText.setKeyListener(null);
            editText.setOnClickListener(clickListener);
        } else {
            // Only fields that are neither date nor time parse typed text when focus is lost.
            editText.setOnFocusChangeListener(inputFocusListener);
        }

        // The layout itself takes neither focus nor clicks, so both go to the inner EditText.
        setFocusable(false);
        setClickable(false);

        // On devices with no hardware keys, a date or time field gets no focus, so a tap reaches
        // the click listener without first taking focus. In every other case focus follows the
        // focusable attribute and editable, which overrides what setEditable set earlier; without
        // attrs both are true.
        if (isDateTime(InputType.TYPE_DATETIME_VARIATION_DATE | InputType.TYPE_DATETIME_VARIATION_TIME) &&
                getResources().getConfiguration().keyboard == Configuration.KEYBOARD_NOKEYS
        ) {
            editText.setFocusable(false);

        } else {
            editText.setFocusable(focusable && editable);
        }
    }

    /** True for the datetime class with one of the given variations. */
    private boolean isDateTime(int variations) {
        // For example, a datetime type with the date variation passes isDateTime(DATE) and
        // isDateTime(DATE | TIME) but fails isDateTime(TIME). A number type fails every check,
        // whatever its other bits are.
        return (inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_DATETIME
                && (inputType & variations) != 0;
    }

    /**
     * code holds what the styleable's index 4 attribute carries, and initView looks values up by
     * code, not by ordinal.
     */
    public enum ValueType {
        DURATION(0), PERCENT(1), LENGTH(2), PRESSURE(3),
        VOLUME(4), MASS(5), TEMPERATURE(6);

        public final int code;

        ValueType(int code) {
            this.code = code;
        }
    }

    /**
     * Receives the value once setValue changes the shown text with notifyListener set.
     */
    public interface ValueUpdatedListener {
        void onValueUpdated(Object newValue);
    }

    public EditText editText;
    public TextView unitView;
    public Object value;
    public DateFormat dateFormat;
    public ValueType valueType;
    public Drawable emptyBackground;
    /**
     * This stays null until the first setValue records its text. After that, setValue compares
     * against it to decide whether a value counts as changed.
     */
    public String lastText = null;
    public boolean editable = true;
    public boolean autoCompletable = false;
    public String[] history = null;
    public String[] defaultHistory = null;
    /**
     * Because this starts as TYPE_NULL, a Double set before setInputType runs is shown through
     * String.valueOf.
     */
    public int inputType = InputType.TYPE_NULL;

    public String getDateFormatString() {
        // Returns an empty string when no format is set, and otherwise the current format's
        // pattern, cast to SimpleDateFormat.
        return (dateFormat == null)? "" : ((SimpleDateFormat) dateFormat).toPattern();
    }

    public String[] getDefaultHistory() {
        // Both history getters return null while the field is not auto-completable, whatever
        // arrays it holds.
        return (autoCompletable)? defaultHistory : null;
    }

    public String[] getHistory() {
        return (autoCompletable)? history : null;
    }

    public int getInputType() {
        return inputType;
    }

    @Override
    public OnFocusChangeListener getOnFocusChangeListener() {
        return focusChangeListener;
    }

    public Object getValue() {
        return value;
    }

    public ValueType getValueType() {
        return valueType;
    }

    public void setDateFormatString(String dateFormat) {
        // Replaces the locale format set in initView with a fixed pattern that follows US
        // conventions on every device.
        this.dateFormat = new SimpleDateFormat(dateFormat, Locale.US);
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        // A read-only field takes no focus, so it takes no typing either.
        editText.setFocusable(editable);
    }

    /**
     * Passing null restores defaultHistory, which may itself be null.
     */
    public void setHistory(String[] history) {
        if (history == null) {
            this.history = defaultHistory;
        } else {
            this.history = history;
        }
    }

    public void setInputType(int inputType) {
        this.inputType = inputType;
        // The type is kept in a field as well, because formatting, parsing and the date checks all
        // read it from here.
        editText.setInputType(inputType);
    }

    public void setIsAutoCompletable(boolean autoCompletable) {
        this.autoCompletable = autoCompletable;
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener focusChangeListener) {
        // The listener is not registered on the view. Instead, inputFocusListener forwards the
        // inner EditText's focus changes to it after doing its own work.
        this.focusChangeListener = focusChangeListener;
    }

    /**
     * A Double in a number field shows as a number. Decimal ones show one place, so 12.34 becomes
     * "12.3"; others drop the fraction, so 12.9 becomes "12". Strings show as they are, and a
     * Calendar is formatted with dateFormat.
     */
    public void setValue(Object value, String unit, boolean notifyListener) {
        // The raw value is stored, so a Double keeps full precision even when shown rounded: 12.34
        // stays 12.34 while the text reads "12.3".
        this.value = value;

        String text = "";
        if (value != null) {
            if ((inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_NUMBER
                    && value instanceof Double) {
                if ((inputType & InputType.TYPE_NUMBER_FLAG_DECIMAL) != 0) {
                    // Rounds to one place, so 3.96 shows as "4.0".
                    text = String.format(Locale.US, "%.1f", (double)value);
                } else {
                    // The cast truncates toward zero, so -2.7 shows as "-2".
                    text = String.format(Locale.US, "%d", (long)(double)value);
                }
            } else if (value instanceof String) {
                text = (String) value;
            } else if (value instanceof Calendar) {
                try {
                    // If no dateFormat is set, a Calendar shows as empty text.
                    text = dateFormat.format(((Calendar) value).getTime());
                } catch (NullPointerException e) {
                    // dateFormat isn't set
                    text = "";
                }
            } else {
                text = String.valueOf(value);
            }
        }

        // The first call only records the text. Later calls act only when the text differs from
        // lastText. For example, in a decimal number field with lastText "12.3", setValue(12.34)
        // formats to "12.3" again and nothing changes, while setValue(12.5) gives "12.5", which is
        // shown, recorded and reported.
        if (lastText == null) {
            lastText = text;
        } else if (!text.equals(lastText)) {
            // Note: HTML space is not removed by String trim()
            text = text.trim();
            // A String value is stored trimmed so getValue matches the shown text; other values
            // stay as given. The comparison above uses the untrimmed text, so " 5" following "5"
            // counts as a change.
            if (value instanceof String) this.value = text;

            editText.setText(text);
            lastText = text;

            // String values are reported as the trimmed text, and all other values as the original
            // object, such as a Double or Calendar.
            if (valueUpdatedListener != null && notifyListener) {
                if (value instanceof String) {
                    valueUpdatedListener.onValueUpdated(text);
                } else {
                    valueUpdatedListener.onValueUpdated(value);
                }
            }
        }

        // Layout and background are reset on every call, whether or not the text changed. An empty
        // editable field stretches over the free width and shows emptyBackground, while an empty
        // read-only field wraps its content with a transparent background.
        if (text.equals("")) {
            if (editable) {
                LinearLayout.LayoutParams lp;
                lp = (LinearLayout.LayoutParams) editText.getLayoutParams();
                lp.width = 0;
                lp.weight = 1;
                editText.setLayoutParams(lp);

                editText.setBackground(emptyBackground);

            } else {
                LinearLayout.LayoutParams lp;
                lp = (LinearLayout.LayoutParams) editText.getLayoutParams();
                lp.width = LayoutParams.WRAP_CONTENT;
                lp.weight = 0;
                editText.setLayoutParams(lp);

                editText.setBackgroundColor(
                        (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ?
                                getResources().getColor(android.R.color.transparent, null) :
                                getResources().getColor(android.R.color.transparent)
                );
            }

        } else {
            // A filled field wraps its text; date and time fields get a drawable background, and
            // other fields a transparent one.
            LinearLayout.LayoutParams lp;
            lp = (LinearLayout.LayoutParams) editText.getLayoutParams();
            lp.width = LayoutParams.WRAP_CONTENT;
            lp.weight = 0;
            editText.setLayoutParams(lp);

            if (isDateTime(InputType.TYPE_DATETIME_VARIATION_DATE | InputType.TYPE_DATETIME_VARIATION_TIME)) {
                editText.setBackground(
                        getResources().getDrawable(2131230829, null)
                );
            } else {
                editText.setBackgroundColor(
                        (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ?
                                getResources().getColor(android.R.color.transparent, null) :
                                getResources().getColor(android.R.color.transparent)
                );
            }
        }

        // A null unit leaves the unit untouched and an empty one hides it. Any other text is
        // parsed as HTML, so markup such as m<sup>3</sup> shows formatted.
        if (unit != null) {
            if (unit.equals("")) {
                unitView.setVisibility(GONE);
                unitView.setText("");
            } else {
                unitView.setVisibility(VISIBLE);
                unitView.setText(Html.fromHtml(unit));
            }
        }
    }

    public void setValueType(ValueType valueType) {
        this.valueType = valueType;
    }

    public void setValueUpdatedListener(ValueUpdatedListener valueUpdatedListener) {
        this.valueUpdatedListener = valueUpdatedListener;
    }

    public ValueUpdatedListener valueUpdatedListener;
    public OnFocusChangeListener focusChangeListener;

    /**
     * Turns the entered text into the value when the field loses focus.
     * Number input types give a Double, all others a String.
     */
    public final OnFocusChangeListener inputFocusListener = new OnFocusChangeListener() {

        @Override
        public void onFocusChange(final View view, final boolean hasFocus) {
            // Handled after the current focus event
            Handler handler = new Handler();
            // new Handler() binds to the calling thread's looper, which here is the thread
            // delivering focus changes. Posting defers the work until that thread's queue reaches
            // it.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!hasFocus) {
                        String text = editText.getText().toString();
                        Object newValue = null;

                        // Empty text becomes null. Number fields parse with Double.parseDouble,
                        // which ignores locale, so "12,5" fails to parse. The value then becomes
                        // null, and setValue clears the field and reports null. Fields of other
                        // classes keep the text as a String.
                        if (!text.equals("")) {
                            if ((inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_NUMBER) {
                                try {
                                    double dValue = Double.parseDouble(text);
                                    newValue = dValue;
                                } catch (NumberFormatException e) {
                                    newValue = null;
                                }

                            } else {
                                newValue = editText.getText().toString();
                            }
                        }

                        // A null unit leaves the unit as it is.
                        setValue(newValue, null, true);

                    } else {
                        // Let the edit field take the remaining width
                        LinearLayout.LayoutParams lp;
                        lp = (LinearLayout.LayoutParams) editText.getLayoutParams();
                        lp.width = 0;
                        lp.weight = 1;
                        editText.setLayoutParams(lp);
                    }

                    // The outer listener hears every focus change; on focus loss it hears it after
                    // the value has been updated.
                    OnFocusChangeListener focusChangeListener = FenveTixItemView.this.focusChangeListener;
                    if (focusChangeListener != null) {
                        // Report this FenveTixItemView, not the inner EditText
                        focusChangeListener.onFocusChange(FenveTixItemView.this, hasFocus);
                    }
                }
            });
        }
    };

    /**
     * For date and time input types, shows a date or time picker
     * and stores the picked value.
     */
    public OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            // Read-only fields never open a picker.
            if (!editable) {
                return;
            }

            if ((inputType & InputType.TYPE_CLASS_DATETIME) == 0) {
                return;
            }

            // The picker starts at the shown value when dateFormat can parse it, and otherwise at
            // the current date and time.
            Calendar calendar = new GregorianCalendar();  // Default value is current time
            try {
                calendar.setTime(dateFormat.parse(String.valueOf(editText.getText())));
            } catch (ParseException | NullPointerException e) {
                // dateFormat is not set or value is invalid format
            }

            Dialog dialog;
            // The date variation is checked first, so it wins if both bits are set.
            if ((inputType & InputType.TYPE_DATETIME_VARIATION_DATE) != 0) {
                dialog = new DatePickerDialog(
                        getContext(),
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(
                                    DatePicker datePicker,
                                    int year, int month, int day
                            ) {
                                // The calendar starts from the current moment and only the date is
                                // set, so the stored Calendar carries the current time of day.
                                Calendar calendar = new GregorianCalendar();
                                calendar.set(Calendar.YEAR, year);
                                calendar.set(Calendar.MONTH, month);
                                calendar.set(Calendar.DAY_OF_MONTH, day);
                                // Going through setValue means the text comes from dateFormat, and
                                // the listener receives the Calendar only if the text changed.
                                setValue(
                                        calendar,
                                        null,
                                        true
                                );
                            }
                        },
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)
                );

            } else if ((inputType & InputType.TYPE_DATETIME_VARIATION_TIME) != 0) {
                dialog = new TimePickerDialog(
                        getContext(),
                        new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                                // Only hour and minute are set, so the date part is today's.
                                Calendar calendar = new GregorianCalendar();
                                calendar.set(Calendar.HOUR_OF_DAY, hour);
                                calendar.set(Calendar.MINUTE, minute);
                                setValue(
                                        calendar,
                                        null,
                                        true
                                );
                            }
                        },
                        calendar.get(Calendar.HOUR_OF_DAY),
                        calendar.get(Calendar.MINUTE),
                        true
                );

            } else {
                // Reached for a datetime-class type that has neither the date nor the time
                // variation.
                throw new IllegalArgumentException();
            }

            // This cast throws unless the view's context is an Activity.
            dialog.setOwnerActivity((Activity) getContext());
            dialog.show();
        }
    };
}
