/*
 * Finds the trust anchor that issued a certificate and builds a chain array that ends with that
 * anchor's certificate. findTrustAnchor walks the anchor set and accepts the first anchor whose
 * issuer checks pass and whose public key verifies the certificate's signature. For anchors that
 * hold a certificate, it hands the issuer checks to match. The two toArray overloads copy a
 * CertPath or a certificate array into an array one slot longer and put the anchor's certificate
 * in the last slot.
 */
package cfca.sadk.tls.sun.security.validator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import cfca.sadk.x509.certificate.X509Cert;
import cfca.sadk.x509.certificate.X509CertVerifier;

import java.io.IOException;
import java.security.PublicKey;
import java.security.cert.CertPath;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.TrustAnchor;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

abstract class TrustAnchorHelper {

    private static final Logger LOG = LoggerFactory.getLogger(TrustAnchorHelper.class);

    protected static TrustAnchor findTrustAnchor(X509Certificate cert,
            Set<TrustAnchor> trustAnchors) throws Exception {
        TrustAnchor trust = null;

        PublicKey trustPublicKey = null;

        Exception invalidKeyEx = null;

        // The issuer is compared against each anchor, either through match or directly against the
        // anchor's CA name.
        X500Principal certIssuer = cert.getIssuerX500Principal();

        X509CertSelector certSelectX509 = new X509CertSelector();

        certSelectX509.setCertificate(cert);
        try {
            // Encoding the issuer can fail with IOException, which is rethrown as a
            // CertificateException so callers only handle certificate errors.
            certSelectX509.setSubject(certIssuer.getEncoded());
        } catch (IOException ex) {
            throw new CertificateException(
                    "Cannot set subject search criteria for trust anchor.",
                    ex);
        }
        Iterator<TrustAnchor> iter = trustAnchors.iterator();
        // The loop ends as soon as an anchor survives an iteration, so the first acceptable anchor
        // in iteration order wins.
        while (iter.hasNext() && trust == null) {
            trust = iter.next();
            if (trust.getTrustedCert() != null) {

                // The selector only carries the certificate set above, so this compares the input
                // certificate with the anchor's certificate.
                if (match(certSelectX509.getCertificate(), trust.getTrustedCert())) {
                    trustPublicKey = trust.getTrustedCert().getPublicKey();
                } else {
                    trust = null;
                }
            } else if (trust.getCAName() != null && trust.getCAPublicKey() != null) {

                try {
                    // A CA name that is not a valid X.500 string throws IllegalArgumentException,
                    // and that anchor is skipped rather than failing the search.
                    X500Principal caName = new X500Principal(trust.getCAName());

                    if (certIssuer.equals(caName)) {
                        trustPublicKey = trust.getCAPublicKey();
                    } else {
                        trust = null;
                    }
                } catch (IllegalArgumentException ex) {
                    trust = null;
                }
            } else {
                // An anchor with neither a certificate nor both a CA name and a CA key cannot be
                // matched.
                trust = null;
            }

            if (trustPublicKey != null) {
                try {
                    // A failed verification drops the candidate and resets the key, so the next
                    // anchor starts clean; the last failure is kept in invalidKeyEx.
                    cert.verify(trustPublicKey);
                } catch (Exception ex) {
                    invalidKeyEx = ex;
                    trust = null;
                    trustPublicKey = null;
                }
            }
        }
        // This throws only when no anchor was accepted and at least one signature check failed; if
        // no anchor matched at all, null is returned.
        if (trust == null && invalidKeyEx != null) {
            throw new CertificateException(
                    "TrustAnchor found but certificate validation failed.",
                    invalidKeyEx);
        }
        return trust;
    }

    public static boolean match(X509Certificate cert, X509Certificate trustCert) throws Exception {
        X509Cert xcert = new X509Cert(cert.getEncoded());
        X509Cert x509TrustCert = new X509Cert(trustCert.getEncoded());
        boolean issuerKeyidMatch = true;
        if (x509TrustCert.getSubjectKeyIdentifier() != null) {
            issuerKeyidMatch = x509TrustCert.getSubjectKeyIdentifier().equals(xcert.getAuthorityKeyIdentifier());
        }
        // The method rejects only when both the DN and the key identifier disagree. A trust
        // certificate without a subject key identifier keeps issuerKeyidMatch true, so the DN
        // result does not decide the outcome in that case.
        boolean issuerDNMatch = x509TrustCert.getSubjectX500Name().equals(xcert.getIssuerX500Name());
        if (! issuerDNMatch &&
                ! issuerKeyidMatch) {
            LOG.info("ValidatorHelper.match:  issuer DNs and KeyIdentifiers don't match");
            return false;
        }
        boolean verifyDate = X509CertVerifier.verifyCertDate(xcert);
        if (!verifyDate) {
            LOG.info("ValidatorHelper.match:  cert is expired");
            return false;
        }
        boolean signResult = xcert.verify(x509TrustCert.getPublicKey());
        if (!signResult) {
            LOG.info("ValidatorHelper.match: issuer verify failed");
            return false;
        }
        return true;

    }

    static final X509Certificate[] toArray(CertPath path, TrustAnchor anchor)
            throws CertificateException {

        X509Certificate[] chain = null;

        if (path != null && anchor != null) {
            List<? extends Certificate> certs = path.getCertificates();
            // Example: a path of two certificates gives an array of length 3, with [0] leaf, [1]
            // intermediate and [2] the anchor's certificate.
            chain = new X509Certificate[certs.size() + 1];
            certs.toArray(chain);

            X509Certificate trustedCert = anchor.getTrustedCert();
            if (trustedCert == null) {
                // An anchor given only as a CA name and key cannot fill the last slot, so it is
                // rejected here.
                throw new TLSValidatorException("TrustAnchor must be specified as certificate");
            }

            chain[chain.length - 1] = trustedCert;
        } else {
            // When the path or the anchor is null, the shared TLSValidator.CHAIN0 value is
            // returned instead of a new array.
            chain = TLSValidator.CHAIN0;
        }

        return chain;
    }

    static final X509Certificate[] toArray(X509Certificate[] x509Certs,
            TrustAnchor anchor) throws CertificateException {

        X509Certificate[] chain = null;

        if (x509Certs != null && anchor != null) {
            // This overload follows the same steps as the CertPath version, working from a plain
            // array.
            List<? extends Certificate> certs = Arrays.asList(x509Certs);
            chain = new X509Certificate[certs.size() + 1];
            certs.toArray(chain);

            X509Certificate trustedCert = anchor.getTrustedCert();
            if (trustedCert == null) {
                throw new TLSValidatorException("TrustAnchor must be specified as certificate");
            }

            chain[chain.length - 1] = trustedCert;
        } else {
            chain = TLSValidator.CHAIN0;
        }

        return chain;
    }
}
