/*
 * Performs RSA PKCS#1 v1.5 encryption and decryption with a new cipher per call from
 * JSSEJCE.getCipher. Because the transformation starts with "RSA", that cipher comes from the
 * installed providers. Both methods log their context at info level on entry, on success and on
 * failure, and wrap any exception in SecurityException.
 */
package cfca.sadk.tls.sun.security.ssl.sec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import cfca.sadk.system.SADKDebugger;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;

import javax.crypto.Cipher;

public final class RSAHelper {

	private static final Logger logger = LoggerFactory.getLogger(RSAHelper.class);
	
	static final String transformation = "RSA/ECB/PKCS1Padding";

	private RSAHelper() {
	}

	/**
	 * secureRandom supplies the random padding bytes. The output length equals the key's modulus
	 * size, for example 256 bytes for a 2048-bit key, and data can be at most that size less 11
	 * bytes.
	 */
	public static final byte[] encrypt(SecureRandom secureRandom, PublicKey encryptionKey, byte[] data)
			throws SecurityException {
		// Only the key dump and the data length are logged, not the plaintext itself.
		if (logger.isInfoEnabled()) {
			StringBuilder buffer = new StringBuilder();
			buffer.append("RSAHelper encrypt>>>>>>Running");
			buffer.append("\n encryptionKey: ");
			buffer.append(SADKDebugger.dump(encryptionKey));
			buffer.append("\n data length: ");
			buffer.append(data == null ? "null" : String.valueOf(data.length));
			logger.info(buffer.toString());
		}
		byte[] result = null;
		try {
			Cipher cipher = JSSEJCE.getCipher(transformation);
			cipher.init(Cipher.ENCRYPT_MODE, encryptionKey, secureRandom);
			result = cipher.doFinal(data);
			if (logger.isInfoEnabled()) {
				logger.info("RSAHelper encrypt<<<<<<binaryResult: " + SADKDebugger.dump(result));
			}
			return result;
		} catch (Exception e) {
			// Logs the same context as on entry; the cause itself travels inside the thrown
			// SecurityException.
			if (logger.isInfoEnabled()) {
				StringBuilder buffer = new StringBuilder();
				buffer.append("RSAHelper encrypt<<<<<<Failure");
				buffer.append("\n encryptionKey: ");
				buffer.append(SADKDebugger.dump(encryptionKey));
				buffer.append("\n data length: ");
				buffer.append(data == null ? "null" : String.valueOf(data.length));
				logger.info(buffer.toString());
			}
			throw new SecurityException(e);
		}

	}

	/**
	 * No random source is needed to unpad. A ciphertext whose padding fails to check raises an
	 * exception that reaches the caller as SecurityException.
	 */
	public static final byte[] decrypt(PrivateKey encryptionKey, byte[] encryptedData) throws SecurityException {
		// Here the whole ciphertext is dumped, while the recovered plaintext is later logged only
		// by its length.
		if (logger.isInfoEnabled()) {
			StringBuilder buffer = new StringBuilder();
			buffer.append("RSAHelper decrypt>>>>>>Running");
			buffer.append("\n encryptionKey algorithm: ");
			buffer.append(encryptionKey == null ? "null" : encryptionKey.getAlgorithm());
			buffer.append("\n encryptedData: ");
			buffer.append(SADKDebugger.dump(encryptedData));
			logger.info(buffer.toString());
		}
		byte[] result = null;
		try {
			Cipher cipher = JSSEJCE.getCipher(transformation);
			cipher.init(Cipher.DECRYPT_MODE, encryptionKey);
			result = cipher.doFinal(encryptedData);
			if (logger.isInfoEnabled())
				logger.info("RSAHelper decrypt<<<<<<result length: " + (result == null ? "null" : String.valueOf(result.length)));
			return result;
		} catch (Exception ex) {
			if (logger.isInfoEnabled()) {
				StringBuilder buffer = new StringBuilder();
				buffer.append("RSAHelper decrypt<<<<<<Failure");
				buffer.append("\n encryptionKey algorithm: ");
				buffer.append(encryptionKey == null ? "null" : encryptionKey.getAlgorithm());
				buffer.append("\n encryptedData: ");
				buffer.append(SADKDebugger.dump(encryptedData));
				logger.info(buffer.toString());
			}
			throw new SecurityException(ex);
		}
	}

}
