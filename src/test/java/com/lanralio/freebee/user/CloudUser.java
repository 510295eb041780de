package com.lanralio.freebee.user;

import com.lanralio.freebee.AppUser;
import com.lanralio.freebee.Common;
import com.lanralio.freebee.dao.Account;
import com.lanralio.freebee.kii.model.KiiResult;

import static com.lanralio.freebee.AppUser.await;
import static org.junit.Assert.assertTrue;

/** Shared steps of the cloud account and sync tests: sign-up as the app does it, and ProfileManager calls. */
final class CloudUser {

    interface Call {
        void run(KiiTaskHandler handler);
    }

    private CloudUser() {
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
        AppUser.resetStatics();
        assertTrue(call(h -> new ProfileManager().createKiiUser(email, password, h)).isSuccess());
        Account account = AppUser.boundAccount(name, email, password, Common.kiiUser.getAccessToken(), null);
        account.setHeight(180);
        account.setWeight(75);
        Common.AccountDB.insert(account);
        Common.CurrentAccount = account;
        return account;
    }
}
