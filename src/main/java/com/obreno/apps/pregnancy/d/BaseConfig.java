/*
 * Provides defaults shared by build configs: no More tab, no payment or ads, gender and dropdown
 * navigation turned on, five organizer pages, and tip resources chosen by frequency. Subclasses
 * must also override getPregnancyWeeks.
 */
package com.obreno.apps.pregnancy.d;

import com.obreno.apps.pregnancy.model.Frequency;
import com.obreno.apps.pregnancy.view.registration.RegistrationAttribute;
import com.parkwayhealth.Maternity.R;

import java.util.List;
import java.util.Locale;

public abstract class BaseConfig implements AppConfig {

    @Override
    public boolean hasMoreTab() {

        return false;
    }

    @Override
    public boolean isPaid() {

        return false;
    }

    @Override
    public boolean isInternational() {

        // International means the default locale's three-letter country code is anything other
        // than USA.
        return !Locale.getDefault().getISO3Country().equals("USA");
    }

    @Override
    public boolean showsAds() {

        return false;
    }

    @Override
    public int getPregnancyWeeks() {

        // throw null raises a NullPointerException, so getLimit(false) works only where a subclass
        // overrides this.
        throw null;
    }

    @Override
    public int getMinWeeks() {

        return 4;
    }

    @Override
    public int getLimit(boolean allowDueDates) {

        // For example, true gives 12, and false in HospitalConfig gives 43.
        return allowDueDates ? 12 : getPregnancyWeeks();
    }

    @Override
    public String getFieldHint(RegistrationAttribute attribute) {

        return null;
    }

    @Override
    public int getDefaultTabIndex() {
        return 0;
    }

    @Override
    public List<RegistrationAttribute> getOptionalFields() {
        return null;
    }

    @Override
    public int getTipsRawResource(Frequency frequency) {

        // Any other value, including null, selects the daily tips resource.
        if (frequency == Frequency.WEEKLY) {
            return R.raw.midwife_says;
        }

        return R.raw.daily_tips;
    }

    @Override
    public boolean isGenderEnabled() {

        return true;
    }

    @Override
    public boolean isDropdownNavigation() {

        return true;
    }

    @Override
    public int getOrganizerPageCount() {

        return 5;
    }
}
