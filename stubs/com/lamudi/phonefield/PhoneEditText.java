// Stand-in for the phonefield library's PhoneEditText: a text field for a phone number, read in
// the default country unless it starts with +, checked and formatted by libphonenumber.
package com.lamudi.phonefield;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

/**
 * An EditText here with no country picker, while the library's field is a layout holding a country
 * spinner and a text field.
 */
public class PhoneEditText extends EditText {
    private final PhoneNumberUtil util = PhoneNumberUtil.getInstance();
    private String defaultCountry = "US";

    public PhoneEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_PHONE);
    }

    public void setDefaultCountry(String countryCode) {
        defaultCountry = countryCode;
    }

    public boolean isValid() {
        Phonenumber.PhoneNumber number = parse();
        return number != null && util.isValidNumber(number);
    }

    /** The number in E.164 form (+34600000000), or null when it can't be read. */
    public String getPhoneNumber() {
        Phonenumber.PhoneNumber number = parse();
        return number == null ? null : util.format(number, PhoneNumberUtil.PhoneNumberFormat.E164);
    }

    private Phonenumber.PhoneNumber parse() {
        try {
            return util.parse(getText().toString(), defaultCountry);
        } catch (NumberParseException e) {
            return null;
        }
    }
}
