/*
 * Signs and verifies in the RSA form of TLS 1.0 and SSL 3.0. Each update feeds the data to MD5 and
 * SHA-1 together, and sign or verify passes the 36-byte concatenation of both digests to a raw RSA
 * signature. Each init resets both digests before it keys the raw signature, so data left over
 * from an unfinished operation is dropped.
 */
package cfca.sadk.tls.sun.security.ssl;

import cfca.sadk.tls.sun.security.ssl.sec.JSSEJCE;

import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.SignatureSpi;

/**
 * The RSA signature of TLS 1.0 and SSL 3.0: PKCS#1 v1.5 over MD5(data) || SHA-1(data), without a
 * DigestInfo.
 */
public final class RSASignature extends SignatureSpi {

	private final MessageDigest md5;

	private final MessageDigest sha1;

	/**
	 * Raw RSA signature from JSSEJCE; it only ever receives the 36 digest bytes and never the data
	 * itself.
	 */
	private final Signature rawRsa;

	public RSASignature() throws NoSuchAlgorithmException {
		md5 = JSSEJCE.getMessageDigest("MD5");
		sha1 = JSSEJCE.getMessageDigest("SHA-1");
		rawRsa = JSSEJCE.getSignature(JSSEJCE.SIGNATURE_RAWRSA);
	}

	@Override
	protected void engineInitVerify(PublicKey publicKey) throws InvalidKeyException {
		md5.reset();
		sha1.reset();
		rawRsa.initVerify(publicKey);
	}

	@Override
	protected void engineInitSign(PrivateKey privateKey) throws InvalidKeyException {
		md5.reset();
		sha1.reset();
		rawRsa.initSign(privateKey);
	}

	@Override
	protected void engineUpdate(byte b) {
		md5.update(b);
		sha1.update(b);
	}

	@Override
	protected void engineUpdate(byte[] b, int off, int len) {
		md5.update(b, off, len);
		sha1.update(b, off, len);
	}

	@Override
	protected byte[] engineSign() throws SignatureException {
		rawRsa.update(digests());
		return rawRsa.sign();
	}

	@Override
	protected boolean engineVerify(byte[] sigBytes) throws SignatureException {
		rawRsa.update(digests());
		return rawRsa.verify(sigBytes);
	}

	/**
	 * Places 16 MD5 bytes at offsets 0 to 15 and 20 SHA-1 bytes at 16 to 35. MessageDigest.digest
	 * also resets each digest, ready for the next operation.
	 */
	private byte[] digests() {
		byte[] hashes = new byte[36];
		System.arraycopy(md5.digest(), 0, hashes, 0, 16);
		System.arraycopy(sha1.digest(), 0, hashes, 16, 20);
		return hashes;
	}

	/**
	 * Neither named parameters nor their lookup are supported; both calls always throw.
	 */
	@Override
	@Deprecated
	protected void engineSetParameter(String param, Object value) {
		throw new InvalidParameterException("Parameters not supported");
	}

	@Override
	@Deprecated
	protected Object engineGetParameter(String param) {
		throw new InvalidParameterException("Parameters not supported");
	}
}
