/*
 * Plays queued byte arrays out as a 16-bit mono 8 kHz audio signal. Each bit becomes 16 full-scale
 * samples, half positive and half negative, with the order giving the bit value. The thread drains
 * the list it shares with AudioJackChannel, taking one entry at a time under the list's lock. It
 * encodes and writes each entry outside the lock in chunks of at most PLAY_PERIOD bytes. It stops
 * and releases its AudioTrack when it finds the list empty, so each thread owns one track.
 */
package com.lannevel.pripheral;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import java.util.ArrayList;

class PlayThread extends Thread 
{
	private static final String TAG = "Player";
	private static final int SAMPLE_RATE = 8000;
	private static final int PLAY_PERIOD = 10;
	/**
	 * 128 samples per byte times 10 bytes gives 1280, exactly one encoded PLAY_PERIOD chunk.
	 */
	private static final int BUFFER_SIZE = 16*8 * PLAY_PERIOD;
	
	private ArrayList<byte[]> mDataToSend;
	private AudioTrack mAudioTrack;
	/** Set, under the queue's lock, once the thread has found the queue empty and takes no more. */
	boolean mDone = false;

	private short sample_buf[] = new short[BUFFER_SIZE];

	public PlayThread(ArrayList<byte[]> data) {
		super();
		mDataToSend = data;
		mAudioTrack = new AudioTrack(
				AudioManager.STREAM_MUSIC, 
				SAMPLE_RATE,
				AudioFormat.CHANNEL_OUT_MONO, 
				AudioFormat.ENCODING_PCM_16BIT,
				AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT), 
				AudioTrack.MODE_STREAM
				);
		
		if (mAudioTrack.getState() != AudioTrack.STATE_INITIALIZED) {
			Log.e(TAG, "AudioTrack init failed");
			assert(false);
		}
	}
	
	// each bit becomes 16 samples: 8 high + 8 low for 0, 8 low + 8 high for 1
	private int encodeByte(byte x, short[] output, int idx) {
		for (int i = 0; i < 8; i++) {


			// Bit 7 is tested and x is shifted left each round, so bits go out most significant
			// first. For 0x80, the first bit gives 8 negative then 8 positive samples; the other
			// seven give 8 positive then 8 negative.
			switch (x & 0x80) {
			case 0:
				for (int j = 0; j < 8; j++) {
					output[idx++] = Short.MAX_VALUE;
				}
				for (int j = 0; j < 8; j++) {
					output[idx++] = -Short.MAX_VALUE;
				}
				break;
			case 0x80:
				for (int j = 0; j < 8; j++) {
					output[idx++] = -Short.MAX_VALUE;
				}
				for (int j = 0; j < 8; j++) {
					output[idx++] = Short.MAX_VALUE;
				}
				break;
	        }
			x <<= 1;
		}
		// Every byte yields 128 samples whatever its value.
		return 8 * 16;
	}
	
	private int encode(byte[] data, int off, int len, short[] buffer) {
		int idx = 0;
		
		for (int i = 0; i < len; i++) {
			idx += encodeByte(data[i+off], buffer, idx);
		}
		// Returns samples, not bytes: len*128. For 10 bytes that is 1280, which fills sample_buf
		// exactly, so len must not exceed PLAY_PERIOD.
		return len * 16 * 8;
	}
	
	private void sendData(byte[] data) {
		int left = data.length;
		int offset = 0;
		
		while (left > 0) {
			
			// Example: 25 bytes are sent as chunks of 10, 10 and 5.
			int this_len = left > PLAY_PERIOD ? PLAY_PERIOD : left;
			int written_len = 0;
			int samples_to_write = encode(data, offset, this_len, sample_buf);
			
			// In MODE_STREAM a write may accept fewer samples than asked, so it repeats from
			// written_len until the whole chunk is queued.
			do {
				int ret = mAudioTrack.write(sample_buf, written_len, samples_to_write-written_len);
				written_len += ret;
			} while (written_len < (samples_to_write));
			left -= this_len;
			offset += this_len;
		}
	}

	@Override
    public void run()
    {
		setPriority(MAX_PRIORITY);
		
		mAudioTrack.play();
		byte[] data;
		while (true) {
			data = null;
			// Only the removal happens under the lock; encoding and blocking writes run outside
			// it, so sendData callers are not held up during playback.
			synchronized (mDataToSend) {
				if (mDataToSend.isEmpty() == false) {
					data = mDataToSend.get(0);
					mDataToSend.remove(0);
				} else {
					// Set under the same lock that AudioJackChannel.sendData takes. Data queued
					// after this point therefore makes that method start a new thread.
					mDone = true;
				}
			}
			if (data != null) {
				sendData(data);
			} else {
				break;
			}
		}
        // Reached only after the last write; the track is released and this thread cannot be
        // restarted.
        mAudioTrack.stop();
        mAudioTrack.release();
    }
}
