/*
 * Round-trips DbHelper's storage. JSON in the server's shape is written through one helper and
 * read back through a new one on the same application database. The user test checks that
 * enterprise and permissions survive. The device test stores two devices for user 2 and one for
 * user 3, then reads them back with their status, location, alarm rule, address and malfunctions.
 * The record test checks that a check record keeps its device, its user and both picture URIs in
 * order.
 */
package com.velrotro.haierfreezer.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.velrotro.haierfreezer.db.pojo.CheckPicture;
import com.velrotro.haierfreezer.db.pojo.CheckRecord;
import com.velrotro.haierfreezer.db.pojo.Device;
import com.velrotro.haierfreezer.db.pojo.Permission;
import com.velrotro.haierfreezer.db.pojo.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Stores what the server answers (parsed as the app parses it) through DbHelper, then reads it back
 * through a second DbHelper on the same database, as after a restart.
 */
@RunWith(RobolectricTestRunner.class)
public class DbHelperTest {
    /**
     * Dates in the JSON use this pattern. The malfunction's created_at is compared with a Date
     * parsed by this same Gson, so the check does not depend on the time zone.
     */
    private final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

    /**
     * Gson's fromJson reads leniently, so the single-quoted keys and strings are accepted; the
     * user has three permissions, with codes 1, 7 and 15.
     */
    private static final String USER = "{'id':2,'username':'staff01','mobile':'13800000002','real_name':'王强',"
            + "'token':'t2','is_super':false,'register_user':false,"
            + "'enterprise':{'id':1,'name':'青岛冷链','logo':'http://h/logo/qd.png'},"
            + "'permissions':[{'id':1,'code':1,'description':'设备列表'},{'id':7,'code':7,'description':'巡检签到'},"
            + "{'id':15,'code':15,'description':'设备下载'}]}";

    /**
     * Related rows get ids offset from the device id, so every id stays distinct. Example: device
     * 2 gets status 102, location 202, rule 302, address 402, malfunction 502, rfid RF2 and sn
     * SN2.
     */
    private static String device(long id, String assetsNum) {
        return "{'id':" + id + ",'assets_num':'" + assetsNum + "','shop':'便利店" + id + "','rfid':'RF" + id + "',"
                + "'sn':'SN" + id + "','registered_time':'2025-01-02 08:00:00',"
                + "'status':{'id':" + (100 + id) + ",'power':1,'online':2,'temperature':1,'location':1,'use':1,'device_id':" + id + "},"
                + "'location':{'id':" + (200 + id) + ",'device_id':" + id + ",'latitude':36.067,'longitude':120.383},"
                + "'alerm_rule':{'id':" + (300 + id) + ",'distance':500,'max_temperature':-10,'min_temperature':-25,'device_id':" + id + "},"
                + "'address':{'id':" + (400 + id) + ",'device_id':" + id + ",'address':'香港中路10号','manual_address':'店门口'},"
                + "'malfunctions':[{'id':" + (500 + id) + ",'device_id':" + id + ",'device_status':'online','handle':'已联系店主',"
                + "'remark':null,'created_at':'2026-01-05 09:30:00'}]}";
    }

    /**
     * Each call makes a new helper over the Robolectric application context.
     */
    private static DbHelper newHelper() {
        return new DbHelper(RuntimeEnvironment.getApplication());
    }

    private User parseUser() {
        return gson.fromJson(USER, User.class);
    }

    private Device parseDevice(long id, String assetsNum) {
        // Runs the device's own parse step on the Gson result before it is stored.
        Device device = gson.fromJson(device(id, assetsNum), Device.class);
        device.parse();
        return device;
    }

