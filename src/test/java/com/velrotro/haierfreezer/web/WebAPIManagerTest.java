/*
 * Runs WebAPIManager's calls against a BackendServer started fresh for each test and reached
 * through the haierfreezer.base_url property. Each call is given a Recorder, and await drives the
 * main looper until that Recorder has seen onFinish, so a test reads the callbacks only after they
 * are complete. Calls that need authorization first log in through loginAs, which stores the
 * returned token on the manager. One test checks CheckPlanParser on its own, with no request.
 */
package com.velrotro.haierfreezer.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.velrotro.haierfreezer.db.pojo.CheckRecord;
import com.velrotro.haierfreezer.db.pojo.Device;
import com.velrotro.haierfreezer.db.pojo.User;
import com.velrotro.haierfreezer.web.parser.CheckPlanParser;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class WebAPIManagerTest {

    private BackendServer server;
    /**
     * A singleton shared by every test in the run, so anything set on it, such as the access
     * token, outlives the test that set it.
     */
    private final WebAPIManager api = WebAPIManager.getInstance();

    @Before
    public void startServer() throws Exception {
        server = new BackendServer();
        server.start();
        System.setProperty("haierfreezer.base_url", server.baseUrl());
    }

    @After
    public void stopServer() {
        // Without this reset the next test would start already logged in, and
        // anUnknownTokenFailsWithCode401 could depend on test order.
        api.setAccessToken("");
        System.clearProperty("haierfreezer.base_url");
        server.stop();
    }

    @Test
    public void loginSucceedsAndAWrongPasswordFailsWithTheServersMessage() {
        Recorder<User> ok = await(login("staff01", "staff123"));
        // The list holds each callback in the order it ran; an onError would add "error" and leave
        // out "success".
        assertEquals(Arrays.asList("start", "success", "finish"), ok.calls);
        User user = ok.response.getResultObj();
        assertEquals("staff01", user.getUsername());
        assertFalse(user.getToken().isEmpty());
        assertEquals(15, user.getPermissionList().size());

        Recorder<User> wrong = await(login("staff01", "wrong1"));
        assertEquals(Arrays.asList("start", "failure", "finish"), wrong.calls);
        // A wrong password ends in onFailure rather than onError, and the response still carries
        // the server's message.
        assertEquals("用户名或密码错误", wrong.response.getMessage());
    }

    @Test
    public void devicesComePageByPageAndByKeyword() {
        loginAs("staff01", "staff123");
        // QD0004 is in the depot, so the list leaves it out
        assertEquals(Arrays.asList("QD0001", "QD0002", "QD0003", "QD0005"), assetsNums(devices(null, 0)));
        // With a page size of 4, the six listed freezers split 4 + 2, so page 1 is short rather
        // than empty.
        assertEquals(Arrays.asList("QD0006", "QD0007"), assetsNums(devices(null, 1)));
        List<Device> found = devices("东海", 0);
        // The keyword is matched by the server, not in the client; only QD0002 comes back for it.
        assertEquals(Arrays.asList("QD0002"), assetsNums(found));
        assertEquals("温度过高", found.get(0).getStatus().getTemperature_desc());
    }

    @Test
    public void anUploadedPictureIsCarriedByTheNewCheckRecord() throws Exception {
        loginAs("staff01", "staff123");
        // Written to a temporary file and later compared byte for byte with what the picture's URL
        // serves, so the server must store and return it unchanged.
        byte[] jpeg = { (byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xe0, 13, 10, 45, 45, 0, 1, (byte) 0xff, (byte) 0xd9 };
        File file = File.createTempFile("check", ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        out.write(jpeg);
        out.close();

        Recorder<Object> upload = new Recorder<Object>();
        api.uploadCheckPicture(file.getPath(), upload);
        // The upload's raw result is JSON; its "id" is the value the new check record is told to
        // carry.
        long pictureId = new JSONObject(await(upload).response.getResult()).getLong("id");

        Recorder<CheckRecord> create = new Recorder<CheckRecord>();
        api.createCheckRecord(new Date(), "QD0001", "山东省青岛市市南区香港中路10号", 120.3826, 36.0671, "正常",
                "香港中路便利店", "", "张店长", "13900000001", null, null, Arrays.asList(pictureId), create);
        assertEquals(Arrays.asList("start", "success", "finish"), await(create).calls);
        CheckRecord record = create.response.getResultObj();
        assertEquals("QD0001", record.peakDevice().getAssets_num());
        String url = record.getPictures()[0];
        // The URL is the assertion message, so a failure shows where the picture was actually
        // stored.
        assertTrue(url, url.endsWith("/pictures/" + pictureId + ".jpg"));
        assertArrayEquals(jpeg, read(url));
    }

    @Test
    public void aDayPlanAnswerWithoutItsDevicesArrayIsAnEmptyPlan() {
        // Code "0" with the result "{}": an answer that has no devices array at all. The parser
        // must turn it into an empty list, not null.
        WebResponse<List<Device>> response = new WebResponse<List<Device>>("0", "", "{}");
        new CheckPlanParser().parse(response);
        assertEquals(0, response.getResultObj().size());
    }

    @Test
    public void anUnknownTokenFailsWithCode401() {
        // The server never issued this token, so the request must fail with 401 and the server's
        // re-login message.
        api.setAccessToken("no-such-token");
        Recorder<List<Device>> r = new Recorder<List<Device>>();
        api.getDevices(30, 0, r);
        assertEquals(Arrays.asList("start", "failure", "finish"), await(r).calls);
        assertEquals("401", r.response.getCode());
        assertEquals("登录已失效，请重新登录", r.response.getMessage());
    }

    private Recorder<User> login(String username, String password) {
        Recorder<User> r = new Recorder<User>();
        api.login(username, password, r);
        return r;
    }

    private void loginAs(String username, String password) {
        api.setAccessToken(await(login(username, password)).response.getResultObj().getToken());
    }

    private List<Device> devices(String keyword, int page) {
        Recorder<List<Device>> r = new Recorder<List<Device>>();
        if (keyword == null) {
            api.getDevices(4, page, r);
        } else {
            // The filtered overload with every filter other than the keyword left null, at the
            // same page size of 4.
            api.getDevices(keyword, null, null, null, null, null, 4, page, r);
        }
        // Checked here, so a failed page stops the test at the call rather than at a later list
        // comparison.
        assertEquals(Arrays.asList("start", "success", "finish"), await(r).calls);
        return r.response.getResultObj();
    }

    private static List<String> assetsNums(List<Device> devices) {
        List<String> nums = new ArrayList<String>();
        for (Device d : devices) nums.add(d.getAssets_num());
        return nums;
    }

    private static byte[] read(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int b; (b = in.read()) != -1;) out.write(b);
        in.close();
        return out.toByteArray();
    }

    /** Runs the main looper until the handler's onFinish has run (the HTTP runs on another thread). */
    private static <T> Recorder<T> await(Recorder<T> r) {
        long end = System.currentTimeMillis() + 10000;
        // The deadline is 10 s. The loop stops as soon as "finish" is recorded, even if no success
        // or failure came first.
        while (!r.calls.contains("finish") && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The short sleep gives the request thread time to post its callbacks before the
                // looper is idled again.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // The message carries the calls so far and any error, so a timeout shows how far the
        // request got.
        assertTrue("no onFinish: " + r.calls + " " + r.error, r.calls.contains("finish"));
        return r;
    }

    /** Records the order of the callbacks and what they were given. */
    private static class Recorder<T> extends WebResponseHandler<T> {
        final List<String> calls = new ArrayList<String>();
        WebResponse<T> response;
        Throwable error;

        Recorder() {
            super("test");
        }

        @Override public void onStart() { calls.add("start"); }
        @Override public void onSuccess(WebResponse<T> r) { calls.add("success"); response = r; }
        @Override public void onFailure(WebResponse<T> r) { calls.add("failure"); response = r; }
        @Override public void onError(Throwable e) { calls.add("error"); error = e; }
        @Override public void onFinish() { calls.add("finish"); }
    }
}
