/*
 * Adapts a javax.crypto Cipher to the SymEncryption interface, so callers use one API whether the
 * engine comes from JCE or a native library. The constructor gets the cipher through
 * JSSEJCE.getCipher. init must run before update or doFinal, and each method forwards to that one
 * Cipher, turning exceptions into SecurityException.
 */
package cfca.sadk.tls.sun.security.ssl.sec;

import cfca.sadk.lib.crypto.Session;

import java.nio.ByteBuffer;
import java.security.Provider;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;

public class JCEEncryption implements SymEncryption {

	private Cipher cipher = null;

	/**
	 * Provider choice follows JSSEJCE.getCipher: a transformation starting with "RSA" or "SM2"
	 * uses the installed providers, and any other uses the shared Bouncy Castle instance. An
	 * unknown algorithm or padding surfaces here as SecurityException.
	 */
	public JCEEncryption(String transformation, Session session) throws SecurityException {
		try {
			cipher = JSSEJCE.getCipher(transformation);
		} catch (Exception e) {
			throw new SecurityException(e);
		}
	}

	/* (non-Javadoc)
	 * @see cfca.sadk.tls.sun.security.ssl.sec.SymEncryption#init(int, javax.crypto.SecretKey, javax.crypto.spec.IvParameterSpec, java.security.SecureRandom)
	 */
	@Override
	public void init(int opmode, SecretKey key, IvParameterSpec paramSpec, SecureRandom random)
			throws SecurityException {
		try {
			cipher.init(opmode, key, paramSpec, random);
		} catch (Exception e) {
			throw new SecurityException(e);
		}
	}

	/* (non-Javadoc)
	 * @see cfca.sadk.tls.sun.security.ssl.sec.SymEncryption#getBlockSize()
	 */
	@Override
	public int getBlockSize() {
		return cipher.getBlockSize();
	}

	/* (non-Javadoc)
	 * @see cfca.sadk.tls.sun.security.ssl.sec.SymEncryption#update(byte[], int, int, byte[], int)
	 */
	@Override
	public int update(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
			throws SecurityException {
		try {
			// Returns the count of bytes written at outputOffset. For a block cipher this can be
			// less than inputLen while a partial block is held back.
			return cipher.update(input, inputOffset, inputLen, output, outputOffset);
		} catch (Exception e) {
			throw new SecurityException(e);
		}
	}

	/* (non-Javadoc)
	 * @see cfca.sadk.tls.sun.security.ssl.sec.SymEncryption#getProvider()
	 */
	@Override
	public Provider getProvider() {
		return cipher.getProvider();
	}

	/* (non-Javadoc)
	 * @see cfca.sadk.tls.sun.security.ssl.sec.SymEncryption#update(java.nio.ByteBuffer, java.nio.ByteBuffer)
	 */
	@Override
	public int update(ByteBuffer input, ByteBuffer output) throws SecurityException {
		try {
			// Both buffers' positions advance by the bytes consumed and written, and an output
			// buffer that is too small becomes SecurityException.
			return cipher.update(input, output);
		} catch (ShortBufferException e) {
			throw new SecurityException(e);
		}
	}

	/* (non-Javadoc)
	 * @see cfca.sadk.tls.sun.security.ssl.sec.SymEncryption#doFinal()
	 */
	@Override
	public void doFinal() throws SecurityException {
		try {
			// Finishes the operation and returns the cipher to the state it had right after init.
			cipher.doFinal();
		} catch (Exception e) {
			throw new SecurityException(e);
		}
	}

}
