/*
 * Stand-in for the maker's certificate checks, which can't be had: the validity date check alone.
 */
package cfca.sadk.x509.certificate;

import java.security.cert.CertificateException;

public final class X509CertVerifier {

	private X509CertVerifier() {
	}

	/**
	 * @return whether now lies within the certificate's validity
	 */
	public static boolean verifyCertDate(X509Cert cert) {
		try {
			cert.certificate.checkValidity();
			return true;
		} catch (CertificateException e) {
			return false;
		}
	}
}
