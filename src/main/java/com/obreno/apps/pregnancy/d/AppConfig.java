/*
 * Describes what one build of the app offers: feature switches, registration fields, pregnancy
 * week limits, raw content resources, tabs and the support region with its email address.
 * BaseConfig supplies shared defaults, and HospitalConfig supplies the per-build values.
 */
package com.obreno.apps.pregnancy.d;

import com.obreno.apps.pregnancy.TabBarItem;
import com.obreno.apps.pregnancy.model.Frequency;
import com.obreno.apps.pregnancy.view.registration.RegistrationAttribute;

import java.io.Serializable;
import java.util.List;

public interface AppConfig {
    public enum SupportRegion implements Serializable {
        MAS("support@app-maker.example"),
        OBEM("app@partner-one.example"),
        CENTRA_STATE("appsupport@partner-two.example"),
        LVHN("support@partner-three.example"),
        PARKWAY_PANTAI("support@partner-four.example"),
        UMC("mobilesupport@partner-five.example"),
        SANITAS("usuariosmovil@partner-six.example");

        /**
         * Package-private, so code outside this package reads the address through getEmail.
         */
        final String email;

        private SupportRegion(String email) {
            this.email = email;
        }

        public String getEmail() {

            return email;
        }
    }

    boolean hasUpgrade();

    boolean hasOnlineBooking();

    boolean hasMoreTab();

    boolean supportsRegistration();

    boolean isPaid();

    boolean isInternational();

    boolean showsAds();

    List<RegistrationAttribute> getRegistrationFields();

    List<RegistrationAttribute> getOptionalFields();

    int getPregnancyWeeks();

    int getHospitalServicesRaw();

    int getTipsRawResource(Frequency frequency);

    TabBarItem[] getTabs();

    /**
     * BaseConfig returns 12 when the flag is true and getPregnancyWeeks otherwise.
     */
    int getLimit(boolean isGuidLinked);

    int getMinWeeks();

    int getDefaultTabIndex();

    String getFieldHint(RegistrationAttribute attribute);

    AppConfig.SupportRegion getSupportRegion();

    boolean isGenderEnabled();

    boolean isDropdownNavigation();

    int getOrganizerPageCount();
}
