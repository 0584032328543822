package standin;

import android.media.AudioFormat;
import android.media.AudioTrack;

import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;
import java.util.ArrayDeque;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Stand-in for a bracelet on the phone's audio jack, driven by the peripheral library's
 * AnywayBracelet through AudioJackChannel; the bracelet can't be had here. Under Robolectric it is
 * what the phone records (ShadowAudioRecord's source, in real time) and it hears what the phone
 * plays (ShadowAudioTrack's listener; needs ShadowAudioTrackShorts).
 * <p>It hears 8000 samples a second, 16 a bit, the high bit first: a 0 is high then low, a 1 low
 * then high. The phone's frames: length, body, byte sum of the body.
 * <p>It says 48000 samples a second, a bit a millisecond: a 0 as 4 kHz, a 1 as 8 kHz; each burst
 * ends with a millisecond of steady level and some silence. Its frames: length, body, 2-byte sum
 * of the body, between 0x7E flags with 0x7E and 0x7D escaped (0x7D, then the byte xor 0x20). After
 * each second of quiet it says the lone flag, its keep-alive.
 * <p>It takes the phone's time and tells its id.
 */
public class StandInAudioBracelet implements ShadowAudioRecord.AudioRecordSource,
        ShadowAudioTrack.OnAudioDataWrittenListener {
    private static final int RATE = 48000, TICK = RATE / 1000;
    private static final short LEVEL = 12000;

    public final long id;
    /** The time the phone last set, ms. */
    public volatile long clock;
    private final ArrayDeque<Short> line = new ArrayDeque<Short>();
    private int quiet;
    private int heardSamples, heardBits;
    private final ByteArrayOutputStream frame = new ByteArrayOutputStream();

    /** Plugs in: from now on the phone records and plays through it. */
    public StandInAudioBracelet(long id) {
        this.id = id;
        ShadowAudioRecord.setSource(this);
        ShadowAudioTrack.addAudioDataListener(this);
    }

    @Override
    public int readInShortArray(short[] out, int offset, int size, boolean blocking) {
        synchronized (line) {
            for (int i = 0; i < size; i++) {
                if (line.isEmpty() && ++quiet >= RATE) {
                    say(new byte[] {0x7e});
                }
                Short s = line.poll();
                out[offset + i] = s == null ? 0 : s;
            }
        }
        try {
            Thread.sleep(size * 1000L / RATE);
        } catch (InterruptedException e) {
            return 0;
        }
        return size;
    }

    @Override
    public void onAudioDataWritten(AudioTrack track, byte[] pcm, AudioFormat format) {
        for (int i = 0; i + 1 < pcm.length; i += 2) {
            if (heardSamples % 16 == 0) {
                heardBits = heardBits << 1 | (pcm[i + 1] < 0 ? 1 : 0);
            }
            if (++heardSamples == 128) {
                frame.write(heardBits);
                heardSamples = heardBits = 0;
                byte[] f = frame.toByteArray();
                if (f.length == (f[0] & 0xff) + 1) {
                    frame.reset();
                    hear(f);
                }
            }
        }
    }

    private void hear(byte[] f) {
        int sum = 0;
        for (int i = 1; i < f.length - 1; i++) {
            sum += f[i];
        }
        if (f.length < 3 || (byte) sum != f[f.length - 1]) {
            return;
        }
        if (f[1] == 4 && f.length == 12) {
            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            cal.clear();
            cal.set(unbcd(f[2]) * 100 + unbcd(f[3]), unbcd(f[4]) - 1, unbcd(f[5]), unbcd(f[6]), unbcd(f[7]),
                    unbcd(f[8]));
            clock = cal.getTimeInMillis();
            answer(1);
        } else if (f[1] == 3 && f[2] == 13) {
            answer(13, (int) (id >> 24), (int) (id >> 16), (int) (id >> 8), (int) id);
        }
    }

    private static int unbcd(byte b) {
        return (b >> 4 & 0xf) * 10 + (b & 0xf);
    }

    /** Says a frame with this body, as it answers the phone; also for what it tells on its own. */
    public void answer(int... body) {
        byte[] f = new byte[body.length + 3];
        f[0] = (byte) (body.length + 2);
        int sum = 0;
        for (int i = 0; i < body.length; i++) {
            f[1 + i] = (byte) body[i];
            sum += body[i] & 0xff;
        }
        f[body.length + 1] = (byte) (sum >> 8);
        f[body.length + 2] = (byte) sum;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x7e);
        for (byte b : f) {
            if (b == 0x7e || b == 0x7d) {
                out.write(0x7d);
                out.write(b ^ 0x20);
            } else {
                out.write(b);
            }
        }
        out.write(0x7e);
        synchronized (line) {
            say(out.toByteArray());
        }
    }

    /** One burst on the line: the bytes, the closing level, silence. */
    private void say(byte[] bytes) {
        for (byte b : bytes) {
            for (int bit = 7; bit >= 0; bit--) {
                int half = (b >> bit & 1) == 1 ? 3 : 6;
                for (int k = 0; k < TICK; k++) {
                    line.add(k / half % 2 == 0 ? LEVEL : (short) -LEVEL);
                }
            }
        }
        for (int k = 0; k < 3 * TICK; k++) {
            line.add(k < TICK ? LEVEL : 0);
        }
        quiet = 0;
    }
}
