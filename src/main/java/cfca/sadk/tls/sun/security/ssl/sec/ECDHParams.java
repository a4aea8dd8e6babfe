package cfca.sadk.tls.sun.security.ssl.sec;

import org.bouncycastle.asn1.x9.ECNamedCurveTable;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.tls.ECBasisType;
import org.bouncycastle.crypto.tls.ECCurveType;
import org.bouncycastle.crypto.tls.TlsECCUtils;
import org.bouncycastle.jce.spec.ECParameterSpec;
import org.bouncycastle.math.ec.ECCurve;
import org.bouncycastle.math.ec.ECFieldElement;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.BigIntegers;
import cfca.sadk.tls.sun.security.ssl.extension.SupportedEllipticCurvesExtension;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;

public final class ECDHParams {
	private ECDHParams() {
	}

	/**
	 * Reads encoded parameters and creates an ECParameterSpec out of them.
	 * Every byte read is also copied to the output stream.
	 * 
	 * @param curveType an {@link ECCurveType}: explicit prime, explicit char2 or named curve
	 * @param input     the encoded ECParameters
	 * @throws IOException
	 */
	public static final ECParameterSpec readECParameters(OutputStream byteBufferOutputStream, int curveType,
			InputStream input) throws IOException {
		byteBufferOutputStream.write(curveType);

		switch (curveType) {
		case ECCurveType.explicit_char2:
			// int m, short basis, int k1, k2, k3 (unsigned byte)
			// ECFieldElement a, b
			// byte[] base
			// BigInteger order, int cofactor
			int m = ECDHParams.getInt16From(input);
			ECDHParams.putInt16To(byteBufferOutputStream, m);

			short basis = (short) ECDHParams.getInt8From(input);
			ECDHParams.putInt8To(byteBufferOutputStream, basis);
			if (!ECBasisType.isValid(basis)) {
				throw new SSLHandshakeException("Invalid ECParameter: ECBasisType=" + basis);
			}

			int k1 = readECExponent(byteBufferOutputStream, m, input);
			int k2 = -1, k3 = -1;
			if (basis == ECBasisType.ec_basis_pentanomial) {
				k2 = readECExponent(byteBufferOutputStream, m, input);
				k3 = readECExponent(byteBufferOutputStream, m, input);
			}

			BigInteger a = readECFieldElement(byteBufferOutputStream, m, input);

			BigInteger b = readECFieldElement(byteBufferOutputStream, m, input);

			byte[] baseEncoding = ECDHParams.getBytes8From(input);
			ECDHParams.putBytes8To(byteBufferOutputStream, baseEncoding);

			BigInteger order = readECParameter(byteBufferOutputStream, input);

			BigInteger cofactor = readECParameter(byteBufferOutputStream, input);

			ECCurve.F2m curve = null;
			if (basis == ECBasisType.ec_basis_pentanomial) {
				curve = new ECCurve.F2m(m, k1, k2, k3, a, b, order, cofactor);
			} else {
				curve = new ECCurve.F2m(m, k1, a, b, order, cofactor);
			}

			if ((baseEncoding != null) && baseEncoding.length >= 1) {
				ECPoint base = curve.decodePoint(baseEncoding);
				return new ECParameterSpec(curve, base, order, cofactor);
			}
			throw new SSLHandshakeException("Invalid ECParameter: encoding");
		case ECCurveType.explicit_prime:
			// BigInteger p
			// ECFieldElement a, b
			// byte[] base
			// BigInteger order, int cofactor
			BigInteger prime_p = readECParameter(byteBufferOutputStream, input);

			a = readECFieldElement(byteBufferOutputStream, prime_p.bitLength(), input);

			b = readECFieldElement(byteBufferOutputStream, prime_p.bitLength(), input);

			baseEncoding = ECDHParams.getBytes8From(input);
			ECDHParams.putBytes8To(byteBufferOutputStream, baseEncoding);

			order = readECParameter(byteBufferOutputStream, input);

			cofactor = readECParameter(byteBufferOutputStream, input);

			ECCurve.Fp fp = new ECCurve.Fp(prime_p, a, b, order, cofactor);

			if ((baseEncoding == null) || baseEncoding.length < 1) {
				throw new SSLHandshakeException("Invalid ECParameter: encoding");
			}

			ECPoint base = fp.decodePoint(baseEncoding);

			return new ECParameterSpec(fp, base, order, cofactor);
		case ECCurveType.named_curve:
			// int curveId
			int namedCurve = ECDHParams.getInt16From(input);

			ECDHParams.putInt16To(byteBufferOutputStream, namedCurve);
			return getParametersForNamedCurve(namedCurve);
		default:
			throw new SSLHandshakeException("Unsupported ECCurveType: " + curveType);
		}
	}

