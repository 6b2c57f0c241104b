/*
 * Subclasses the library SmartCube in the app package, adding nothing.
 */
package com.ixvadex.smartcube;

public class SmartCube extends com.ixvadex.smartcubelibrary.SmartCube {}
