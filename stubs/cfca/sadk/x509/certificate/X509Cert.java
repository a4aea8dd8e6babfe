/*
 * Stand-in for the maker's certificate class, which can't be had: parses a DER certificate with
 * Bouncy Castle and offers the members that the trust-anchor lookup calls.
 */
package cfca.sadk.x509.certificate;

import java.io.ByteArrayInputStream;
import java.security.Provider;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AuthorityKeyIdentifier;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.SubjectKeyIdentifier;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Hex;

public class X509Cert {

	private static final Provider PROVIDER = new BouncyCastleProvider();

	private final Certificate structure;

	final X509Certificate certificate;

	public X509Cert(byte[] encoded) throws CertificateException {
		structure = Certificate.getInstance(encoded);
		certificate = (X509Certificate) CertificateFactory.getInstance("X.509", PROVIDER)
				.generateCertificate(new ByteArrayInputStream(encoded));
	}

	/**
	 * @return the subject key identifier in hex, or null when absent
	 */
	public String getSubjectKeyIdentifier() {
		Extensions extensions = structure.getTBSCertificate().getExtensions();
		SubjectKeyIdentifier keyId = extensions == null ? null : SubjectKeyIdentifier.fromExtensions(extensions);
		return keyId == null ? null : Hex.toHexString(keyId.getKeyIdentifier());
	}

	/**
	 * @return the key identifier of the authority key identifier in hex, or null when absent
	 */
	public String getAuthorityKeyIdentifier() {
		Extensions extensions = structure.getTBSCertificate().getExtensions();
		AuthorityKeyIdentifier keyId = extensions == null ? null : AuthorityKeyIdentifier.fromExtensions(extensions);
		return keyId == null || keyId.getKeyIdentifier() == null ? null : Hex.toHexString(keyId.getKeyIdentifier());
	}

	public X500Name getSubjectX500Name() {
		return structure.getSubject();
	}

	public X500Name getIssuerX500Name() {
		return structure.getIssuer();
	}

	public PublicKey getPublicKey() {
		return certificate.getPublicKey();
	}

	/**
	 * @return whether the signature verifies with the key; false, not a throw, when it doesn't
	 */
	public boolean verify(PublicKey publicKey) {
		try {
			certificate.verify(publicKey);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
