/*
 * Stand-in for the maker's native symmetric cipher of its crypto kit, which can't be had. It does
 * SM4 in CBC mode without padding through Bouncy Castle's SM4Engine.
 */
package cryptokit.jni;

import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

public class JNISymAlg {

	public static final int NID_ChinaSM4_CBC = 1;

	private BufferedBlockCipher cipher;

	public void encryptInit(int nid, byte[] key, byte[] iv) {
		init(true, nid, key, iv);
	}

	public void decryptInit(int nid, byte[] key, byte[] iv) {
		init(false, nid, key, iv);
	}

	private void init(boolean forEncryption, int nid, byte[] key, byte[] iv) {
		if (nid != NID_ChinaSM4_CBC) {
			throw new IllegalArgumentException("unsupported nid: " + nid);
		}
		cipher = new BufferedBlockCipher(new CBCBlockCipher(new SM4Engine()));
		cipher.init(forEncryption, new ParametersWithIV(new KeyParameter(key), iv));
	}

	/**
	 * @return the count of bytes written to out
	 */
	public int encryptProcess(byte[] in, int inOff, int len, byte[] out, int outOff) {
		return cipher.processBytes(in, inOff, len, out, outOff);
	}

	/**
	 * @return the count of bytes written to out
	 */
	public int decryptProcess(byte[] in, int inOff, int len, byte[] out, int outOff) {
		return cipher.processBytes(in, inOff, len, out, outOff);
	}
}
