/*
 * Works on a HeartbeatStore in one of two modes, chosen by kind. Either mode first locks the store
 * and then the recorder from the store's provider. Both modes take these two locks in the same
 * order. Kind 0 reads every stored heartbeat, runs a HeartbeatListener transaction and serializes
 * the entries. Any other kind stores one heartbeat for the current day and agent through a
 * StoreHeartbeatTask transaction, then returns null.
 */
package unnamed;

import android.util.Base64OutputStream;

import com.google.firebase.platforminfo.UserAgentPublisher;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class HeartbeatPayloadTask implements Callable {
    public final int kind;
    public final HeartbeatStore store;

    public HeartbeatPayloadTask(HeartbeatStore store, int kind) {
        this.kind = kind;
        this.store = store;
    }

    // Kind 0 builds the gzipped, base64-encoded heartbeat payload; any other kind records a new heartbeat.
    @Override
    public final Object call() throws IOException, JSONException {
        switch (this.kind) {
            case 0: {
                HeartbeatStore heartbeatStore = this.store;
                synchronized (heartbeatStore) {
                    HeartbeatRecorder recorder = (HeartbeatRecorder) heartbeatStore.recorderProvider.get();
                    // The heartbeat list is read before the transaction runs, so the payload holds
                    // the entries as they were read at that point.
                    ArrayList heartbeats = recorder.getAllHeartbeats();
                    synchronized (recorder) {
                        recorder.storage.runInTransaction(new HeartbeatListener(recorder));
                    }
                    JSONArray array = new JSONArray();
                    for (int i = 0; i < heartbeats.size(); i++) {
                        HeartbeatEntry entry = (HeartbeatEntry) heartbeats.get(i);
                        JSONObject object = new JSONObject();
                        object.put("agent", entry.agent);
                        object.put("dates", new JSONArray(entry.dates));
                        array.put(object);
                    }
                    // The payload has the form
                    // {"heartbeats":[{"agent":...,"dates":[...]}],"version":"2"}, with one object
                    // for each stored entry.
                    JSONObject payload = new JSONObject();
                    payload.put("heartbeats", array);
                    payload.put("version", "2");
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    // Data passes from gzip to the base64 stream and then into the byte buffer.
                    // The try blocks close gzip first, which writes its trailer, and then base64,
                    // which flushes its last characters. Only after both close is the buffer read,
                    // so the output is never cut short.
                    try (Base64OutputStream base64 = new Base64OutputStream(bytes, 11)) {
                        try (OutputStream gzip = new GZIPOutputStream(base64)) {
                            gzip.write(payload.toString().getBytes("UTF-8"));
                        }
                    }
                    return bytes.toString("UTF-8");
                }
            }
            default: {
                HeartbeatStore heartbeatStore = this.store;
                synchronized (heartbeatStore) {
                    HeartbeatRecorder recorder = (HeartbeatRecorder) heartbeatStore.recorderProvider.get();
                    // The time is taken outside the recorder lock and turned into a date string
                    // inside it. The agent comes from the store's agent provider and is also
                    // wrapped in an AgentSet for the transaction.
                    long currentTimeMillis = System.currentTimeMillis();
                    String agent = ((UserAgentPublisher) heartbeatStore.agentProvider.get()).getUserAgent();
                    synchronized (recorder) {
                        String date = HeartbeatRecorder.formatDate(currentTimeMillis);
                        AgentSet agents = new AgentSet(agent);
                        recorder.storage.runInTransaction(new StoreHeartbeatTask(recorder, date, agent, agents));
                    }
                }
                return null;
            }
        }
    }
}
