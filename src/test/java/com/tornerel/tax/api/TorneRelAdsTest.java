package com.tornerel.tax.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.tornerel.tax.core.AdManager;
import com.tornerel.tax.intent.CrashHandler;
import com.tornerel.tax.report.AdEventType;
import com.tornerel.tax.task.store.DbHelper;
import com.tornerel.tax.tracking.EventTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TorneRelAdsTest {

    /** The store's table SQL is a hidden (empty) string: the test creates the database the SDK would. */
    public static void prepareStore(Application app) {
        app.getDatabasePath(DbHelper.defaultName()).getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath(DbHelper.defaultName()), null);
        db.setVersion(1);
        db.close();
    }

    public static void waitForCount(EventTracker tracker, int count) throws InterruptedException {
        for (int i = 0; i < 100 && tracker.taskExecutor.counter.get() < count; i++) {
            Thread.sleep(20);
        }
        assertEquals(count, tracker.taskExecutor.counter.get());
    }

    @Test
    public void initStartsThePipelineAndEventsReachTheStore() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        prepareStore(app);
        // a new start of the app: the tracker (a static's) and the JVM's crash handler start unset
        AdManager.getInstance().eventTracker.initialized = false;
        Thread.setDefaultUncaughtExceptionHandler(null);
        TorneRelAds.init(app);

        assertSame(app, TorneRelAds.getContext());
        EventTracker tracker = AdManager.getInstance().eventTracker;
        assertTrue(tracker.initialized);
        assertTrue(tracker.reportUploader.started);
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        waitForCount(tracker, 1);  // the start event went through TaskRunner to RecordDao

        new AdEventType("request-1", "banner").reportSimple();
        waitForCount(tracker, 2);
        // The table's name is a hidden (empty) string, so RecordDao's inserts store no row.
        assertEquals(-1, tracker.taskExecutor.recordDao.insert("{}"));
    }

    @Test
    public void theHiddenTableSqlStopsTheStoreFromBeingCreated() {
        Application app = RuntimeEnvironment.getApplication();
        assertThrows(SQLiteException.class, () -> new DbHelper(app, DbHelper.defaultName()).getWritableDatabase());
    }
}
