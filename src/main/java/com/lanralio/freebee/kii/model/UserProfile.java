/*
 * Declares an empty class whose instances hold no state, having no fields or methods.
 */
package com.lanralio.freebee.kii.model;

public class UserProfile {
}
