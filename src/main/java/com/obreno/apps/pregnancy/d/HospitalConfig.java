/*
 * Supplies the concrete build settings on top of BaseConfig: online booking, registration and
 * upgrade turned on, a 43-week pregnancy, the hospital services raw resource, eight tabs and seven
 * registration fields. BaseAppComponents returns its single shared instance from getConfig.
 */
package com.obreno.apps.pregnancy.d;

import com.obreno.apps.pregnancy.TabBarItem;
import com.obreno.apps.pregnancy.view.registration.RegistrationAttribute;
import com.parkwayhealth.Maternity.R;

import java.util.Arrays;
import java.util.List;

class HospitalConfig extends BaseConfig {

    private static AppConfig instance = new HospitalConfig();

    public static AppConfig getInstance() {
        return instance;
    }

    @Override
    public boolean hasOnlineBooking() {
        return true;
    }

    @Override
    public boolean supportsRegistration() {

        return true;
    }

    @Override
    public boolean hasUpgrade() {

        return true;
    }

    @Override
    public int getHospitalServicesRaw() {

        return R.raw.hospital_services;
    }

    @Override
    public int getPregnancyWeeks() {

        // Used by getLimit(false) in BaseConfig.
        return 43;
    }

    /**
     * Builds a new array on each call, so a caller that changes it affects no one else.
     * HOSPITAL_SERVICES sits between TOOLS and MORE, and BUY is left out.
     */
    @Override
    public TabBarItem[] getTabs() {

        return new TabBarItem[]{
                TabBarItem.BABY,
                TabBarItem.DOCTOR_SAYS,
                TabBarItem.ORGANIZER,
                TabBarItem.TOOLS,
                TabBarItem.HOSPITAL_SERVICES,
                TabBarItem.MORE,
                TabBarItem.SETTINGS,
                TabBarItem.RESET
        };
    }

    @Override
    public List<RegistrationAttribute> getRegistrationFields() {

        // The list keeps this order. Arrays.asList wraps this new array in a fixed-size list, so
        // add and remove throw.
        RegistrationAttribute[] options = {
                RegistrationAttribute.GUID,
                RegistrationAttribute.GIVEN_NAME,
                RegistrationAttribute.FAMILY_NAME,
                RegistrationAttribute.DATE_OF_BIRTH,
                RegistrationAttribute.EMAIL,
                RegistrationAttribute.PHONE,
                RegistrationAttribute.DUE_DATE
        };

        return Arrays.asList(options);
    }

    @Override
    public SupportRegion getSupportRegion() {

        return SupportRegion.PARKWAY_PANTAI;
    }
}
