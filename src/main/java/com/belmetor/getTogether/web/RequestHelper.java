/*
 * Declares an empty public class that has no fields and no methods.
 */
package com.belmetor.getTogether.web;

public class RequestHelper {
}
