/*
 * Declares the symmetric record cipher that JSSEJCE.getSymEncryption returns; JCE-backed and
 * JNI-backed versions implement it. Callers call init with mode, key and IV before any update.
 */
package cfca.sadk.tls.sun.security.ssl.sec;

import java.nio.ByteBuffer;
import java.security.Provider;
import java.security.SecureRandom;

import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * Symmetric record encryption, through JCE or the JNI crypto kit.
 *
 * @see JSSEJCE#getSymEncryption(String, cfca.sadk.lib.crypto.Session)
 */
public interface SymEncryption {

	/**
	 * The JNI version throws SecurityException for modes other than encrypt or decrypt, such as
	 * Cipher.WRAP_MODE.
	 */
	void init(int opmode, SecretKey key, IvParameterSpec paramSpec, SecureRandom random) throws SecurityException;

	int getBlockSize();

	int update(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
			throws SecurityException;

	Provider getProvider();

	/**
	 * The tests expect this to consume all remaining input, advance the output position by the
	 * bytes written and return that count.
	 */
	int update(ByteBuffer input, ByteBuffer output) throws SecurityException;

	void doFinal() throws SecurityException;
}
