/*
 * Reads user photos from the "UserPhoto" bucket at application scope; getPhotos queries by email,
 * and each object found is turned into a UserPhoto holding the email, the title and the object
 * itself. The write-side conversion and the key method return null, and both sync methods report
 * success without doing any work, so this class only reads.
 */
package com.lanralio.freebee.kii.dao;

import com.lanralio.freebee.core.util.LogUtil;
import com.lanralio.freebee.dao.Account;
import com.lanralio.freebee.kii.model.KiiResult;
import com.lanralio.freebee.kii.model.UserPhoto;
import com.lanralio.freebee.user.KiiDataScope;
import com.brivelor.cloud.storage.KiiObject;
import com.brivelor.cloud.storage.KiiUser;
import com.brivelor.cloud.storage.exception.app.NotFoundException;
import com.brivelor.cloud.storage.query.KiiClause;
import com.brivelor.cloud.storage.query.KiiQuery;

import java.util.List;

/**
 * kii photo dao
 * <p/>
 */
public class KiiUserPhotoDao extends KiiDao<UserPhoto> {
    public KiiUserPhotoDao(KiiUser currentUser, Account account) {
        super(account, "UserPhoto", currentUser);
        // Switches the data scope to KiiDataScope.Application right after construction, before any
        // query is built.
        this.setDataScope(KiiDataScope.Application);
    }

    @Override
    public UserPhoto convertKiiObjectToDbObject(KiiObject kiiObject) {
        return new UserPhoto(kiiObject.getString("email"),
                kiiObject.getString("title"),
                kiiObject
        );
    }

    @Override
    public KiiObject convertDbObjectToKiiObject(UserPhoto dbData) {
        return null;
    }

    @Override
    public String getKiiPrimaryKey(UserPhoto dbData) {
        return null;
    }

    @Override
    public KiiResult syncDataToKii() {
        return KiiResult.processSuccess("", null);
    }

    @Override
    public KiiResult syncDataFromKii() {
        return KiiResult.processSuccess("", null);
    }

    /**
     * get photos from kii cloud
     *
     * @param limit  max limit
     * @param emails emails of the users
     * @return list of photo
     */
    public List<UserPhoto> getPhotos(int limit, String... emails) {
        List<UserPhoto> list = null;
        try {
            // Matches objects whose "email" is any of the given values; and() wraps this single
            // clause.
            KiiClause kiiClause = KiiClause.and(KiiClause.inWithStringValue("email", emails));
            KiiQuery query = new KiiQuery(kiiClause);
            // Caps the number of returned photos at the given limit.
            query.setLimit(limit);
            list = findData(query, false);
        } catch (NotFoundException ex) {
            list = null;
        } catch (Exception ex) {
            LogUtil.error(ex, "get photo");
            list = null;
        }
        return list;
    }
}
