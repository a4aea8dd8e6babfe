/*
 * Round-trips a premaster secret through RSAHelper encryption and decryption with a 2048-bit key
 * pair. It checks that the private key of a second pair, or a ciphertext with one bit flipped,
 * makes decrypt throw SecurityException instead of returning bytes.
 */
package cfca.sadk.tls.sun.security.ssl.sec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.fail;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.SecureRandom;

import org.junit.BeforeClass;
import org.junit.Test;

public class RSAHelperTest {

	private static final byte[] SECRET = "premaster secret".getBytes(StandardCharsets.US_ASCII);

	private static KeyPair keys;

	private static KeyPair otherKeys;

	/**
	 * Both key pairs are generated once for the class because 2048-bit RSA generation is slow; the
	 * tests only read them.
	 */
	@BeforeClass
	public static void makeKeys() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		keys = generator.generateKeyPair();
		otherKeys = generator.generateKeyPair();
	}

	@Test
	public void encryptThenDecryptGivesTheDataBack() {
		byte[] encrypted = RSAHelper.encrypt(new SecureRandom(), keys.getPublic(), SECRET);

		assertArrayEquals(SECRET, RSAHelper.decrypt(keys.getPrivate(), encrypted));
	}

	@Test
	public void decryptWithTheWrongKeyOrOfChangedBytesIsRefused() {
		byte[] encrypted = RSAHelper.encrypt(new SecureRandom(), keys.getPublic(), SECRET);
		assertRefused(otherKeys.getPrivate(), encrypted);

		// Flips the lowest bit of the middle ciphertext byte; the same array was refused just
		// above under the other key.
		encrypted[encrypted.length / 2] ^= 1;
		assertRefused(keys.getPrivate(), encrypted);
	}

	/**
	 * The AssertionError from fail is not a SecurityException, so a successful decrypt fails the
	 * test.
	 */
	private static void assertRefused(PrivateKey key, byte[] encrypted) {
		try {
			RSAHelper.decrypt(key, encrypted);
			fail("decrypted");
		} catch (SecurityException expected) {
		}
	}
}
