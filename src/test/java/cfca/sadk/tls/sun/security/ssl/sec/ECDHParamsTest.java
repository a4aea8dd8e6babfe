/*
 * Tests reading and writing of TLS ECParameters through ECDHParams. Named curves use curve type 3
 * and a two-byte id, explicit prime curves are written with type 1, and explicit binary curves
 * built by char2 use type 2. Malformed inputs must raise SSLException. Every read goes through
 * read, which also checks that the copy stream holds exactly the bytes consumed, the first byte
 * included.
 */
package cfca.sadk.tls.sun.security.ssl.sec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.util.Arrays;

import javax.net.ssl.SSLException;

import org.bouncycastle.asn1.x9.ECNamedCurveTable;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.jce.spec.ECParameterSpec;
import org.bouncycastle.math.ec.ECCurve;
import org.bouncycastle.math.field.PolynomialExtensionField;
import org.bouncycastle.util.BigIntegers;
import org.junit.Test;

public class ECDHParamsTest {

	/**
	 * Builds a Bouncy Castle ECParameterSpec from the named X9 parameters, so expected values come
	 * independently of ECDHParams.
	 */
	private static ECParameterSpec spec(String name) {
		X9ECParameters p = ECNamedCurveTable.getByName(name);
		return new ECParameterSpec(p.getCurve(), p.getG(), p.getN(), p.getH());
	}

	private static void assertSameCurve(ECParameterSpec expected, ECParameterSpec actual) {
		assertEquals(expected.getCurve(), actual.getCurve());
		assertEquals(expected.getG(), actual.getG());
		assertEquals(expected.getN(), actual.getN());
		assertEquals(expected.getH(), actual.getH());
	}

	/** Reads ECParameters whose first byte is the curve type, checking the copy made of them. */
	private static ECParameterSpec read(byte[] encoded) throws IOException {
		// The first byte is taken off the stream here, as readECParameters expects; the copy must
		// still equal the whole input, so readECParameters writes that byte into the copy as well.
		ByteArrayInputStream in = new ByteArrayInputStream(encoded);
		ByteArrayOutputStream copy = new ByteArrayOutputStream();
		ECParameterSpec spec = ECDHParams.readECParameters(copy, in.read(), in);
		assertArrayEquals(encoded, copy.toByteArray());
		return spec;
	}

	/** The explicit char2 encoding of a named binary curve. */
	private static byte[] char2(String name) throws IOException {
		// Layout: type 2, then m as 16 bits, then basis 1 for a trinomial or 2 for a pentanomial.
		// Next come the middle exponents, each with a one-byte length, then a, b, the uncompressed
		// base point, the order and the cofactor, each also with a one-byte length.
		X9ECParameters p = ECNamedCurveTable.getByName(name);
		ECCurve curve = p.getCurve();
		// The exponents are in ascending order, so the last is m and the first is 0. For sect233k1
		// they are 0, 74, 233, and the loop writes only 74. For sect163k1 they are 0, 3, 6, 7,
		// 163, and it writes 3, 6 and 7.
		int[] exponents = ((PolynomialExtensionField) curve.getField()).getMinimalPolynomial().getExponentsPresent();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(2);
		ECDHParams.putInt16To(out, exponents[exponents.length - 1]);
		out.write(exponents.length == 3 ? 1 : 2);
		for (int i = 1; i < exponents.length - 1; i++) {
			ECDHParams.putBytes8To(out, BigIntegers.asUnsignedByteArray(BigInteger.valueOf(exponents[i])));
		}
		ECDHParams.putBytes8To(out, curve.getA().getEncoded());
		ECDHParams.putBytes8To(out, curve.getB().getEncoded());
		ECDHParams.putBytes8To(out, p.getG().getEncoded(false));
		ECDHParams.putBytes8To(out, BigIntegers.asUnsignedByteArray(p.getN()));
		ECDHParams.putBytes8To(out, BigIntegers.asUnsignedByteArray(p.getH()));
		return out.toByteArray();
	}

	// reading

	@Test
	public void namedCurvesReadToTheirParametersAndUnknownIdsToSm2() throws IOException {
		// Type 3 with the 16-bit id 23 reads as secp256r1.
		assertSameCurve(spec("secp256r1"), read(new byte[] { 3, 0, 23 }));
		// Id 0xFE matches no named curve and, as the test expects, reads as SM2 instead of
		// failing.
		assertSameCurve(spec("sm2p256v1"), read(new byte[] { 3, 0, (byte) 0xFE }));
	}

	@Test
	public void explicitChar2TrinomialAndPentanomialCurvesRead() throws IOException {
		// sect233k1 exercises the trinomial basis and sect163k1 the pentanomial one.
		assertSameCurve(spec("sect233k1"), read(char2("sect233k1")));
		assertSameCurve(spec("sect163k1"), read(char2("sect163k1")));
	}

	// writing

	@Test
	public void explicitPrimeParametersWrittenReadBackEqual() throws IOException {
		for (String name : new String[] { "secp256r1", "sm2p256v1" }) {
			ECParameterSpec spec = spec(name);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ECDHParams.writeECParameters(out, 1, spec);

			// writeECParameters into a stream and getECParametersBytes must produce the same
			// bytes.
			assertArrayEquals(out.toByteArray(), ECDHParams.getECParametersBytes(spec, 1));
			assertSameCurve(spec, read(out.toByteArray()));
		}
	}

	@Test
	public void namedCurvesWriteTheirTlsIds() throws IOException {
		// 0x29 is 41, the curveSM2 id, and it reads back as the SM2 curve.
		assertArrayEquals(new byte[] { 3, 0, 0x29 }, ECDHParams.getECParametersBytes(spec("sm2p256v1"), 3));
		assertArrayEquals(new byte[] { 3, 0, 23 }, ECDHParams.getECParametersBytes(spec("secp256r1"), 3));
		assertSameCurve(spec("sm2p256v1"), read(new byte[] { 3, 0, 0x29 }));
	}

	// errors

	@Test
	public void malformedParametersAreRefused() throws IOException {
		assertRefused(new byte[] { 2, 0, (byte) 163, 3 }); // invalid basis
		assertRefused(new byte[] { 1, 0 }); // zero-length integer
		assertRefused(new byte[] { 1, 5, 1 }); // declared length beyond the data
		assertRefused(new byte[] { 4 }); // unsupported curve type
		// The one-byte prime 23 is followed by a two-byte field element, so the lengths disagree.
		assertRefused(new byte[] { 1, 1, 23, 2, 0, 0 }); // field element of the wrong length
		// m is 163 with a trinomial basis, but its single exponent is also 163, so it is not below
		// m.
		assertRefused(new byte[] { 2, 0, (byte) 163, 1, 1, (byte) 163 }); // exponent not below m
	}

	/**
	 * Only SSLException counts as a refusal. Any other IOException escapes and fails the test, and
	 * the AssertionError from fail passes through uncaught.
	 */
	private static void assertRefused(byte[] encoded) throws IOException {
		try {
			read(encoded);
			fail("accepted " + Arrays.toString(encoded));
		} catch (SSLException expected) {
		}
	}
}