    @Test
    public void currentUserKeepsEnterpriseAndPermissions() {
        User parsed = parseUser();
        assertTrue(parsed.getPermissionList().contains(Permission.CHECK_SIGN));
        newHelper().setCurrentUser(parsed);

        // Read back by id 2 through a fresh helper.
        User user = newHelper().getUser(2L);
        assertEquals("staff01", user.getUsername());
        assertEquals("t2", user.getToken());
        assertFalse(user.isSuper());
        assertFalse(user.isRegister_user());
        assertEquals("青岛冷链", user.getEnterprise().getName());
        assertEquals("http://h/logo/qd.png", user.getEnterprise().getLogo());
        List<Permission> permissions = user.getPermissionList();
        assertEquals(3, permissions.size());
        assertTrue(permissions.contains(Permission.DEVICE_DOWNLOAD));
        // DEPOT_IN was not in the JSON, so it must stay absent.
        assertFalse(permissions.contains(Permission.DEPOT_IN));
    }

    @Test
    public void userDevicesComeBackWithTheirRelations() {
        DbHelper dbh = newHelper();
        // Devices 1 and 2 are stored for user 2 and device 8 for user 3; getDevices2(2) must
        // return only user 2's pair.
        dbh.putDevices(new ArrayList<Device>(Arrays.asList(parseDevice(1, "QD0001"), parseDevice(2, "QD0002"))), 2L, null);
        dbh.putDevice(parseDevice(8, "BJ0001"), 3L);

        DbHelper fresh = newHelper();
        List<Device> devices = fresh.getDevices2(2L);
        assertEquals(2, devices.size());
        for (Device device : devices) {
            long id = device.getId();
            // Ids 1 and 2 give QD0001 and QD0002.
            assertEquals("QD000" + id, device.getAssets_num());
            assertEquals(2, device.getStatus().getOnline().intValue());
            assertEquals(36.067, device.getLocation().getLatitude(), 1e-9);
            // The alarm rule's upper limit comes back as -10 from every stored device.
            assertEquals(-10, device.getAlerm_rule().getMax_temperature().intValue());
            assertEquals("店门口", device.getAddress().getManual_address());
            assertEquals(1, device.getMalfunctions().size());
            assertEquals("已联系店主", device.getMalfunctions().get(0).getHandle());
            assertEquals(gson.fromJson("'2026-01-05 09:30:00'", java.util.Date.class),
                    device.getMalfunctions().get(0).getCreated_at());
        }
        // User 3 sees only device 8.
        assertEquals(Arrays.asList(8L), fresh.getDeviceIds(3L));
        assertEquals("BJ0001", fresh.getDevices(3L).get(0).getAssets_num());
        // The stored rfid is RF8, so the lookup with rf8 matches regardless of case.
        assertEquals(8L, fresh.searchDevice("rf8").getId().longValue());
        // A user with no stored devices gets null, not an empty list.
        assertNull(fresh.getDevices2(4L));
    }

    @Test
    public void checkRecordKeepsAllItsPictures() {
        // The record embeds a full device, device 1, and the USER JSON.
        String json = "{'id':40,'check_time':'2026-02-01 10:00:00','auto_address':'青岛市市南区香港中路10号',"
                + "'longitude':120.3826,'latitude':36.0671,'shop':'便利店1','username':'张三','mobile':'13900000000',"
                + "'pictures':['http://h/pictures/a.jpg','http://h/pictures/b.jpg'],"
                + "'device':" + device(1, "QD0001") + ",'user':" + USER + "}";
        CheckRecord parsed = gson.fromJson(json, CheckRecord.class);
        // parse runs before peakDevice is read, which then returns the embedded device.
        parsed.parse();
        assertEquals("QD0001", parsed.peakDevice().getAssets_num());
        newHelper().putCheckRecord(parsed);

        // Record 40 is read back through a fresh helper.
        CheckRecord record = newHelper().getCheckRecordById(40L);
        assertEquals("青岛市市南区香港中路10号", record.getAuto_address());
        assertEquals("QD0001", record.getDevice().getAssets_num());
        assertEquals("店门口", record.getDevice().getAddress().getManual_address());
        assertEquals("staff01", record.getUser().getUsername());
        List<String> uris = new ArrayList<String>();
        // Picture URIs must come back in the JSON array's order.
        for (CheckPicture picture : record.getCheckPictureList()) {
            uris.add(picture.getPicture_uri());
        }
        assertEquals(Arrays.asList("http://h/pictures/a.jpg", "http://h/pictures/b.jpg"), uris);
    }
}
