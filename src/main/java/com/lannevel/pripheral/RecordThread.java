/*
 * Reads the microphone at 48 kHz and demodulates bits one 1 ms tick (48 samples) at a time, by
 * counting zero crossings. 7–9 crossings give 0 and 15–17 give 1; other counts above 6 go to
 * adjust_phase, which realigns on the dominant half-wave length. A burst starts when a sample
 * exceeds START_THRESH and ends when a tick is almost all below END_THRESH. Bits are packed most
 * significant first into bytes. The bytes are posted to the Handler with mMsgCode when 256 have
 * gathered or when the tick's crossing count drops below 7. proc_buf carries unconsumed samples
 * between reads, so the processing state persists across calls to proc_match.
 */
package com.lannevel.pripheral;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.util.Log;

/**
 * 从Mic读取数据，解调后通过Handler发送
 */
class RecordThread extends Thread 
{
	private static final String TAG = "Recorder";
	private static final int SAMPLE_RATE = 48000;
	/**
	 * 48000 / 1000 = 48 samples per decision.
	 */
	private static final int TICK_LEN = (SAMPLE_RATE / 1000); // Demodulate per tick
	private static final int MIC_READ_PERIOD = 1024;
	/**
	 * These are labels stored in m_dist_val: runs of 5–7 same-sign samples are stored as 6 and
	 * runs of 2–4 as 3. adjust_phase maps them back to 0 and 1.
	 */
	private static final int SAME_DIR_VAR_4K = 6;
	private static final int SAME_DIR_VAR_8K = 3;
	private static final short START_THRESH = 2000;
	private static final short END_THRESH = 500;
	private static final int OVER_4K_AV = 8;  // Number of ticks whose AV value is over 4k
	private static final int OVER_8K_AV = 16;  //Number of ticks whose AV value is over 8k
	private static final int OVER_WIDE = 1;

	private volatile boolean mStop = false;
	private AudioRecord mAudioRecord;
	private int mMsgCode;
	private Handler mHandler;

	private short in_buf[] = new short[MIC_READ_PERIOD];
	/**
	 * After each proc_match the while loop leaves proc_buf_len at most TICK_LEN, so appending a
	 * read of up to 1024 samples fits in 2048.
	 */
	private short proc_buf[] = new short[MIC_READ_PERIOD * 2];
	private int proc_buf_len = 0;
	private boolean started = false;
	/**
	 * Keeps the last nonzero sample across ticks and reads, so a sign change at a tick boundary is
	 * still counted.
	 */
	private short prev_last;
	/**
	 * Bit decided by get_data or adjust_phase; -1 means the tick produced no bit.
	 */
	private byte ret_val;
	
	/**
	 * Bits gathered so far in whole_byte; a byte is stored when this reaches 8.
	 */
	private int count = 0;
	private byte whole_byte = 0;
    private int[] m_dist_val = new int[TICK_LEN];
    private int[] m_dist_idx = new int[TICK_LEN];

    private byte[] mReceivedData = new byte[256];
    private int mReceivedLength = 0;
			
    public RecordThread(Handler in_handler, int in_code) {
		mAudioRecord = new AudioRecord(
				MediaRecorder.AudioSource.DEFAULT,
				SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, 
				AudioFormat.ENCODING_PCM_16BIT,
				AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)
				);

		if (mAudioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
			Log.e(TAG, "AudioRecord init failed");
			assert(false);
		}

