/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package com.garlerio.singkaraokesimulator;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.garlerio.singkaraokesimulator.permission.C2D_MESSAGE";
    }
}
