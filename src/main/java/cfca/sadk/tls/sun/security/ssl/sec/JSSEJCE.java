/*
 * Centralises how the TLS code gets JCA/JCE engines and chooses a provider for each request. Seven
 * factories bind to one shared Bouncy Castle instance held in SADK. Signatures, ciphers, key
 * stores and cert stores follow name-based rules that may defer to the installed providers or to
 * JSSEProvider. getSymEncryption picks between the native SM4 engine and a JCE cipher from the
 * configured device type.
 */
package cfca.sadk.tls.sun.security.ssl.sec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import cfca.sadk.lib.crypto.Session;
import cfca.sadk.tls.sun.security.ssl.JSSEProvider;
import cfca.sadk.tls.util.TLSDeviceConf;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.Signature;
import java.security.cert.CertStore;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.CollectionCertStoreParameters;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;

public final class JSSEJCE {

    /**
     * Engines are requested with this object directly, so they come from this instance whether or
     * not a provider of that kind is registered globally.
     */
    public static final Provider SADK = new BouncyCastleProvider();
    
	public static final String SIGNATURE_RAWECDSA = "NONEwithECDSA";

	static final String SIGNATURE_RAWSM2DSA = "NONEwithSM2";
	
	public static final String SIGNATURE_RAWRSA = "NONEwithRSA";
	
	public static final String SIGNATURE_SSLRSA = "MD5andSHA1withRSA";
  
    private JSSEJCE() {
    }

    /**
     * Only two names get a fixed provider: NONEwithRSA comes from SADK and MD5andSHA1withRSA from
     * JSSEProvider. Any other name, such as SHA256withRSA, is resolved by the installed providers
     * in priority order.
     */
    public static Signature getSignature(String algorithm) throws NoSuchAlgorithmException {
	Signature signature = null;
	if (SIGNATURE_RAWRSA.equals(algorithm))
	    signature = Signature.getInstance(SIGNATURE_RAWRSA, SADK);
	else if (SIGNATURE_SSLRSA.equals(algorithm))
	    signature = Signature.getInstance(SIGNATURE_SSLRSA, JSSEProvider.getInstance());
	else
	    signature = Signature.getInstance(algorithm);
	return signature;
    }

  public static Cipher getCipher(String transformation) throws NoSuchAlgorithmException, NoSuchPaddingException {
	 // The prefix check is case sensitive. "RSA/ECB/PKCS1Padding" goes to the installed providers,
	 // while "SM4/CBC/NoPadding" or "rsa/..." is taken from SADK.
	 if (transformation.startsWith("RSA") || transformation.startsWith("SM2"))
		 return Cipher.getInstance(transformation);
	 
	 return Cipher.getInstance(transformation, SADK);
  }

  public static SymEncryption getSymEncryption(String transformation, Session session) throws SecurityException {
	 // Only an exact "JNI_LIB" device type together with an "SM4/CBC" prefix selects the native
	 // engine. The rest of the string, such as a padding name, is not passed on, and the native
	 // engine always runs SM4-CBC. Otherwise a JCE-backed engine is built, which can throw
	 // SecurityException.
	 if ("JNI_LIB".equals(TLSDeviceConf.deviceType) && transformation.startsWith("SM4/CBC"))
		 return new JNIEncryption();

	 return new JCEEncryption(transformation, session);
  }

  public static KeyStore getDefaultKeyStore(String defaultKeyStoreType, String defaultKeyStoreProvider)
      throws NoSuchProviderException, KeyStoreException {
    KeyStore ks = null;
	// A null or empty provider name means the installed providers are searched. Otherwise the
	// named provider must be registered, or NoSuchProviderException is thrown.
	if (defaultKeyStoreProvider == null || defaultKeyStoreProvider.length() == 0)
		ks = KeyStore.getInstance(defaultKeyStoreType);
    else
    	ks = KeyStore.getInstance(defaultKeyStoreType, defaultKeyStoreProvider);
    return ks;
  }

  static Mac getMac(String algorithm) throws NoSuchAlgorithmException {
	  return Mac.getInstance(algorithm, SADK);
  }

  public static KeyAgreement getAgreement(String algorithm) throws NoSuchAlgorithmException {
	  return KeyAgreement.getInstance(algorithm, SADK);
  }

  public static KeyFactory getKeyFactory(String algorithm) throws NoSuchAlgorithmException {
	  return KeyFactory.getInstance(algorithm, SADK);
  }

  public static CertificateFactory getCertificateFactory(String algorithm) throws CertificateException {
	  return CertificateFactory.getInstance(algorithm, SADK);
  }

  public static MessageDigest getMessageDigest(String algorithm) throws NoSuchAlgorithmException {
	  return MessageDigest.getInstance(algorithm, SADK);
  }

  public static AlgorithmParameters getAlgorithmParameters(String algorithm) throws NoSuchAlgorithmException {
	  return AlgorithmParameters.getInstance(algorithm, SADK);
  }

  public static KeyPairGenerator getKeyPairGenerator(String algorithm) throws NoSuchAlgorithmException {
	  return KeyPairGenerator.getInstance(algorithm, SADK);
  }

  public static CertStore getCertStore(String algorithm, CollectionCertStoreParameters parameters)
      throws NoSuchAlgorithmException, InvalidAlgorithmParameterException {
	  // The store type is always "Collection" and is looked up among the installed providers,
	  // whatever algorithm is passed.
	  return CertStore.getInstance("Collection", parameters);
  }
}
