/*
 * Drives the NativeCast plugin end to end. AppHost posts the plugin calls, and the picker activity
 * that the plugin starts for a result is run and answered through startedForResult and returnFrom.
 * The TV side is reached through SimulatedTv.LIVING_ROOM and its player, which the assertions read
 * directly. Answers are read as success, as data, or as an error with a message or code. Private
 * helpers build the option objects and unwrap errors, and connect and connectAndListen repeat the
 * full picker flow that most tests start from.
 */
package com.telmetix.anihub;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.mediarouter.app.MediaRouteButton;

import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.MediaTrack;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SimulatedTv;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Each NativeCast job from its start: plugin calls posted to the bridge of a started MainActivity,
 * the user's choices made on the picker screen, the TV being the stand-in of stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeCastTest {
    private static final String EPISODE = "https://media.example.org/episode-1.m3u8";
    private static final String TRAILER = "https://media.example.org/trailer.m3u8";
    /**
     * The living-room TV's media client, read by the assertions to see what the plugin made it do.
     */
    private static final RemoteMediaClient TV = SimulatedTv.LIVING_ROOM.player;

    static {
        // Runs once for the class, before any host exists. The URLs that
        // loadReportsWhatTheTvCannotPlay expects to fail are not among those registered.
        SimulatedTv.LIVING_ROOM.serve(EPISODE, 5000, new MediaTrack(1, MediaTrack.TYPE_AUDIO, "Japanese", "ja"),
            new MediaTrack(2, MediaTrack.TYPE_AUDIO, "English", "en"));
        SimulatedTv.LIVING_ROOM.serve(TRAILER, 60000);
    }

    private final AppHost app = new AppHost();

    /**
     * Closes the activity unless the test already did, then settles so the close-down work runs
     * before the next test builds its host.
     */
    @After
    public void closeApp() {
        if (!app.main.get().isDestroyed()) app.main.pause().stop().destroy();
        app.settle();
    }

    @Test
    public void connectsThroughThePickerWhenTheUserChoosesTheTv() throws Exception {
        // send, not call: connect stays unanswered until the picker returns, which the assertNull
        // below checks.
        String connect = app.send("NativeCast", "connect", json("operationId", "op1"));
        ActivityController<CastPlaybackActivity> picker = app.startedForResult(CastPlaybackActivity.class);
        assertEquals("Choose a TV", picker.get().getTitle().toString());
        // The picker's content view is expected to hold, in order, the Wi-Fi hint, the route
        // button and the return button.
        ViewGroup content = (ViewGroup) ((ViewGroup) picker.get().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Your phone and the TV must be on the same Wi-Fi network.", ((TextView) content.getChildAt(0)).getText().toString());
        assertEquals(View.VISIBLE, ((MediaRouteButton) content.getChildAt(1)).getVisibility());
        assertEquals("Return here", ((Button) content.getChildAt(2)).getText().toString());
        // The route dialog is expected to be showing already, without a click on the route button.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertArrayEquals(new CharSequence[] { "Living room TV" }, shadowOf(dialog).getItems());
        assertNull(app.answer(connect));

        // Choosing the route is expected to start the session and finish the picker with
        // RESULT_OK; the connect answer arrives only after returnFrom hands that result back.
        shadowOf(dialog).clickOnItem(0);
        app.settle();
        assertEquals("Connecting…", picker.get().getTitle().toString());
        assertTrue(picker.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker.get()).getResultCode());
        app.returnFrom(picker);
        assertTrue(app.answer(connect).getBoolean("success"));
        assertTrue(sessions().getCurrentCastSession().isConnected());
    }

    @Test
    public void aResumedSessionIsTakenUpLikeAStartedOne() throws Exception {
        // The listener is added first so that the state events for this session are kept.
        String listener = app.send("NativeCast", "addListener", json("eventName", "state"));
        String connect = app.send("NativeCast", "connect", json("operationId", "op1"));
        ActivityController<CastPlaybackActivity> picker = app.startedForResult(CastPlaybackActivity.class);
        // A resumed session takes the place of the user's choice, so the picker is returned
        // without any click.
        sessions().resumeSession();
        app.settle();
        app.returnFrom(picker);
        assertTrue(app.answer(connect).getBoolean("success"));
        assertTrue(load("op1", "ep1", EPISODE, 1, null, null).getBoolean("success"));
        assertTrue(last(listener).getBoolean("ready"));
    }

    @Test
    public void connectIsCancelledWhenTheUserReturnsAndRefusedWhenInvalidOrBusy() throws Exception {
        // An empty operationId is refused at once, so call gets its answer within one settle.
        assertEquals("Invalid Cast operation", error(app.call("NativeCast", "connect", json("operationId", ""))).getString("message"));
        String connect = app.send("NativeCast", "connect", json("operationId", "op1"));
        // Settles so the first connect is under way before op2 asks and finds it busy.
        app.settle();
        assertEquals("busy", code(app.call("NativeCast", "connect", json("operationId", "op2"))));
        // On the picker, child 2 of the content is the return button; clicking it is the user
        // leaving without a choice.
        ActivityController<CastPlaybackActivity> picker = app.startedForResult(CastPlaybackActivity.class);
        ((ViewGroup) ((ViewGroup) picker.get().findViewById(android.R.id.content)).getChildAt(0)).getChildAt(2).performClick();
        app.returnFrom(picker);
        assertEquals("cancelled", code(app.answer(connect)));
        assertNull(sessions().getCurrentCastSession());

        // The cancelled operation is closed, so a new one may connect, and while it is connected
        // another is busy.
        connect("op2");
        assertEquals("busy", code(app.call("NativeCast", "connect", json("operationId", "op3"))));
        // op1 was closed by the cancel, so a command that names it is answered cancelled.
        assertEquals("cancelled", code(app.call("NativeCast", "suspend", json("operationId", "op1"))));
    }

    @Test
    public void pickerForAnUnknownOperationFinishesAtOnce() {
        // Built directly rather than through the app, with an operation the plugin never started.
        ActivityController<CastPlaybackActivity> picker = Robolectric.buildActivity(CastPlaybackActivity.class,
            new Intent().putExtra("operationId", "nobody")).setup();
        assertTrue(picker.get().isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker.get()).getResultCode());
    }

    @Test
    public void loadsTheMediaPausedAtThePositionWithTheChosenAudioTrack() throws Exception {
        connect("op1");
        // 1.2345 s becomes 1235 ms on the TV, so the position is expected to be rounded to the
        // nearest millisecond rather than cut off at 1234.
        assertTrue(load("op1", "ep1", EPISODE, 1.2345, "English", "en").getBoolean("success"));
        assertEquals(EPISODE, TV.getMediaInfo().getContentId());
        assertEquals("Episode 1", TV.getMediaInfo().getMetadata().getString("title"));
        assertEquals(MediaStatus.PLAYER_STATE_PAUSED, TV.getPlayerState());
        assertEquals(1235, TV.getApproximateStreamPosition());
        // Track 2 is the English track registered for EPISODE, chosen by its name and language.
        assertArrayEquals(new long[] { 2 }, TV.getMediaStatus().getActiveTrackIds());
    }

    @Test
    public void loadReportsWhatTheTvCannotPlay() throws Exception {
        String connect = app.send("NativeCast", "connect", json("operationId", "op1"));
        ActivityController<CastPlaybackActivity> picker = app.startedForResult(CastPlaybackActivity.class);
        // A load while connect is still waiting in the picker has no session to use and is
        // expected to fail as connection.
        assertEquals("connection", code(load("op1", "ep1", EPISODE, 0, "English", "en")));
        app.returnFrom(picker);
        assertEquals("cancelled", code(app.answer(connect)));

        connect("op2");
        // An http URL, a negative position and a URL the TV does not serve are all expected to
        // fail as media; an unknown track name fails as audio instead.
        assertEquals("media", code(load("op2", "ep1", "http://media.example.org/episode-1.m3u8", 0, "English", "en")));
        assertEquals("media", code(load("op2", "ep1", EPISODE, -1, "English", "en")));
        assertEquals("media", code(load("op2", "ep1", "https://media.example.org/missing.m3u8", 0, "English", "en")));
        assertEquals("audio", code(load("op2", "ep1", EPISODE, 0, "French", "fr")));
        // op1 belongs to the cancelled connect, so its load is answered cancelled before anything
        // else is checked.
        assertEquals("cancelled", code(load("op1", "ep1", EPISODE, 0, "English", "en")));
    }

    @Test
    public void aNewerLoadCancelsTheOlderAndAudioChosenDuringALoadIsApplied() throws Exception {
        connect("op1");
        // Three sends before one settle, so the two loads and the audio change overlap.
        String first = app.send("NativeCast", "load", loadOptions("op1", "trailer", TRAILER, 0, null, null));
        String second = app.send("NativeCast", "load", loadOptions("op1", "ep1", EPISODE, 0, "English", "en"));
        String audio = app.send("NativeCast", "audio", json("operationId", "op1", "resourceId", "ep1",
            "audioTrack", json("name", "Japanese", "language", "ja")));
        app.settle();
        assertEquals("cancelled", code(app.answer(first)));
        assertTrue(app.answer(second).getBoolean("success"));
        assertTrue(app.answer(audio).getBoolean("success"));
        assertEquals(EPISODE, TV.getMediaInfo().getContentId());
        // Track 1 is Japanese: the audio choice made during the second load is expected to win
        // over that load's English.
        assertArrayEquals(new long[] { 1 }, TV.getMediaStatus().getActiveTrackIds());
    }

    @Test
    public void appliesRatePlayPauseAndSeeksWithinTheDuration() throws Exception {
        String listener = connectAndListen();
        load("op1", "ep1", EPISODE, 0, "English", "en");
        // Arguments are operation, resource, position, rate, playing and seek; here the TV plays
        // at 1.5 times speed without seeking.
        assertTrue(apply("op1", "ep1", 1, 1.5, true, false).getBoolean("success"));
        assertTrue(TV.isPlaying());
        assertEquals(1.5, TV.getMediaStatus().getPlaybackRate(), 0);
        // commandRevision is expected to grow with each apply; the pause below checks that it
        // rose.
        long playRevision = last(listener).getLong("commandRevision");

        assertTrue(apply("op1", "ep1", 2, 1.5, false, true).getBoolean("success"));
        assertEquals(MediaStatus.PLAYER_STATE_PAUSED, TV.getPlayerState());
        // Position 2 with seek true moves the TV to 2000 ms.
        assertEquals(2000, TV.getApproximateStreamPosition());
        assertTrue(last(listener).getLong("commandRevision") > playRevision);

        // 6 s is past the 5 s duration that the state events report for EPISODE, and a rate of 0
        // is refused as media while 3 is refused as speed.
        assertEquals("media", code(apply("op1", "ep1", 6, 1, false, true)));
        assertEquals("media", code(apply("op1", "ep1", 1, 0, false, true)));
        assertEquals("speed", code(apply("op1", "ep1", 1, 3, false, true)));
        assertEquals("cancelled", code(apply("op1", "other", 1, 1, false, true)));
        // None of the refused commands moved the TV from 2000 ms.
        assertEquals(2000, TV.getApproximateStreamPosition());
    }

    @Test
    public void setsVolumeAndMuteOnTheSession() throws Exception {
        String listener = connectAndListen();
        // Volume and mute are set before any load, so they apply to the session rather than to a
        // medium.
        assertTrue(app.call("NativeCast", "volume", json("operationId", "op1", "volume", 0.4, "muted", true)).getBoolean("success"));
        assertEquals(0.4, sessions().getCurrentCastSession().getVolume(), 0);
        assertTrue(sessions().getCurrentCastSession().isMute());
        load("op1", "ep1", EPISODE, 0, null, null);
        // The state event after the load still carries the volume and mute set earlier.
        assertEquals(0.4, last(listener).getDouble("volume"), 0);
        assertTrue(last(listener).getBoolean("muted"));
        // A volume above 1 is refused with a message rather than a code.
        assertEquals("Invalid Cast volume", error(app.call("NativeCast", "volume", json("operationId", "op1", "volume", 1.5, "muted", false))).getString("message"));
    }

    @Test
    public void switchesTheAudioTrack() throws Exception {
        connect("op1");
        load("op1", "ep1", EPISODE, 0, "English", "en");
        assertTrue(audio("op1", "ep1", "Japanese", "ja").getBoolean("success"));
        assertArrayEquals(new long[] { 1 }, TV.getMediaStatus().getActiveTrackIds());
        // A track the medium lacks fails as audio, while a resource other than the loaded one is
        // answered cancelled.
        assertEquals("audio", code(audio("op1", "ep1", "German", "de")));
        assertEquals("cancelled", code(audio("op1", "other", "English", "en")));
    }

    @Test
    public void suspendPausesTheTvAndCancelsLaterCommandsForTheResource() throws Exception {
        String listener = connectAndListen();
        load("op1", "ep1", EPISODE, 0, "English", "en");
        apply("op1", "ep1", 0, 1, true, false);
        // After suspend, the state event has no resourceId, and later commands for ep1 are
        // answered cancelled.
        assertTrue(app.call("NativeCast", "suspend", json("operationId", "op1")).getBoolean("success"));
        assertFalse(TV.isPlaying());
        assertTrue(last(listener).isNull("resourceId"));
        assertEquals("cancelled", code(apply("op1", "ep1", 0, 1, true, false)));
        assertEquals("cancelled", code(audio("op1", "ep1", "Japanese", "ja")));
    }

    @Test
    public void disconnectStopsTheMediaEndsTheSessionAndAnswersEveryCallerAlike() throws Exception {
        connect("op1");
        load("op1", "ep1", EPISODE, 1, "English", "en");
        // Two disconnects are sent before one settle, and both are expected to receive the same
        // snapshot.
        String first = app.send("NativeCast", "disconnect", json("operationId", "op1"));
        String second = app.send("NativeCast", "disconnect", json("operationId", "op1"));
        app.settle();
        JSONObject snapshot = app.answer(first).getJSONObject("data");
        assertEquals("ep1", snapshot.getString("resourceId"));
        assertTrue(snapshot.getBoolean("connected"));
        // The snapshot's position is in seconds: a load at 1 gives 1.0.
        assertEquals(1.0, snapshot.getDouble("position"), 0);
        assertEquals(snapshot.toString(), app.answer(second).getJSONObject("data").toString());
        assertNull(TV.getMediaInfo());
        assertNull(sessions().getCurrentCastSession());
        // A third disconnect for the closed op1 still succeeds, but without data.
        JSONObject unknown = app.call("NativeCast", "disconnect", json("operationId", "op1"));
        assertTrue(unknown.getBoolean("success"));
        assertFalse(unknown.has("data"));
    }

    @Test
    public void sendsStateEventsAsThePlayerAndSessionChange() throws Exception {
        String listener = connectAndListen();
        assertTrue(last(listener).getBoolean("connected"));
        load("op1", "ep1", EPISODE, 1, null, null);
        JSONObject loaded = last(listener);
        assertTrue(loaded.getBoolean("ready"));
        assertTrue(loaded.getBoolean("paused"));
        assertEquals(5.0, loaded.getDouble("duration"), 0);

        apply("op1", "ep1", 1, 1, true, false);
        // Counts the events before the clock moves, so the new ones can be told apart.
        int before = app.events(listener).size();
        // Playing from 1 s at rate 1, 2500 ms of 10 ms steps is expected to bring the position to
        // 3.0 s and send at least two events on the way.
        app.advance(2500);
        List<JSONObject> events = app.events(listener);
        assertTrue(events.size() >= before + 2);
        assertEquals(3.0, events.get(events.size() - 1).getDouble("position"), 0.01);
        assertTrue(last(listener).getBoolean("played"));

        // Another 2500 ms would reach 5.5 s, past the 5 s duration, so playback ends and the
        // position is expected to stop at 5.0.
        app.advance(2500);
        assertTrue(last(listener).getBoolean("ended"));
        assertEquals(5.0, last(listener).getDouble("position"), 0);

        // The session ends from elsewhere, such as the TV's own remote.
        sessions().endCurrentSession(false);
        app.settle();
        assertFalse(last(listener).getBoolean("connected"));
    }

    @Test
    public void closingTheAppClosesTheControllerAndEndsTheSession() throws Exception {
        connect("op1");
        load("op1", "ep1", EPISODE, 0, null, null);
        // Closes the activity by hand; closeApp then finds it destroyed and only settles.
        app.main.pause().stop().destroy();
        app.settle();
        assertNull(sessions().getCurrentCastSession());
        assertNull(TV.getMediaInfo());
    }

    /**
     * The full connect flow: send, open the picker, choose the only route in the dialog, hand the
     * result back, and assert success.
     */
    private void connect(String operation) throws JSONException {
        String connect = app.send("NativeCast", "connect", json("operationId", operation));
        ActivityController<CastPlaybackActivity> picker = app.startedForResult(CastPlaybackActivity.class);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        app.settle();
        app.returnFrom(picker);
        assertTrue(app.answer(connect).getBoolean("success"));
    }

    /**
     * Connects "op1" with a "state" listener added as the web layer adds it; returns its callbackId.
     */
    private String connectAndListen() throws JSONException {
        String listener = app.send("NativeCast", "addListener", json("eventName", "state"));
        connect("op1");
        return listener;
    }

    /**
     * The latest event for the listener; this throws IndexOutOfBoundsException when no event
     * arrived.
     */
    private JSONObject last(String listener) {
        List<JSONObject> events = app.events(listener);
        return events.get(events.size() - 1);
    }

    private JSONObject load(String operation, String resource, String url, double position, String track, String language) throws JSONException {
        return app.call("NativeCast", "load", loadOptions(operation, resource, url, position, track, language));
    }

    private static JSONObject loadOptions(String operation, String resource, String url, double position, String track, String language) throws JSONException {
        // JSONObject.put with a null value removes the key, so no audioTrack is sent when track is
        // null.
        return json("operationId", operation, "resourceId", resource, "url", url, "position", position, "title", "Episode 1",
            "contentType", "application/x-mpegURL", "audioTrack", track == null ? null : json("name", track, "language", language));
    }

    private JSONObject apply(String operation, String resource, double position, double rate, boolean playing, boolean seek) throws JSONException {
        return app.call("NativeCast", "apply", json("operationId", operation, "resourceId", resource, "position", position,
            "playbackRate", rate, "playing", playing, "seek", seek));
    }

    private JSONObject audio(String operation, String resource, String track, String language) throws JSONException {
        return app.call("NativeCast", "audio", json("operationId", operation, "resourceId", resource, "audioTrack", json("name", track, "language", language)));
    }

    /**
     * Reads the shared Cast context's SessionManager so a test can check or change the session
     * directly.
     */
    private static SessionManager sessions() {
        return CastContext.getSharedInstance(null, Runnable::run).getResult().getSessionManager();
    }

    private static JSONObject error(JSONObject answer) throws JSONException {
        // Asserts failure first, with the whole answer as the message, so an unexpected success
        // shows what came back.
        assertFalse(answer.toString(), answer.getBoolean("success"));
        return answer.getJSONObject("error");
    }

    private static String code(JSONObject answer) throws JSONException {
        // A missing answer fails here rather than as a NullPointerException inside error;
        // optString gives "" when the error has no code.
        assertNotNull(answer);
        return error(answer).optString("code");
    }

    private static JSONObject json(Object... keysAndValues) throws JSONException {
        JSONObject value = new JSONObject();
        // Takes key and value pairs; an odd count throws ArrayIndexOutOfBoundsException and a key
        // that is not a String throws ClassCastException.
        for (int i = 0; i < keysAndValues.length; i += 2) value.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return value;
    }
}
