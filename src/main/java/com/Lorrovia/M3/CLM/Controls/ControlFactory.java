package com.Lorrovia.M3.CLM.Controls;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.widget.EditText;

import com.Lorrovia.M3.CLM.R;
import com.Lorrovia.M3.CLM.utils.CLM;
import com.Lorrovia.M3.CLM.utils.InputMaxIntFilter;
import com.branerix.clm.common.model.Field;

import java.util.TimeZone;

/**
 * Creates controls depending on the field type
 * 
 */
public final class ControlFactory {

	/**
	 * This is the proper way to create new Control fields. The fields type
	 * determines the UI to display as well as if the returned UIField should
	 * have a min/max constraint value or if the UIField for a Field that is
	 * read only.
	 * 
	 * @param field
	 *            Field object which represents a data record field
	 * @param context
	 *            The context that associated with the device managed by the
	 *            field. This should be one of the activity contexts used in the
	 *            appliocation.
	 * @return
	 */
	public static UIField createField(Context context, Field field) {
		UIField control = null;
		boolean isReadOnly;
		// Only the exact string "1" turns the flag on; any other value, such as "true", leaves it
		// off.
		if (field.getReadonly().equals("1")) {
			isReadOnly = true;
		} else {
			isReadOnly = false;
		}
		boolean isMandatory;
		if (field.getMandatory().equals("1")) {
			isMandatory = true;
		} else {
			isMandatory = false;
		}
		// Name is fully qualified, we only need the simple name
		String name = field.getName();
		// Keeps the text after the first dot, so "Account.Name" becomes "Name". A name without a
		// dot stays whole, because indexOf returns -1.
		name = name.substring(name.indexOf(".") + 1);
		// Any other type leaves control null, so no label or flags are set and null is returned.
		switch (field.getType()) {
		case "ComboBox":

			if (name.equalsIgnoreCase("preferredvisitday")) {
				control = new DayComboBox(context);
			} else {
				control = new UIComboBox(context, name);
			}
			break;
		case "SingleLineTextBox":
			control = new UITextBox(context);
			EditText sET = ((UITextBox) control).getEditText();

			sET.setSingleLine(true);
			sET.setMaxLines(1);
			sET.setLines(1);
			break;
		case "MultiLineTextBox":
			control = new UITextBox(context);
			EditText mET = ((UITextBox) control).getEditText();
			mET.setSingleLine(false);
			mET.setMaxLines(5);
			mET.setLines(3);
			break;
		case "DateTimePicker":
			boolean dateOnly = false;

			// These fields pass true to the picker and also get the select-a-date hint below.
			if (name.contains("BirthDATE") || name.contains("RatingDATE")
					|| name.contains("AccountSinceDATE")) {
				dateOnly = true;
			}

			control = new UIDateTimePicker(context, dateOnly);
			// Only birth dates are pinned to UTC; other pickers get no explicit time zone.
			if (name.contains("BirthDATE")) {
				((UIDateTimePicker) control).useCalendar(true);
				((UIDateTimePicker) control).setTimeZone(TimeZone
						.getTimeZone("UTC"));
			} else {
				((UIDateTimePicker) control).useCalendar(true);
			}

			if (dateOnly) {
				((UIDateTimePicker) control).setHint(CLM.getInstance(context)
						.getString("Label_SelectADate"));
			}
			// Exact match on the simple name gives the start and end pickers fixed view ids.
			if (name.equals("StartDATE")) {
				control.setId(R.id.begin_date);
			} else if (name.equals("EndDATE")) {
				control.setId(R.id.end_date);
			}
			break;
		case "CheckBox":
			control = new UICheckBox(context);
			break;
		}

		// Set Display Label Text
		if (control != null) {

			control.setLabelText(field.getTranslatedname());
			control.setReadOnly(isReadOnly);
			control.setMandatory(isMandatory);
			// Text boxes still need their input type and filters, chosen from the field's db type.
			if (control instanceof UITextBox) {
				initializeTextBoxInputType((UITextBox) control, field);
			}
		}

		return control;
	}

	/**
	 * Since text input fields can be of so many types we use this method to
	 * determine how to display a UITextBox based on the fields field meta data
	 * 
	 * @param textBox
	 * @param field
	 */
	private final static void initializeTextBoxInputType(UITextBox textBox,
			Field field) {
		EditText editText = textBox.getEditText();
		// We need to check the fields database type
		// First lets look for numeric type
		switch (field.getDbtype()) {
		// Numeric types return early, so they get no length filter and no name-based keyboard.
		case "double":
			editText.setInputType(InputType.TYPE_CLASS_NUMBER
					| InputType.TYPE_NUMBER_FLAG_DECIMAL);
			return;
		case "int":

			editText.setInputType(InputType.TYPE_CLASS_NUMBER
					| InputType.TYPE_NUMBER_FLAG_SIGNED);
			// Only int fields get the max-int filter. setFilters replaces any filters already set.
			editText.setFilters(new InputFilter[] { new InputMaxIntFilter() });
			return;
		case "float":
			editText.setInputType(InputType.TYPE_CLASS_NUMBER
					| InputType.TYPE_NUMBER_FLAG_DECIMAL);
			return;
		}
		// Non-numeric fields must carry a numeric length string, otherwise parseInt throws.
		int maxLength = Integer.parseInt(field.getLength());
		textBox.getEditText().setFilters(
				new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
		// Use the fields name to determine if the user should be restricted
		// certain characters from a software keyboard
		String name = field.getName();

		// Checked against the full field name. A name that contains both a phone word and "Name"
		// gets the phone keyboard.
		if (name.contains("Phone") || name.contains("ContactNumber")
				|| name.contains("Fax")) {
			editText.setInputType(InputType.TYPE_CLASS_PHONE);
		} else if (name.contains("Name")) {
			editText.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_FLAG_CAP_WORDS);
		}
	}

}
