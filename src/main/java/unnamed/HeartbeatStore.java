/*
 * The heartbeat controller's state (firebase-common DefaultHeartBeatController): where to get the
 * heartbeat recorder and the user-agent publisher from. HeartbeatPayloadTask locks on it.
 */
package unnamed;

import com.google.firebase.inject.Provider;

public final class HeartbeatStore {
    public final Provider recorderProvider;
    public final Provider agentProvider;

    public HeartbeatStore(Provider recorderProvider, Provider agentProvider) {
        this.recorderProvider = recorderProvider;
        this.agentProvider = agentProvider;
    }
}
