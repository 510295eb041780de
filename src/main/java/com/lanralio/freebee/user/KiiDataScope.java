package com.lanralio.freebee.user;

/**
 * Where a KiiDao keeps its bucket: per user, per group or for the whole application.
 */
public enum KiiDataScope {
    User,
    Group,
    Application
}
