/*
 * Runs engine jobs without any screen. send registers event listeners, builds a request and hands
 * it to the engine. await runs the main looper until one of those events has been recorded. Each
 * test starts a fresh shop server, then checks the event payloads against files on disk or against
 * the server's own state. The app and the server therefore have to agree on the seeded data.
 */
package com.valsario.coin.Engine;

import android.os.Bundle;

import com.valsario.coin.App.ValsarioApplication;
import com.valsario.coin.App.request.RequestBuilder;
import com.valsario.coin.Data.Conf.InviteInfo;
import com.valsario.coin.Engine.manager.EngineManager;
import com.valsario.coin.Event.EventManager;
import com.valsario.coin.Event.EventParams;
import com.valsario.coin.TestHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import shopserver.ShopServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** The engine jobs no screen of this part sends: download, upload, award by channel, config. */
@RunWith(RobolectricTestRunner.class)
public class EngineJobsTest {
    /**
     * Holds the latest params for each event id; a later event with the same id overwrites the
     * earlier one.
     */
    private final Map<Integer, EventParams> events = new HashMap<>();
    /**
     * The non-ASCII text checks that files travel byte for byte rather than through a character
     * set.
     */
    private final byte[] content = "瓦萨商城 file content".getBytes(StandardCharsets.UTF_8);
    private ShopServer server;
    private File dir;

    @Before
    public void setUp() throws Exception {
        server = TestHelper.startServer();
        // The app's cache directory is the root for the files these tests write and download.
        dir = RuntimeEnvironment.getApplication().getCacheDir();
    }

    private void send(int busiType, JSONObject data, int... eventIds) throws Exception {
        EventManager eventManager = (EventManager) ValsarioApplication.getManager("EVENT_MGR");
        // Listeners are registered on the app-wide EventManager. A send without ids relies on the
        // listeners from an earlier send in the same test.
        for (int id : eventIds) {
            eventManager.register(id, (eventId, params) -> events.put(eventId, params));
        }
        EngineManager engine = (EngineManager) ValsarioApplication.getManager("ENGINE_MGR");
        // The data fields go into request[1], but only request[0] is sent. So request[1] has to be
        // the object inside request[0] that carries the job's data.
        JSONObject[] request = RequestBuilder.build(engine.nextRequestId(), busiType);
        for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
            String key = keys.next();
            request[1].put(key, data.get(key));
        }
        engine.sendRequest(request[0].toString());
    }

    private EventParams await(int eventId) throws Exception {
        // Returns as soon as the id is in the map. An event recorded earlier with this id would
        // therefore end the wait at once.
        TestHelper.waitUntil(() -> events.containsKey(eventId));
        return events.get(eventId);
    }

    @Test
    public void downloadsAServerFileWithProgressAndRefusesAMissingOne() throws Exception {
        String url = server.putFile("notes.txt", content);
        File target = new File(dir, "download/notes.txt");
        // Job 120 with events 60, 61 and 62. By the asserts below, event 60 carries the saved
        // file's absolute path and event 62 a progress Bundle.
        send(120, new JSONObject().put("url", url).put("path", target.getPath()), 60, 61, 62);
        assertEquals(target.getAbsolutePath(), await(60).obj);
        assertArrayEquals(content, Files.readAllBytes(target.toPath()));
        Bundle progress = (Bundle) await(62).obj;
        // The last recorded progress must be the finished value 1.0, for the same path that was
        // asked for.
        assertEquals(1f, progress.getFloat("file_progress"), 0);
        assertEquals(target.getPath(), progress.getString("file_path"));

        // This request reuses the listeners from the first one. A URL the server does not serve
        // ends in event 61 with 515 in arg1.
        send(120, new JSONObject().put("url", url + "_gone").put("path", target.getPath()));
        assertEquals(515, await(61).arg1);
    }

    @Test
    public void uploadsAnImageTheServerThenServes() throws Exception {
        // Uploading needs a logged-in user.
        TestHelper.login(server);
        File image = new File(dir, "photo.jpg");
        Files.write(image.toPath(), content);
        // Job 130 runs with compression off, so the server keeps the bytes as written and the
        // download below can compare them exactly.
        send(130, new JSONObject().put("upload_file_path", image.getPath()).put("upload_file_type", "jpg")
                .put("is_compress", false), 70, 71, 72);
        String url = (String) await(71).obj;
        // Event 70's Bundle holds the size under total, here the byte count of content.
        assertEquals(content.length, ((Bundle) await(70).obj).getLong("total"));
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads the returned URL byte by byte to prove the server serves exactly what was
            // uploaded.
            for (int b; (b = in.read()) >= 0; ) {
                out.write(b);
            }
            assertArrayEquals(content, out.toByteArray());
        }

        // A path with no file behind it ends in event 72 with 4 in arg1.
        send(130, new JSONObject().put("upload_file_path", new File(dir, "none.jpg").getPath())
                .put("upload_file_type", "jpg").put("is_compress", false));
        assertEquals(4, await(72).arg1);
    }

    @Test
    public void awardOfOneChannelIsTheSumOfTheUsersAwards() throws Exception {
        TestHelper.login(server);
        // The expected award is the sum of deal_award over the seeded user's entries in the
        // server's awards, with a missing deal_award counting as 0.
        double deal = 0;
        JSONArray awards = server.state.getJSONArray("awards");
        for (int i = 0; i < awards.length(); i++) {
            if (TestHelper.USER_ID.equals(awards.getJSONObject(i).optString("user_id"))) {
                deal += awards.getJSONObject(i).optDouble("deal_award", 0);
            }
        }
        // Job 530 with type 1 must report exactly that sum, as a Double, in event 3190.
        send(530, new JSONObject().put("type", 1), 3190, 3191);
        assertEquals(deal, (Double) await(3190).obj, 1e-9);
    }

    @Test
    public void configGivesTheInviteTextAndImage() throws Exception {
        // Job 660 needs no fields. Event 3330 carries an InviteInfo whose text and image must
        // equal the server's conf entries.
        send(660, new JSONObject(), 3330, 3331);
        InviteInfo invite = (InviteInfo) await(3330).obj;
        assertEquals(server.state.getJSONObject("conf").getString("invite_txt"), invite.inviteText);
        assertEquals(server.state.getJSONObject("conf").getString("invite_img"), invite.inviteImage);
    }
}
