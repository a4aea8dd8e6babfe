package cfca.sadk.tls.sun.security.ssl;

import java.security.Provider;

/**
 * The TLS layer's own provider: serves the MD5andSHA1withRSA signature of TLS 1.0 and SSL 3.0.
 */
public final class JSSEProvider extends Provider {

	private static final long serialVersionUID = 1L;

	private static final JSSEProvider INSTANCE = new JSSEProvider();

	private JSSEProvider() {
		super("TLSProvider", 1.0, "TLS provider (MD5andSHA1withRSA signature of TLS 1.0 and SSL 3.0)");
		put("Signature.MD5andSHA1withRSA", RSASignature.class.getName());
	}

	public static JSSEProvider getInstance() {
		return INSTANCE;
	}
}
