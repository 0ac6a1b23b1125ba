/*
 * Checks encryptPassword and passwordsMatch of ApacheSHA1PasswordService against one fixed stored
 * form for the password "a".
 */
package org.bratavia.annosys.security.shiro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The stored credential is "{SHA}" + Base64(SHA-1(password)), as Apache htpasswd writes it.
 */
public class ApacheSHA1PasswordServiceTest {

    private final ApacheSHA1PasswordService service = new ApacheSHA1PasswordService();

    @Test
    public void encryptsAndMatchesTheStoredForm() {
	assertEquals("{SHA}hvfkN/qlp/zhXR3cuerq6jd2Z7g=", service.encryptPassword("a"));
	// Input that already carries the {SHA} prefix comes back unchanged instead of being hashed
	// again, so encrypting twice gives the same stored form.
	assertEquals("an encrypted password is kept as it is", "{SHA}hvfkN/qlp/zhXR3cuerq6jd2Z7g=",
		service.encryptPassword("{SHA}hvfkN/qlp/zhXR3cuerq6jd2Z7g="));
	// passwordsMatch takes the plain password first and the stored form second; a different plain
	// password gives false.
	assertTrue(service.passwordsMatch("a", "{SHA}hvfkN/qlp/zhXR3cuerq6jd2Z7g="));
	assertFalse(service.passwordsMatch("b", "{SHA}hvfkN/qlp/zhXR3cuerq6jd2Z7g="));
    }
}
