/*
 * Builds the session that owns the request DAO: the constructor copies the request table's
 * configuration from the supplied map, gives that copy an identity scope of the requested type,
 * then creates and registers the DAO for Request entities.
 */
package com.meldelix.sdk.net.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.identityscope.IdentityScopeType;

import java.util.Map;

/**
 * Session holding the DAOs of this database.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig requestDaoConfig;

    private final RequestDao requestDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The map must hold an entry for RequestDao.class; working on a copy keeps the scope set
        // up next private to this session.
        requestDaoConfig = daoConfigMap.get(RequestDao.class).clone();
        requestDaoConfig.initIdentityScope(type);

        requestDao = new RequestDao(requestDaoConfig, this);

        registerDao(Request.class, requestDao);
    }
    
    public void clear() {
        requestDaoConfig.getIdentityScope().clear();
    }

    public RequestDao getRequestDao() {
        return requestDao;
    }

}
