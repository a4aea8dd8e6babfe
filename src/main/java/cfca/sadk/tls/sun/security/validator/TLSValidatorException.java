package cfca.sadk.tls.sun.security.validator;

import java.security.cert.CertificateException;

/**
 * Thrown by TLSValidator when it refuses a chain; as a CertificateException, callers can catch
 * either type.
 */
public class TLSValidatorException extends CertificateException {

	private static final long serialVersionUID = 1L;

	public TLSValidatorException(String message) {
		super(message);
	}
}
