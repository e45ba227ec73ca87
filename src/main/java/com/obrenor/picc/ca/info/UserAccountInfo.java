/*
 * Declares a public class with no fields or methods of its own.
 */
package com.obrenor.picc.ca.info;

public class UserAccountInfo {
}
