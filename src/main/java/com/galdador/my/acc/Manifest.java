/*
 * Holds a custom permission name as a string constant for use in code.
 */
package com.galdador.my.acc;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="com.galdador.emma.permission.MAPS_RECEIVE";
    }
}
