/*
 * Declares an empty helper class with no fields or methods.
 */
package com.lannevel.union.sdk.helper;

public class SSPHelper {
}