	/**
	 * Reads in an exponent and checks that it is within range given the field size.
	 * 
	 * @param fieldSize
	 */
	static final int readECExponent(OutputStream byteBufferOutputStream, int fieldSize, InputStream input)
			throws IOException {

		BigInteger K = readECParameter(byteBufferOutputStream, input);

		if (K.bitLength() < 32) {
			int k = K.intValue();
			if ((k <= 0) || (k >= fieldSize)) {
				throw new SSLHandshakeException("Invalid ECParameter: fieldSize=" + fieldSize);
			}
			return k;
		}

		throw new SSLHandshakeException("Invalid ECParameter: fieldSize=" + fieldSize);
	}

	/**
	 * Reads in the encoding of an ECFieldElement.
	 *
	 * @param fieldSize
	 * @throws IOException
	 */
	static final BigInteger readECFieldElement(OutputStream byteBufferOutputStream, int fieldSize, InputStream input)
			throws IOException {
		// Note that X.62 refers to ECFieldElements as FieldElements.
		int requiredLength = (fieldSize + 7) / 8;
		byte[] encoding = ECDHParams.getBytes8From(input);

		if (encoding.length != requiredLength) {
			throw new SSLHandshakeException("Invalid ECParameter: fieldSize=" + fieldSize);
		}
		byteBufferOutputStream.write(encoding.length);
		byteBufferOutputStream.write(encoding, 0, encoding.length);

		return new BigInteger(1, encoding);
	}

	/**
	 * Reads in an encoded integer.
	 *
	 * @param input
	 * @throws IOException
	 */
	static final BigInteger readECParameter(OutputStream byteBufferOutputStream, InputStream input) throws IOException {
		byte[] bytes = ECDHParams.getBytes8From(input);

		if (bytes.length == 0) {
			throw new SSLHandshakeException("Invalid ECParameter: BigInteger opaqueLength = 0");
		}
		byteBufferOutputStream.write(bytes.length);
		byteBufferOutputStream.write(bytes, 0, bytes.length);
		return new BigInteger(1, bytes);
	}

	static final ECParameterSpec getParametersForNamedCurve(int namedCurve) {
		String curveName = TlsECCUtils.getNameOfNamedCurve(namedCurve);

		if (curveName == null) {
			// unknown curve ids fall back to SM2
			curveName = "sm2p256v1";
		}

		X9ECParameters ecP = ECNamedCurveTable.getByName(curveName);

		if (ecP == null) {
			return null;
		}

		return new ECParameterSpec(ecP.getCurve(), ecP.getG(), ecP.getN(), ecP.getH());
	}

	// ------------------------------------------------------------------------------//

	/**
	 * Encode the ECParameters data on an output stream.
	 *
	 * @throws IOException on error
	 */
	public static final void writeECParameters(OutputStream byteBufferOutputStream, int curveType,
			ECParameterSpec ecParameters) throws IOException {

		switch (curveType) {
		case ECCurveType.explicit_prime:
			ECCurve curve = ecParameters.getCurve();

			// write curve type
			ECDHParams.putInt8To(byteBufferOutputStream, ECCurveType.explicit_prime);

			// write p
			writeECParameter(byteBufferOutputStream, curve.getField().getCharacteristic());

			// write eq a
			writeECFieldElement(byteBufferOutputStream, curve.getA());

			// write eq b
			writeECFieldElement(byteBufferOutputStream, curve.getB());

			// write base point G value
			writeECPoint(byteBufferOutputStream, ecParameters.getG());

			// write order
			writeECParameter(byteBufferOutputStream, ecParameters.getN());

			// write cofactor value
			writeECParameter(byteBufferOutputStream, ecParameters.getH());
			break;

		case ECCurveType.named_curve:
			int curveId = SupportedEllipticCurvesExtension.getCurveIndex(ecParameters);

			// write curve type
			ECDHParams.putInt8To(byteBufferOutputStream, ECCurveType.named_curve);

			// write curve name
			ECDHParams.putInt16To(byteBufferOutputStream, curveId);
			break;
		}
	}

	/**
	 * Encode the encoding of a BigInteger.
	 *
	 * @throws IOException on error
	 */
	static final void writeECParameter(OutputStream byteBufferOutputStream, BigInteger x) throws IOException {
		ECDHParams.putBytes8To(byteBufferOutputStream, BigIntegers.asUnsignedByteArray(x));
	}

	/**
	 * Encode the encoding of an ECPoint.
	 *
	 * @throws IOException on error
	 */
	static final void writeECPoint(OutputStream byteBufferOutputStream, ECPoint point) throws IOException {
		// first, normalize the point
		ECPoint normed = point.normalize();

		byte[] X = normed.getXCoord().getEncoded();
		byte[] Y = normed.getYCoord().getEncoded();

		byte[] publicQ = new byte[1 + X.length + Y.length];
		publicQ[0] = (byte) 4; // uncompressed
		System.arraycopy(X, 0, publicQ, 1, X.length);
		System.arraycopy(Y, 0, publicQ, 1 + X.length, Y.length);

		ECDHParams.putBytes8To(byteBufferOutputStream, publicQ);
	}

