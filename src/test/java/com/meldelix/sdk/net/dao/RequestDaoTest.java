/*
 * Writes a Request through a greenDAO session over an in-memory SQLite database and reads it back,
 * checking that every column survives the round trip.
 */
package com.meldelix.sdk.net.dao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.meldelix.sdk.SdkTestRunner;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(SdkTestRunner.class)
public class RequestDaoTest {

    @Test
    public void aRequestWrittenToTheTableReadsBackWhole() {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        RequestDao.createTable(db, false);
        Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> configs = new HashMap<Class<? extends AbstractDao<?, ?>>, DaoConfig>();
        // The session is built straight from this one DaoConfig, so RequestDao is the only DAO it
        // is given.
        configs.put(RequestDao.class, new DaoConfig(db, RequestDao.class));
        DaoSession session = new DaoSession(db, IdentityScopeType.Session, configs);

        // The id is null so that insert assigns one; insert returns that row id and also sets it
        // on the entity.
        Request written = new Request(null, "client-3", new byte[] { 1, 2, 3 }, 4, true, 1234567890123L);
        long id = session.getRequestDao().insert(written);
        assertEquals(Long.valueOf(id), written.getId());
        // Clearing the session's identity scope makes load read the row from the database instead
        // of handing back the cached written object, which assertNotSame then checks.
        session.clear();

        Request read = session.getRequestDao().load(id);
        assertNotSame(written, read);
        assertEquals("client-3", read.getClientId());
        assertArrayEquals(new byte[] { 1, 2, 3 }, read.getData());
        assertEquals(4, read.getPriority());
        assertTrue(read.getWifiOnly());
        assertEquals(1234567890123L, read.getCreated());
    }
}
