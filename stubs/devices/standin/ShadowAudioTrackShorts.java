package standin;

import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The phone's speaker for the stand-in audio-jack bracelet: Robolectric 4.18.1's ShadowAudioTrack
 * takes byte writes only, and AudioTrack.write(short[], ...) gets 0 written. This passes 16-bit
 * samples on as bytes, so that ShadowAudioTrack's listeners hear them. Used with
 * {@code @Config(shadows = ShadowAudioTrackShorts.class)}.
 */
@Implements(AudioTrack.class)
public class ShadowAudioTrackShorts extends ShadowAudioTrack {

    @Implementation
    protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
        byte[] pcm = new byte[size * 2];
        ByteBuffer.wrap(pcm).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(data, offset, size);
        return native_write_byte(pcm, 0, pcm.length, format, blocking) / 2;
    }
}
