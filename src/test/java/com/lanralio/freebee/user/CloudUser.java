package com.lanralio.freebee.user;

import android.os.Looper;

import com.lanralio.freebee.Common;
import com.lanralio.freebee.dao.Account;
import com.lanralio.freebee.kii.model.KiiResult;
import com.brivelor.cloud.storage.KiiUser;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the cloud account and sync tests: sign-up as the app does it, and waiting. */
final class CloudUser {

    interface Call {
        void run(KiiTaskHandler handler);
    }

    private CloudUser() {
    }

    /** Idles the main looper until the condition holds (10 s at most). */
    static void await(String what, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    /** Runs a ProfileManager call and waits for the result it hands its handler. */
    static KiiResult call(Call call) throws Exception {
        final KiiResult[] result = new KiiResult[1];
        call.run(new KiiTaskHandler() {
            @Override
            public void onResult(KiiResult response) {
                result[0] = response;
            }
        });
        await("the result", () -> result[0] != null);
        return result[0];
    }

    /** Sign-up steps 1 and 2: the cloud user, then the local account row that becomes current. */
    static Account signUp(final String email, final String password, String name) throws Exception {
        KiiUser.logOut();
        Common.kiiUser = null;
        assertTrue(call(h -> new ProfileManager().createKiiUser(email, password, h)).isSuccess());
        Account account = Common.AccountTableDefault.newInstance();
        account.setEmail(email);
        account.setName(name);
        account.setPassword(password);
        account.setHeight(180);
        account.setWeight(75);
        account.setAccessToken(Common.kiiUser.getAccessToken());
        account.setInstallTime(Common.getDefaultInstallTime());
        Common.AccountDB.insert(account);
        Common.CurrentAccount = account;
        return account;
    }
}
