/*
 * Runs SM4 in CBC mode through the native JNISymAlg library behind the SymEncryption interface.
 * init records the operation mode and opens a native encrypt or decrypt context from the key bytes
 * and IV. Both update methods then route to encryptProcess or decryptProcess according to that
 * recorded mode. The ByteBuffer form copies through byte arrays and reuses the array form, and
 * doFinal does nothing, so all output comes from update.
 */
package cfca.sadk.tls.sun.security.ssl.sec;

import cfca.sadk.tls.sun.security.ssl.JSSEProvider;

import cryptokit.jni.JNISymAlg;

import java.nio.ByteBuffer;
import java.security.Provider;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

public class JNIEncryption implements SymEncryption {

	private JNISymAlg jni = null;

	/**
	 * Holds Cipher.ENCRYPT_MODE or DECRYPT_MODE once init has run. Until then it is 0, which
	 * matches neither case, so an early update throws SecurityException.
	 */
	private int mode;


	JNIEncryption() {
		jni = new JNISymAlg();
	}


	/* (non-Javadoc)
	 * @see cfca.sadk.tls.sun.security.ssl.sec.SymEncryption#init(int, javax.crypto.SecretKey, javax.crypto.spec.IvParameterSpec, java.security.SecureRandom)
	 */
	@Override
	public void init(int opmode, SecretKey key, IvParameterSpec paramSpec, SecureRandom random)
			throws SecurityException {
		this.mode = opmode;

		byte[] k;

		try {
			k = key.getEncoded();
		} catch (Exception e) {
			throw new SecurityException("invalid key", e);
		}

		// paramSpec must not be null, since getIV is called outside the try block.
		byte[] v = paramSpec.getIV();
		try {
			switch (opmode) {
			case Cipher.ENCRYPT_MODE:
				jni.encryptInit(JNISymAlg.NID_ChinaSM4_CBC, k, v);
				break;

			case Cipher.DECRYPT_MODE:
				jni.decryptInit(JNISymAlg.NID_ChinaSM4_CBC, k, v);
				break;

			default:
				// Modes such as WRAP_MODE end up here. The exception is caught just below and
				// rethrown as SecurityException.
				throw new UnsupportedOperationException("invalid opmode");

			}
		} catch (Exception e) {
			throw new SecurityException("engineInit failure", e);
		}
	}

	/* (non-Javadoc)
	 * @see cfca.sadk.tls.sun.security.ssl.sec.SymEncryption#getBlockSize()
	 */
	@Override
	public int getBlockSize() {
		// Fixed at the SM4 block size of 16 bytes, whatever key or mode was given.
		return 16;
	}

	/* (non-Javadoc)
	 * @see cfca.sadk.tls.sun.security.ssl.sec.SymEncryption#update(byte[], int, int, byte[], int)
	 */
	@Override
	public int update(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
			throws SecurityException {

		int len = 0;

		try {
			switch (this.mode) {
			case Cipher.ENCRYPT_MODE:
				len = jni.encryptProcess(input, inputOffset, inputLen, output, outputOffset);
				break;

			case Cipher.DECRYPT_MODE:
				len = jni.decryptProcess(input, inputOffset, inputLen, output, outputOffset);
				break;

			default:
				throw new UnsupportedOperationException("invalid opmode");

			}

			return len;

		} catch (Exception e) {
			throw new SecurityException("engineInit failure", e);
		}
	}

	/* (non-Javadoc)
	 * @see cfca.sadk.tls.sun.security.ssl.sec.SymEncryption#getProvider()
	 */
	@Override
	public Provider getProvider() {
		// The native engine is not a JCE object, so the package's own JSSE provider is reported.
		return JSSEProvider.getInstance();
	}

	/* (non-Javadoc)
	 * @see cfca.sadk.tls.sun.security.ssl.sec.SymEncryption#update(java.nio.ByteBuffer, java.nio.ByteBuffer)
	 */
	@Override
	public int update(ByteBuffer input, ByteBuffer output) throws SecurityException {
		// The output array is sized to the input, so one call must not produce more bytes than it
		// consumes. For example, 32 input bytes leave room for at most 32 output bytes.
		byte[] in = new byte[input.remaining()];
		byte[] out = new byte[in.length];
		input.get(in);
		int len = update(in, 0, in.length, out, 0);
		output.put(out, 0, len);
		return len;
	}

	/* (non-Javadoc)
	 * @see cfca.sadk.tls.sun.security.ssl.sec.SymEncryption#doFinal()
	 */
	@Override
	public void doFinal() throws SecurityException {
	}
}
