/*
 * Checks the MD5andSHA1withRSA signature end to end. It signs data fed in two pieces and verifies
 * the result both under that algorithm and as raw RSA over the concatenated MD5 and SHA-1 digests.
 * It then confirms that one flipped data bit, or a different key, makes verification fail.
 */
package cfca.sadk.tls.sun.security.ssl;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cfca.sadk.tls.sun.security.ssl.sec.JSSEJCE;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;

import org.bouncycastle.util.Arrays;
import org.junit.Test;

public class RSASignatureTest {

	private static final byte[] DATA = "client random, server random, params".getBytes(StandardCharsets.US_ASCII);

	/**
	 * Runs a fresh JSSEJCE signature of the given algorithm over all of data, so each check starts
	 * from an empty state.
	 */
	private static boolean verify(String algorithm, PublicKey key, byte[] data, byte[] signature) throws Exception {
		Signature verifier = JSSEJCE.getSignature(algorithm);
		verifier.initVerify(key);
		verifier.update(data);
		return verifier.verify(signature);
	}

	@Test
	public void signsMd5AndSha1OfTheDataWithRsa() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		KeyPair keys = generator.generateKeyPair();
		Signature signer = JSSEJCE.getSignature(JSSEJCE.SIGNATURE_SSLRSA);
		signer.initSign(keys.getPrivate());
		// Splitting at byte 10 requires the two updates to feed both digests in order, giving the
		// same result as one update over DATA.
		signer.update(DATA, 0, 10);
		signer.update(DATA, 10, DATA.length - 10);
		byte[] signature = signer.sign();

		assertTrue(verify(JSSEJCE.SIGNATURE_SSLRSA, keys.getPublic(), DATA, signature));
		byte[] hashes = Arrays.concatenate(MessageDigest.getInstance("MD5").digest(DATA),
				MessageDigest.getInstance("SHA-1").digest(DATA));
		// Raw RSA over the 36 digest bytes accepts the same signature, which shows that no
		// DigestInfo wraps the digests.
		assertTrue(verify(JSSEJCE.SIGNATURE_RAWRSA, keys.getPublic(), hashes, signature));

		byte[] changed = DATA.clone();
		changed[0] ^= 1;
		assertFalse(verify(JSSEJCE.SIGNATURE_SSLRSA, keys.getPublic(), changed, signature));
		// A second key pair from the same 1024-bit generator must not verify the signature.
		assertFalse(verify(JSSEJCE.SIGNATURE_SSLRSA, generator.generateKeyPair().getPublic(), DATA, signature));
	}
}
