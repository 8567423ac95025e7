/*
 * Lists the registration fields and maps each one to its text: a display name from the app
 * configuration, plus placeholder, hint and title string resources. Each mapping returns null for
 * fields it does not cover.
 */
package com.obreno.apps.pregnancy.view.registration;

import com.obreno.apps.pregnancy.d.ConfigFactory;
import com.parkwayhealth.Maternity.R;

public enum RegistrationAttribute {
    GUID, GIVEN_NAME, FAMILY_NAME, EMAIL, DATE_OF_BIRTH, POSTAL_CODE,
    DUE_DATE, BABY_GENDER, BABY_NAME, INSURANCE, HOSPITAL, PHONE;

    public String getDisplayName() {
        // The display name comes from the configuration's field hint, not from this enum's
        // resources.
        return ConfigFactory.getConfig().getConfig().getFieldHint(this);
    }

    Integer getPlaceholderResId() {
        // Only BABY_NAME has a placeholder; every other field gets null.
        switch (this) {
            case BABY_NAME:
                return R.string.unknown;
        }
        return null;
    }

    Integer getHintResId() {
        // BABY_GENDER and BABY_NAME are marked optional; every other field gets the enter hint.
        switch (this) {
            case BABY_GENDER:
                // intentional fallthrough
            case BABY_NAME:
                return R.string.optional;
        }
        return R.string.enter;
    }

    Integer getTitleResId() {
        // GUID has no case here and gets a null title.
        switch (this) {
            case GIVEN_NAME:
                return R.string.given_name;
            case FAMILY_NAME:
                return R.string.family_name;
            case EMAIL:
              return R.string.common_email;
            case DATE_OF_BIRTH:
                return R.string.date_of_birth;
            case DUE_DATE:
                return R.string.settings_index_due_date;
            case BABY_GENDER:
                return R.string.settings_index_baby_gender;
            case POSTAL_CODE:
                return R.string.postal_code;
            case BABY_NAME:
                return R.string.baby_name;
            case INSURANCE:
                return R.string.insurance;
            case HOSPITAL:
                return R.string.hospital;
            case PHONE:
                return R.string.phone;
        }
        return null;
    }
}
