/*
 * Wraps a raw byte array so that Renderer can pick its FFT overload by type.
 */
package com.evrifen.djsongmixer;

public class FFTData {
	
	public byte[] bytes;
	
	public FFTData( byte[] bytes ) {
		this.bytes = bytes;
	}
}
