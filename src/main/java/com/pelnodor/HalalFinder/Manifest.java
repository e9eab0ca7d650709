package com.pelnodor.HalalFinder;

public final class Manifest {
    public static final class permission {

        /**
         * Permission that keeps other applications from receiving GCM messages
         * intended for this application.
         */
        public static final String C2D_MESSAGE = "com.pelnodor.HalalFinder.permission.C2D_MESSAGE";
    }
}
