/*
 * Frames and unframes packets using 0x7e flags at both ends, with 0x7e and 0x7d inside a frame
 * escaped as 0x7d 0x5e and 0x7d 0x5d. encode is static and stateless. decode keeps the partial
 * frame in cache, along with the parser state, between calls, so a byte stream can be fed in
 * arbitrary pieces. decode returns each complete frame it closes in that call.
 */
package com.lannevel.pripheral;

import java.util.ArrayList;

public class PppCoder {
	private static final int ST_START = 0;
	private static final int ST_DATA = 1;
	private static final int ST_ESCAPE = 2;

	private byte[] cache = new byte[1024];
	private int cache_len = 0;
	private int state = ST_START;
	
	/**
	 * Reads only the first length bytes. Example: {0x01, 0x7e} gives out_len 2+1+2 = 5 and output
	 * 7e 01 7d 5e 7e.
	 */
	public static byte[] encode(byte[] in, int length) {
		int out_len = 2;
		for (int i = 0; i < length; i++) {
			if (in[i] == 0x7e || in[i] == 0x7d) {
				out_len += 2;
			} else {
				out_len += 1;
			}
		}

        byte[] out = new byte[out_len];
    	int out_ptr = 0;

        out[out_ptr++] = 0x7e;
        for (int i = 0; i < length; i++) {
    		switch (in[i]) {
    		case 0x7e:
                out[out_ptr++] = (byte) 0x7d;
                out[out_ptr++] = (byte) 0x5e;
    			break;
    		case 0x7d:
                out[out_ptr++] = (byte) 0x7d;
                out[out_ptr++] = (byte) 0x5d;
    			break;
    		default:
    			out[out_ptr++] = in[i];
    			break;
    		}
    	}
        out[out_ptr] = 0x7e;

    	return out;
	}
	
	/**
	 * Once 1024 bytes are cached the frame is discarded and parsing waits for a new flag. That
	 * frame's closing flag is then taken as an opening one.
	 */
	private void appendToCache(byte b) {
		if (cache_len < cache.length) {
			cache[cache_len++] = b;
			state = ST_DATA;
		} else {
			state = ST_START;
			cache_len = 0;
		}
	}

	public ArrayList<byte[]> decode(byte[] in, int length) {
		ArrayList<byte[]> out = new ArrayList<byte[]>();
		
		for (int i = 0; i < length; i++) {
			switch (state) {
			// Bytes before an opening flag are skipped.
			case ST_START:
				if (in[i] == 0x7e) {
					state = ST_DATA;
				}
				break;
			case ST_DATA:
				switch (in[i]) {
				// A closing flag returns to ST_START, so the next frame needs its own opening
				// flag. For 7e A 7e B 7e only A is returned, and B is skipped. Two back-to-back
				// encoded frames work, since each carries both flags.
				case 0x7e:
					state = ST_START;
					if (cache_len > 0) {
						byte[] new_data = new byte[cache_len];
						System.arraycopy(cache, 0, new_data, 0, cache_len);
						out.add(new_data);
						cache_len = 0;
					}
					break;
				case 0x7d:
					state = ST_ESCAPE;
					break;
				default:
					appendToCache(in[i]);
					break;
				}
				break;
			case ST_ESCAPE:
				switch (in[i]) {
				case 0x5e:
					appendToCache((byte) 0x7e);
					break;
				case 0x5d:
					appendToCache((byte) 0x7d);
					break;
				// An escape followed by anything other than 0x5e or 0x5d discards the frame being
				// built.
				default:
					state = ST_START;
					cache_len = 0;
					break;
				}
				
				break;
			}

		}
		return out;
	}
}
