/*
 * Shiro password service for credentials stored as "{SHA}" followed by the Base64 SHA-1 digest of
 * the plaintext, with no salt and no iterations.
 */
package org.bratavia.annosys.security.shiro;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.apache.shiro.authc.credential.PasswordService;
import org.apache.shiro.crypto.hash.Sha1Hash;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApacheSHA1PasswordService implements PasswordService {
    static final Logger logger = LoggerFactory.getLogger(ApacheSHA1PasswordService.class);

    @Override
    public String encryptPassword(Object plaintextPassword) {
	String result = plaintextPassword.toString();
	// A value that already carries the prefix is returned unchanged, so an encoded password is not
	// hashed a second time.
	if (!result.startsWith("{SHA}")) {
	    result = "{SHA}" + new Sha1Hash(plaintextPassword).toBase64();
	}
	return result;
    }

    @Override
    public boolean passwordsMatch(Object submittedPlaintext, String encrypted) {
	String submitted = "{SHA}" + new Sha1Hash(submittedPlaintext).toBase64();
	// Compared in constant time over the UTF-8 bytes; the stored value must include the prefix to
	// match.
	return MessageDigest.isEqual(encrypted.getBytes(StandardCharsets.UTF_8), submitted.getBytes(StandardCharsets.UTF_8));
    }

}
