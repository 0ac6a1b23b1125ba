/*
 * Prints the SHA-1 hash of the fixed password "a" in its string form, then the raw digest bytes as
 * Base64, read as ASCII text.
 */
package org.bratavia.annosys;

import java.nio.charset.Charset;

import org.apache.shiro.codec.Base64;
import org.apache.shiro.crypto.hash.Sha1Hash;

public class Sha1Base64Test {

	public static void main(String[] args) {
		
		System.out.println("password: a");
		final Sha1Hash hash = new Sha1Hash("a");
		System.out.println("hash: " + hash);
		final byte[] encode = Base64.encode(hash.getBytes());
		String base64Encoded = new String(encode, Charset.forName("ASCII"));
		System.out.println("base64: " + base64Encoded);

	}

}
