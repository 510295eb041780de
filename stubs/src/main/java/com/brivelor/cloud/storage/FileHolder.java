/*
 * Local replacement of the cloud SDK for this project: something that holds a file body (a KiiObject).
 */
package com.brivelor.cloud.storage;

public interface FileHolder {
}
