/*
 * A Serializable class with no fields or methods of its own.
 */
package com.ixvadex.smartcubelibrary;

import java.io.Serializable;

public class SettingsPojoFiller implements Serializable {
}
