/*
 * Compression buffer sizes from 4 to 64 KiB, each holding its byte count.
 */
package com.valmeto.pcsf.datatransport.compression;

public enum CompressionBufferSize {
	
	FOUR_K(4*1024),
	EIGHT_K(8*1024),
	SIXTEEN_K(16*1024),
	THIRTY_TWO_K(32*1024),
	SIXTY_FOUR_K(64*1024);
	
	private int value;
	
	private CompressionBufferSize(int val) { value = val; }
	
	public int value() { return value; }
	
	/**
	 * Exact match only: get(8192) gives EIGHT_K, while get(8000) gives null.
	 */
	public static CompressionBufferSize get(int bytes) {
		if ( bytes == FOUR_K.value )	return FOUR_K;
		if ( bytes == EIGHT_K.value )	return EIGHT_K;
		if ( bytes == SIXTEEN_K.value )	return SIXTEEN_K;
		if ( bytes == THIRTY_TWO_K.value )	return THIRTY_TWO_K;
		if ( bytes == SIXTY_FOUR_K.value )	return SIXTY_FOUR_K;
		return null;
	}
	
	/**
	 * Returns the constant name, which is what valueOf expects when CompressionConfiguration reads
	 * it back.
	 */
	public String toString() {
		return this.name();
	}
}