	/**
	 * Encode the encoding of an ECFieldElement.
	 *
	 * @throws IOException on error
	 */
	static final void writeECFieldElement(OutputStream byteBufferOutputStream, ECFieldElement x) throws IOException {
		ECDHParams.putBytes8To(byteBufferOutputStream, x.getEncoded());
	}

	// ------------------------------------------------------------------------------//

	/**
	 * Add 8-bit integer into the output stream.
	 */
	public static final void putInt8To(OutputStream outputStream, int x) throws IOException {
		outputStream.write(x);
	}

	/**
	 * Add 16-bit integer into the output stream.
	 */
	public static final void putInt16To(OutputStream outputStream, int x) throws IOException {
		outputStream.write(x >> 8);
		outputStream.write(x);
	}

	/**
	 * Add 24-bit integer into the output stream.
	 */
	public static final void putInt24To(OutputStream outputStream, int x) throws IOException {
		outputStream.write(x >> 16);
		outputStream.write(x >> 8);
		outputStream.write(x);
	}

	/**
	 * Add 32-bit integer into the output stream.
	 */
	public static final void putInt32To(OutputStream outputStream, int x) throws IOException {
		outputStream.write(x >> 24);
		outputStream.write(x >> 16);
		outputStream.write(x >> 8);
		outputStream.write(x);
	}

	/**
	 * Add the byte array with one-byte vector header into the output stream.
	 */
	public static final void putBytes8To(OutputStream outputStream, byte[] x) throws IOException {
		if (x == null) {
			ECDHParams.putInt8To(outputStream, 0);
			return;
		}
		ECDHParams.putInt8To(outputStream, x.length);
		outputStream.write(x, 0, x.length);
	}

	/**
	 * Add the byte array with two-byte vector header into the output stream.
	 */
	public static final void putBytes16To(OutputStream outputStream, byte[] x) throws IOException {
		if (x == null) {
			ECDHParams.putInt16To(outputStream, 0);
			return;
		}
		ECDHParams.putInt16To(outputStream, x.length);
		outputStream.write(x, 0, x.length);
	}

	/**
	 * Add the byte array with three-byte vector header into the output stream.
	 */
	public static final void putBytes24To(OutputStream outputStream, byte[] x) throws IOException {
		if (x == null) {
			ECDHParams.putInt24To(outputStream, 0);
			return;
		}
		ECDHParams.putInt24To(outputStream, x.length);
		outputStream.write(x, 0, x.length);
	}

	/**
	 * Get 8-bit integer from the input stream.
	 */
	public static final int getInt8From(InputStream input) throws IOException {
		return input.read();
	}

	/**
	 * Get 16-bit integer from the input stream.
	 */
	public static final int getInt16From(InputStream input) throws IOException {
		return ((input.read() << 8) | input.read());
	}

	/**
	 * Get 24-bit integer from the input stream.
	 */
	public static final int getInt24From(InputStream input) throws IOException {
		return ((input.read() << 16) | (input.read() << 8) | input.read());
	}

	/**
	 * Get 32-bit integer from the input stream.
	 */
	public static final int getInt32From(InputStream input) throws IOException {
		return ((input.read() << 24) | (input.read() << 16) | (input.read() << 8) | input.read());
	}

	/**
	 * Get the byte array with one-byte vector header from the input stream.
	 * Only the content is returned.
	 */
	public static final byte[] getBytes8From(InputStream input) throws IOException {
		int n = ECDHParams.getInt8From(input);
		ECDHParams.verifyLengthFrom(input, n);

		byte[] x = new byte[n];
		input.read(x, 0, n);
		return x;
	}

	/**
	 * Get the byte array with two-byte vector header from the input stream.
	 * Only the content is returned.
	 */
	public static final byte[] getBytes16From(InputStream input) throws IOException {
		int n = ECDHParams.getInt16From(input);
		ECDHParams.verifyLengthFrom(input, n);

		byte[] x = new byte[n];
		input.read(x, 0, n);
		return x;
	}

	/**
	 * Get the byte array with three-byte vector header from the input stream.
	 * Only the content is returned.
	 */
	public static final byte[] getBytes24From(InputStream input) throws IOException {
		int n = ECDHParams.getInt24From(input);
		ECDHParams.verifyLengthFrom(input, n);

		byte[] x = new byte[n];
		input.read(x, 0, n);
		return x;
	}

	/**
	 * Checks that the declared vector length is available in the input stream.
	 */
	static final void verifyLengthFrom(InputStream input, int n) throws IOException {
		if (n > input.available()) {
			throw new SSLException("Not enough data to fill declared vector size");
		}
	}

	// ------------------------------------------------------------------------------//
	public static byte[] getECParametersBytes(ECParameterSpec ecParameters, int curveType) {
		ByteArrayOutputStream out = new ByteArrayOutputStream(1024);
		try {
			ECDHParams.writeECParameters(out, curveType, ecParameters);
		} catch (IOException e) {
			throw new RuntimeException("Could not encode ecParameters", e);
		}
		return out.toByteArray();
	}
}
