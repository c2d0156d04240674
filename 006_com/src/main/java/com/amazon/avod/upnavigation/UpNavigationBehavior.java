/*
 * Strategy for the logical up action, which UpNavigator calls when back history is not used.
 */
package com.amazon.avod.upnavigation;

public interface UpNavigationBehavior {

    public void navigateUp();

}
