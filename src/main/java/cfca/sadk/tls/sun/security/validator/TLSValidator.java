package cfca.sadk.tls.sun.security.validator;

import java.security.cert.CertificateException;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.Set;

/**
 * Validates a certificate chain against a set of trust anchors.
 */
public class TLSValidator extends TrustAnchorHelper {

	public static final X509Certificate[] CHAIN0 = {};

	private final Set<TrustAnchor> trustAnchors;

	public TLSValidator(Set<TrustAnchor> trustAnchors) {
		this.trustAnchors = trustAnchors;
	}

	/**
	 * Checks each certificate against the next and the last against the trust anchors.
	 *
	 * @param chain the chain, leaf first, without the anchor
	 * @return the chain with the anchor's certificate last
	 */
	public X509Certificate[] validate(X509Certificate[] chain) throws CertificateException {
		try {
			for (int i = 0; i + 1 < chain.length; i++) {
				if (!match(chain[i], chain[i + 1])) {
					throw new TLSValidatorException("Certificate chain link " + i + " does not match");
				}
			}
			TrustAnchor anchor = findTrustAnchor(chain[chain.length - 1], trustAnchors);
			if (anchor == null) {
				throw new TLSValidatorException("No trusted certificate found");
			}
			return toArray(chain, anchor);
		} catch (CertificateException e) {
			throw e;
		} catch (Exception e) {
			throw new CertificateException(e);
		}
	}
}
