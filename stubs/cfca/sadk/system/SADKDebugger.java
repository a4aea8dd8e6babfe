/*
 * Stand-in for the maker's debugging helper, which can't be had: only the dump that the TLS code
 * logs with.
 */
package cfca.sadk.system;

import java.security.Key;

import org.bouncycastle.util.encoders.Hex;

public final class SADKDebugger {

	private SADKDebugger() {
	}

	/**
	 * The hex of a byte[], the algorithm and the hex of the encoding of a key, "null" for null.
	 */
	public static String dump(Object object) {
		if (object instanceof byte[]) {
			return Hex.toHexString((byte[]) object);
		}
		if (object instanceof Key) {
			Key key = (Key) object;
			byte[] encoded = key.getEncoded();
			return key.getAlgorithm() + ": " + (encoded == null ? "null" : Hex.toHexString(encoded));
		}
		return String.valueOf(object);
	}
}
