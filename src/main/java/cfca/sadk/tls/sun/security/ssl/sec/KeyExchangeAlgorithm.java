/*
 * Lists the key exchange kinds for cipher suites, each with the name toString returns and an
 * allowed flag that isAvailable reports. Every constant except K_NULL is allowed.
 */
package cfca.sadk.tls.sun.security.ssl.sec;

public enum KeyExchangeAlgorithm {
	K_NULL("NULL", false),
	K_ECDHE_SM2DSA("ECDHE_SM2DSA", true),
	K_SM2PKEA_SM2DSA("SM2PKEA_SM2DSA", true),
    K_RSAPKEA("RSAPKEA", true),
    K_RSA("RSA", true),
    K_SCSV("SCSV", true);//Signaling Cipher Suite Value (and it's not any one real cipher)
	public final String name;
    public final boolean allowed;
    KeyExchangeAlgorithm(String name, boolean allowed) {
        this.name = name;
        this.allowed = allowed;
    }
    boolean isAvailable() {
        return allowed;
    }
    @Override
    public String toString() { return name; }
}
