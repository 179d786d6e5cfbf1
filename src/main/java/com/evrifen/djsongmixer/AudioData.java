/*
 * Wraps a raw byte array so that Renderer can pick its audio overload by type.
 */
package com.evrifen.djsongmixer;

public class AudioData {
	
	public byte[] bytes;
	
	public AudioData( byte[] bytes ) {
		this.bytes = bytes;
	}
}
