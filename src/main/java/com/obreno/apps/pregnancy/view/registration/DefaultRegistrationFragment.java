/*
 * An empty WelcomeFragment subclass with a static factory.
 */
package com.obreno.apps.pregnancy.view.registration;

public class DefaultRegistrationFragment extends WelcomeFragment {
    public static WelcomeFragment create() {
        return new DefaultRegistrationFragment();
    }

}
