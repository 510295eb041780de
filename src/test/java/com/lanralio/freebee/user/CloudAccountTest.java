/*
 * Signs up a fresh cloud user through CloudUser.signUp for each test, then drives ProfileManager
 * calls whose handler results CloudUser.call waits for. The first test uploads a profile and
 * checks that a second sign-up with the same e-mail is rejected. It then checks that a wrong
 * password fails without setting a current user, and that a correct log-in returns an Account
 * carrying every field stored earlier. The second test uploads a generated photo, finds it again
 * by e-mail and compares its bytes. It then uploads a second photo and expects it to replace the
 * body of the same cloud object.
 */
package com.lanralio.freebee.user;

import com.lanralio.freebee.Common;
import com.lanralio.freebee.dao.Account;
import com.lanralio.freebee.kii.model.KiiResult;
import com.lanralio.freebee.kii.model.UserPhoto;
import com.lanralio.freebee.util.PhotoHelper;
import com.brivelor.cloud.storage.Kii;
import com.brivelor.cloud.storage.KiiUser;
import com.brivelor.cloud.storage.exception.app.NotFoundException;
import com.brivelor.cloud.storage.query.KiiQuery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static com.lanralio.freebee.AppUser.await;
import static com.lanralio.freebee.user.CloudUser.call;
import static com.lanralio.freebee.user.CloudUser.signUp;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/** At the ProfileManager level: the cloud user, its profile and its photo. */
@RunWith(RobolectricTestRunner.class)
public class CloudAccountTest {

    @Test
    public void signUpProfileLogOutAndLogIn() throws Exception {
        final Account account = signUp("ann@example.com", "secret1", "Ann");
        // These fields must be set before UpdateUserProfile runs, because the log-in below reads
        // them back from the cloud; height and weight come from signUp, and the "lbs" weight unit
        // asserted later is never set in this test.
        account.setLengthUnit(Common.AccountTableDefault.UNIT_FEET);
        account.setBirthday(new Date(315532800000L));
        account.setCountry("NZ");
        assertEquals(KiiErrorType.Success.getValue(),
                call(h -> new ProfileManager().UpdateUserProfile(account, h)).getErrorCode());

        // a second sign-up with the same e-mail, as SignUpStage1Fragment reads the answer
        KiiResult again = call(h -> new ProfileManager().createKiiUser("ann@example.com", "other1", h));
        assertFalse(again.isSuccess());
        assertEquals("USER_ALREADY_EXISTS", again.getErrorResponse().getErrorCode());

        Common.logOut();
        assertNull(KiiUser.getCurrentUser());
        // Log-out must have cleared the current user first, so the null check after this call
        // shows that a failed log-in sets no user.
        KiiResult wrong = call(h -> new ProfileManager().getUserInfo("ann@example.com", "secret2", h));
        assertEquals(KiiErrorType.Auth.getValue(), wrong.getErrorCode());
        assertNull(KiiUser.getCurrentUser());

        KiiResult login = call(h -> new ProfileManager().getUserInfo("ann@example.com", "secret1", h));
        assertEquals(KiiErrorType.Success.getValue(), login.getErrorCode());
        assertEquals("ann@example.com", KiiUser.getCurrentUser().getEmail());
        // The Account returned at log-in is rebuilt from the cloud profile, so each assertion
        // below checks one field's round trip through upload and download.
        Account cloud = (Account) login.getData();
        assertEquals("Ann", cloud.getName());
        assertEquals("secret1", cloud.getPassword());
        assertEquals(180, cloud.getHeight().intValue());
        assertEquals(75, cloud.getWeight().intValue());
        assertEquals("feet", cloud.getLengthUnit());
        assertEquals("lbs", cloud.getWeightUnit());
        assertEquals(315532800000L, cloud.getBirthday().getTime());
        assertEquals("NZ", cloud.getCountry());
        assertEquals(account.getAccessToken(), cloud.getAccessToken());
    }

    @Test
    public void uploadedPhotoDownloadsWithTheSameBytes() throws Exception {
        final Account account = signUp("bob@example.com", "secret1", "Bob");
        account.setUserPhotoPath("bob.jpg");
        Common.AccountDB.update(account);
        File photo = new File(PhotoHelper.getFullPath("bob.jpg"));
        // The 716800-byte body gets a non-repeating pattern, so a truncated or shifted download
        // cannot match; for example, i = 1000 gives 31000 + 1 = 31001, which is stored as the byte
        // 25.
        byte[] bytes = new byte[700 * 1024];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (i * 31 + i / 1000);
        }
        Files.write(photo.toPath(), bytes);

        // The upload takes no handler, so its end is detected by polling the account row until the
        // photo's object reference is stored on it.
        new ProfileManager().uploadUserPhoto(account);
        await("the photo's object stored on the account",
                () -> Common.AccountDB.load(account.getId()).getKiiUserPhoto() != null);

        List<UserPhoto> photos = new ProfileManager().downloadUserPhoto(new String[]{"bob@example.com"});
        assertEquals(1, photos.size());
        assertEquals("Bob", photos.get(0).getKiiObject().getString("title"));
        // The account row keeps the photo object's URI as a string, which is later used to confirm
        // that the object stays the same.
        assertEquals(photos.get(0).getKiiObject().toUri().toString(),
                Common.AccountDB.load(account.getId()).getKiiUserPhoto());
        File downloaded = new File(RuntimeEnvironment.getApplication().getCacheDir(), "bob.jpg");
        photos.get(0).getKiiObject().downloadBody(downloaded);
        assertArrayEquals(bytes, Files.readAllBytes(downloaded.toPath()));
        // fileSize is stored as text, so it is compared with "716800" built from the array length.
        assertEquals(String.valueOf(bytes.length), photos.get(0).getKiiObject().getString("fileSize"));

        // a new photo (ProfileFragment) replaces the body of the same object
        final String objectUri = Common.AccountDB.load(account.getId()).getKiiUserPhoto();
        // The second body is much shorter, so any tail left over from the first upload would make
        // the byte comparison fail.
        final byte[] next = "a smaller second photo".getBytes("UTF-8");
        Files.write(photo.toPath(), next);
        new ProfileManager().uploadUserPhoto(account);
        final File second = new File(RuntimeEnvironment.getApplication().getCacheDir(), "bob2.jpg");
        // Each retry downloads the object again; a NotFoundException or an older body makes await
        // poll once more.
        await("the second photo", () -> {
            List<UserPhoto> now = new ProfileManager().downloadUserPhoto(new String[]{"bob@example.com"});
            try {
                now.get(0).getKiiObject().downloadBody(second);
            } catch (NotFoundException swapping) {
                return false; // the body is being replaced right now
            }
            return Arrays.equals(next, Files.readAllBytes(second.toPath()));
        });
        // A count of one in the UserPhoto bucket shows that the second upload created no new
        // object.
        assertEquals(1, Kii.bucket("UserPhoto").count(new KiiQuery()));
        assertEquals(objectUri, Common.AccountDB.load(account.getId()).getKiiUserPhoto());
    }
}
