/*
 * Declares an empty public class with no fields or methods.
 */
package com.belmetor.getTogether.mapping;

public class ObjectHelper {
}
