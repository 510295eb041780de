/*
 * Callback interface with one method that receives a raw KiiResult.
 */
package com.lanralio.freebee.user;

import com.lanralio.freebee.kii.model.KiiResult;

public interface KiiTaskHandler {
    public void onResult(KiiResult result);
}
