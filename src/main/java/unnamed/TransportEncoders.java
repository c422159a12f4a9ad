/*
 * The protobuf encoders transport-runtime generates for its own types (its
 * AutoProtoEncoderDoNotUseEncoder keeps the encoder classes private), looked up by type from the
 * configuration the library publishes.
 */
package unnamed;

import com.google.android.datatransport.runtime.AutoProtoEncoderDoNotUseEncoder;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ValueEncoder;
import com.google.firebase.encoders.config.EncoderConfig;

import java.util.HashMap;

public final class TransportEncoders implements EncoderConfig<TransportEncoders> {
    private final HashMap<Class<?>, ObjectEncoder<?>> objectEncoders = new HashMap<>();

    private TransportEncoders() {
    }

    /** The library's encoder for type, or null when it has none. */
    public static ObjectEncoder<?> forType(Class<?> type) {
        TransportEncoders config = new TransportEncoders();
        AutoProtoEncoderDoNotUseEncoder.CONFIG.configure(config);
        return config.objectEncoders.get(type);
    }

    @Override
    public <U> TransportEncoders registerEncoder(Class<U> type, ObjectEncoder<? super U> encoder) {
        objectEncoders.put(type, encoder);
        return this;
    }

    /** The generated configuration registers object encoders only, so value encoders are not kept. */
    @Override
    public <U> TransportEncoders registerEncoder(Class<U> type, ValueEncoder<? super U> encoder) {
        return this;
    }
}