		mMsgCode = in_code;
		mHandler = in_handler;
    }
    
    public void stopRecord() {
    	mStop = true;
    }
	
	private void remove_dc(short[] data, int len) {
        int sum = 0, aver;

        for (int i = 0; i < len; i++) {
    	    sum += data[i];
        }
        // Integer mean of the read. Example: {100, 102, 104} has mean 102 and becomes {-2, 0, 2}.
        aver = sum / len;
        if (aver != 0) {
		    for (int i = 0; i < len; i++) {
		        data[i] -= aver;
		    }
        }
	}
	
	private int seek_start(short[] in_buf, int off, int len, short thresh) {
		for (int i = 0; i < len; i++) {
			// The returned index is relative to off, or -1 if no sample is louder than thresh.
			if (in_buf[off+i] > thresh || in_buf[off+i] < -thresh) {
				return i;
			}
		}
		return -1;
	}
	
	private boolean detect_end(short[] in_buf, int len, short thresh) {
		int count = 0;
		for (int i = 0; i < len; i++) {
			if (in_buf[i] < thresh && in_buf[i] > -thresh) {
				count++;
			}
		}
		
		// With a 48-sample tick, at most one sample may reach the threshold.
		return (count >= len-1);
	}
	
	// decodes one bit from the number of zero crossings in a tick
	private int get_data(short[] buffer, int len) {
		int i;
		int shot_len = len;
		short last = prev_last;
		short save_last = last;
		int cross_zero_count = 0;
		
		for (i = 0; i < len; i++) {
			// The product is an int, so two full-scale shorts (about 1.07e9) do not overflow. Zero
			// samples never replace last, so passing through zero counts as one crossing.
			if (buffer[i] * last < 0) {
				cross_zero_count++;
			}
			if (buffer[i] != 0) {
				last = buffer[i];
			}
		}
		prev_last = last;
		
		// Under 7 crossings returns -1 (signal lost); a decided bit returns len, meaning the whole
		// tick is consumed. 10–14 or over 17 crossings go to adjust_phase.
		if (cross_zero_count < 7) {
			shot_len = -1;
		} else if (cross_zero_count >= 7 && cross_zero_count <= 9) {
			ret_val = 0;
		} else if (cross_zero_count >= 15 && cross_zero_count <= 17) {
			ret_val = 1;
		} else {
			shot_len = adjust_phase(buffer, len, save_last);
		}
		return shot_len;
    }
	
	// finds the dominant half-wave length in the tick and how many samples it covers
	int adjust_phase(short[] buffer, int len, short prev) {
        int shot_len;
        int i;
        short last = prev;
        int same_dir_count = 0;
        int real_shot = -1;
        int dist_idx = 0;
        
        for (i = 0; i < TICK_LEN; i++) {
        	m_dist_val[i] = 0;
        	m_dist_idx[i] = 0;
        }

        for (i = 0; i < len; i++) {
        	// Records where each same-sign run starts and its label. A run is kept only if it is
        	// the first or the previous stored value is not within 1 of this run's length.
        	// Example: runs 3, 4, 6 store 3 (skipping 4 because 3 = 4−1), then 6 at index i−6.
        	if (buffer[i] * last < 0 && same_dir_count > 0) {
	        	int dist_val = same_dir_count;
	
	        	switch (dist_val) {
	        	case 2:
	        	case 3:
	        	case 4:
	        		dist_val = SAME_DIR_VAR_8K;
	        		break;
	        	case 5:
	        	case 6:
	        	case 7:
	        		dist_val = SAME_DIR_VAR_4K;
	        		break;
	        	}
	        	
	        	if (dist_idx == 0
	        			|| (m_dist_val[dist_idx-1] != same_dir_count
	        					&& m_dist_val[dist_idx-1] != same_dir_count-1
	        					&& m_dist_val[dist_idx-1] != same_dir_count+1)) {
		        	m_dist_idx[dist_idx] = i - same_dir_count;
		        	m_dist_val[dist_idx++] = dist_val;
	        	}
	        	
	        	same_dir_count = 0;
        	}
        	
        	same_dir_count++;
        	if (buffer[i] != 0) {
        		last = buffer[i];
        	}
        }

        // A second entry starting at an index below its own stored value is treated as starting at
        // 0.
        if (m_dist_idx[1] < m_dist_val[1]) {
        	m_dist_idx[1] = 0;
        }

        // The scan stops at the first empty slot, which is why both arrays are cleared above. It
        // keeps the last entry whose span to the next entry covers at least half the tick;
        // otherwise it falls back to the final entry if it reaches more than half the tick to the
        // end.
        for (i = 0; m_dist_val[i+1] != 0; i++) {
	        if (m_dist_idx[i+1] - m_dist_idx[i] >= len / 2) {
	        	real_shot = i;
	        }
        }
        if (real_shot == -1 && len - m_dist_idx[i] > len / 2) {
        	real_shot = i;
        }
       
        if (real_shot != -1) {
	        // The chosen run starts mid-tick: its start index is returned as the consumed length,
	        // so the next tick begins on it and no bit is taken.
	        if (m_dist_idx[real_shot] != 0) {
	        	//we find incomplete data, reserve for next run.
	        	shot_len = m_dist_idx[real_shot];
	        	ret_val = -1;
	        } else {
	            if (SAME_DIR_VAR_8K == m_dist_val[real_shot]) {
	            	ret_val = 1;
	            } else if (SAME_DIR_VAR_4K == m_dist_val[real_shot]) {
	            	ret_val = 0;
	            }
	            // Consumes up to the next recorded run, or the whole tick if there is none.
	            if (m_dist_idx[real_shot+1] != 0) {
	            	shot_len = m_dist_idx[real_shot+1];
	            } else {
	            	shot_len = len;
	            }
	        }
        } else {
        	// -100 means no decision. proc_match drops the tick without a bit.
        	shot_len = -100;
        }
		return shot_len;
	}
	
	private void proc_match(short[] in_buf, int r_len) {
        int data_len = 0;
        int start_idx;
        
		remove_dc(in_buf, r_len);
		
		if (!started) {
			start_idx = seek_start(in_buf, 0, r_len, START_THRESH);
			if (start_idx >= 0) {
				proc_buf_len = r_len - start_idx;
				System.arraycopy(in_buf, start_idx, proc_buf, 0, proc_buf_len);
				started = true;
			}
		} else {
			System.arraycopy(in_buf, 0, proc_buf, proc_buf_len, r_len);
			proc_buf_len += r_len;
		}
			
		// Leftover of at most one tick waits for the next read.
		while (proc_buf_len > TICK_LEN) {
			if (detect_end(proc_buf, TICK_LEN, END_THRESH)) {
				started = false;
				proc_buf_len = 0;
				break;
			}
			data_len  = get_data(proc_buf, TICK_LEN);
			if(data_len > 0) {
				if(ret_val != -1){
					// Bits shift in most significant first; the casts keep the value within a
					// byte.
					whole_byte = (byte)(whole_byte << 1);
					whole_byte = (byte)(whole_byte | ret_val);
					count++;
				    if(count == 8){
				    	mReceivedData[mReceivedLength++] = whole_byte;

				    	// 256 is the array size, so the buffer is flushed exactly when full.
				    	if(mReceivedLength == 256){
				    		outputData(mReceivedData, mReceivedLength);
				    		mReceivedLength = 0;
				    	}
						
				    	whole_byte = 0;
					    count = 0;
				    }
				}       	       	    
		        // The consumed length may be shorter than a tick when adjust_phase realigned.
		        proc_buf_len -= data_len;
				System.arraycopy(proc_buf, data_len, proc_buf, 0, proc_buf_len);
			} else if (data_len == -1) {
				// On lost signal the bytes so far are posted, possibly zero of them, and any
				// partial byte is discarded. Then the remaining samples after this tick are
				// searched for a new start.
				outputData(mReceivedData, mReceivedLength);
				mReceivedLength = 0;
	        	
				started = false; // goto seek start mode
	        	whole_byte = 0;
			    count = 0;
			    proc_buf_len -= TICK_LEN;
		        // The index is relative to TICK_LEN, so both it and the tick are removed below.
		        start_idx = seek_start(proc_buf, TICK_LEN, proc_buf_len, START_THRESH);
		        if (start_idx < 0) {
		        	proc_buf_len = 0;
		        	break;
		        }
		        proc_buf_len -= start_idx;
				System.arraycopy(proc_buf, TICK_LEN + start_idx, proc_buf, 0, proc_buf_len);
				started = true;
			} else {
				// No decision: more samples would not change this tick, so it is dropped.
				proc_buf_len -= TICK_LEN;
				System.arraycopy(proc_buf, TICK_LEN, proc_buf, 0, proc_buf_len);
			}
		}
	}
	
    @Override
    public void run()
    {
    	Log.v(TAG, "MICReadThread thread start: ");
    	// Process.setThreadPriority takes a Linux nice value, and a negative one raises the
    	// priority.
    	android.os.Process.setThreadPriority(-18);
		// A recorder that failed to initialize can't start, so the thread ends at once.
		if (mAudioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
			mAudioRecord.release();
			return;
		}
		mAudioRecord.startRecording();
    	
        try 
        {
            while(!mStop)
            {
		        // Blocks for up to MIC_READ_PERIOD samples; a negative result is an error code and
		        // ends the loop.
		        int ret = mAudioRecord.read(in_buf, 0, MIC_READ_PERIOD);
		        
		        if (ret < 0) {
		        	Log.v(TAG, "MIC record error, exits");
		        	break;
		        }		        
		        proc_match(in_buf, ret);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        
        Log.v(TAG, "MICReadThread thread exit");
        
        // Runs after a stop request, a read error or an exception alike.
        mAudioRecord.stop();
        mAudioRecord.release();
    }
    
    private void outputData(byte[] data, int len) {
    	// Copies the data so that later writes to mReceivedData do not change the posted array;
    	// the Handler delivers it on its own thread.
    	byte[] read_buf = new byte[len];
	    System.arraycopy(data, 0, read_buf, 0, len);
	    mHandler.obtainMessage(mMsgCode, read_buf).sendToTarget();    	
    }
}
