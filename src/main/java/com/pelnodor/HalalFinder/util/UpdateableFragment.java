/*
 * Declares a single no-argument update() method for implementing classes.
 */
package com.pelnodor.HalalFinder.util;

public interface UpdateableFragment {
    public void update();
}
