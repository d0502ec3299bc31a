/*
 * Holds the C2D_MESSAGE permission name used for push messaging.
 */
package com.galbeza.vybe;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.galbeza.vybe.receivers.permission.C2D_MESSAGE";
    }
}
