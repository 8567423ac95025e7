package com.obreno.apps.pregnancy.service;

/**
 * Service provider capable of reloading information
 */
public interface Reloadable {

    /**
     * Reloads the provider's information. What is reloaded depends on each implementation.
     */
    void reload();

    /**
     * Starts the purchase of the upgrade.
     */
    void startUpgrade();
}
