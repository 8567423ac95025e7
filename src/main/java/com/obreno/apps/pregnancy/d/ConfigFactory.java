/*
 * Creates the AppComponents implementation lazily by reflection and returns that same instance on
 * later calls.
 */
package com.obreno.apps.pregnancy.d;

public class ConfigFactory {

    private static AppComponents factory = null;

    public static AppComponents getConfig() {
        if (factory == null) {
            try {
                // Class e declares no constructor, so its implicit public no-argument one is used.
                // On failure the field stays null and the next call tries again.
                factory = (AppComponents) Class.forName("com.obreno.apps.pregnancy.d.e").getConstructors()[0].newInstance();
            } catch (Exception ex) {
                throw new IllegalStateException("Failed to create config factory", ex);
            }
        }
        return factory;
    }
}
