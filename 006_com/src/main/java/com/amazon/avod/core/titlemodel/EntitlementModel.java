/*
 * Boolean queries for how a title is entitled (by subscription, free, purchase, rental or
 * ad-supported), for SD or HD, and for watching it.
 */
package com.amazon.avod.core.titlemodel;

public interface EntitlementModel
{
    boolean isEntitledViaPrimeSubscription();

    boolean isEntitledViaFVOD();

    boolean isEntitledViaPurchase();

    boolean isEntitledViaRental();

    boolean isEntitledViaAVOD();

    /**
     * SD - standard definition content
     */
    boolean isEntitledToSD();

    /**
     * HD - high definition content
     */
    boolean isEntitledToHD();

    boolean isEntitledToWatch();
}
