/*
 * Drives the device register service under Robolectric and checks both its outcome and the table
 * it keeps. Each test first builds a Host, whose run and runUntil advance the scene. The first two
 * tests start the service through RegisterHelper and then wait on a condition: the helper's
 * registered flag in one, and in the other the service's private errorCount, read by reflection.
 * The third test works on RegisterDao directly. It shows that update writes only the row stored
 * under the info's key, and that clear empties the table.
 */
package com.dalsalor.offerwall.foundation;

import android.app.Application;
import android.content.Intent;

import com.cj.lib.app.register.dao.RegisterDao;
import com.cj.lib.app.register.model.RegisterInfo;
import com.cj.lib.app.util.DeviceIdHelper;
import com.cj.lib.register.RegisterService;
import com.cj.lib.register.helper.RegisterHelper;
import com.dalsalor.offerwall.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The device register service the splash starts, and the table it keeps its state in. */
@RunWith(RobolectricTestRunner.class)
public class RegisterServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void registersTheDeviceWithTheServer() throws Exception {
        Host host = new Host();
        RegisterHelper.startRegisterService(app, "app.server.example", "test", "key");
        // 1 s to the first tick (device id), 10 s to the next check (the collected info goes up).
        host.run(11000).runUntil(5000, () -> RegisterHelper.isRegistered(app));
        // A status of 2 is what the helper reports after a successful registration; the failing
        // test below expects 1 instead.
        assertEquals(2, RegisterHelper.getRegisterStatus(app));
        // Registration also leaves a saved device id, so an empty string here means the first tick
        // never ran.
        assertFalse(DeviceIdHelper.getSavedDeviceId(app).isEmpty());
    }

    @Test
    public void failingServerLeavesItUnregisteredAndCountsErrors() throws Exception {
        Host host = new Host();
        // The property is set before the service starts and points it at a path under the host's
        // server. The test relies on every commit to that path failing.
        System.setProperty("offerwall.server", Host.server.baseUrl() + "/down");
        RegisterHelper.startRegisterService(app, "app.server.example", "test", "key");
        // startRegisterService only records the start intent in the shadow application. Building
        // the service from that same intent gives the test the instance whose counter it reads.
        Intent intent = shadowOf(app).getNextStartedService();
        RegisterService service = Robolectric.buildService(RegisterService.class, intent).create().startCommand(0, 1).get();
        // errorCount is private, so reflection opens it. Reading it through errors.getInt inside
        // the lambda gets the live value on each poll.
        Field errors = RegisterService.class.getDeclaredField("errorCount");
        errors.setAccessible(true);
        // Checks at 11 s and 21 s: two failed commits, none in between.
        host.run(21000).runUntil(5000, () -> errors.getInt(service) == 2);
        // Two failed commits leave the status at 1, so failures never move the device to the
        // registered status 2 checked above.
        assertEquals(1, RegisterHelper.getRegisterStatus(app));
        assertEquals(2, errors.getInt(service));
    }

    @Test
    public void registerDaoKeepsOneRowByItsKey() throws Exception {
        new Host();
        RegisterDao dao = new RegisterDao(app);
        // An empty table makes query return null, not an empty RegisterInfo.
        assertNull(dao.query());
        RegisterInfo info = new RegisterInfo();
        info.setGuid("g");
        info.setNextCheckTime(11L);
        info.setRegisterState(1);
        info.setApkUpLoadOk(1);
        info.setAppHeartTime(22L);
        info.setImei("i");
        info.setLastUpdateTime(33L);
        RegisterInfo read = dao.insert(info).query();
        // The expected string shows that a RegisterInfo with no key set is stored under
        // "register". The fields appear in the order row joins them.
        assertEquals("register|g|11|1|1|22|i|33", row(read));
        info.setRegisterState(2);
        info.setNextCheckTime(44L);
        // Only the state (1 to 2) and the next check time (11 to 44) change; every other column
        // keeps its inserted value.
        assertEquals("register|g|44|2|1|22|i|33", row(dao.update(info).query()));
        // A row stored under another key is never updated.
        info.setKeyName("other");
        // clear followed by insert leaves exactly one row, now under the key "other".
        dao.clear().insert(info);
        info.setRegisterState(0);
        // The state 0 set just above is not read back: the row still shows 2.
        assertEquals("other|g|44|2|1|22|i|33", row(dao.update(info).query()));
        // clear returns the dao, so chaining query shows the table is empty again.
        assertNull(dao.clear().query());
        dao.close();
    }

    /**
     * Joins the key, guid, next check time, state, upload flag, heart time, imei and last update
     * time with '|', so one assertion compares a whole row. A null field prints as "null".
     */
    private static String row(RegisterInfo i) {
        return i.getKeyName() + "|" + i.getGuid() + "|" + i.getNextCheckTime() + "|" + i.getRegisterState() + "|"
                + i.getApkUpLoadOk() + "|" + i.getAppHeartTime() + "|" + i.getImei() + "|" + i.getLastUpdateTime();
    }
}
