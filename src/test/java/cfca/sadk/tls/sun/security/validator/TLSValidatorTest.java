/*
 * Tests TLSValidator on a small EC certificate hierarchy built once per class: a self-signed root,
 * an intermediate it signs, a leaf the intermediate signs, and an unrelated self-signed root. Each
 * certificate carries subject and authority key identifiers. Validation must append the matching
 * anchor's certificate after the chain. It must refuse a leaf signed with the wrong key, an
 * expired leaf and a chain whose top has no anchor. It must also refuse an anchor given only as
 * name and key, because that anchor has no certificate to append.
 */
package cfca.sadk.tls.sun.security.validator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.BeforeClass;
import org.junit.Test;

public class TLSValidatorTest {

	private static final long DAY = 24L * 60 * 60 * 1000;

	private static KeyPair rootKeys, otherRootKeys, intermediateKeys, leafKeys;

	private static X509Certificate root, otherRoot, intermediate, leaf;

	/**
	 * Incremented by each certificate call, so every certificate gets a distinct serial number.
	 */
	private static int serial;

	/**
	 * Issuer name and issuer keys are passed separately, so a certificate can name one issuer yet
	 * be signed by, and carry the key identifier of, another key. notBefore is always two days
	 * back.
	 */
	private static X509Certificate certificate(String subject, KeyPair subjectKeys, String issuer, KeyPair issuerKeys,
			long notAfter) throws Exception {
		JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(new X500Name(issuer),
				BigInteger.valueOf(++serial), new Date(System.currentTimeMillis() - 2 * DAY), new Date(notAfter),
				new X500Name(subject), subjectKeys.getPublic());
		JcaX509ExtensionUtils extensions = new JcaX509ExtensionUtils();
		builder.addExtension(Extension.subjectKeyIdentifier, false,
				extensions.createSubjectKeyIdentifier(subjectKeys.getPublic()));
		builder.addExtension(Extension.authorityKeyIdentifier, false,
				extensions.createAuthorityKeyIdentifier(issuerKeys.getPublic()));
		return new JcaX509CertificateConverter().getCertificate(
				builder.build(new JcaContentSignerBuilder("SHA256withECDSA").build(issuerKeys.getPrivate())));
	}

	/**
	 * Valid until one day from now.
	 */
	private static X509Certificate certificate(String subject, KeyPair subjectKeys, String issuer, KeyPair issuerKeys)
			throws Exception {
		return certificate(subject, subjectKeys, issuer, issuerKeys, System.currentTimeMillis() + DAY);
	}

	@BeforeClass
	public static void makeCertificates() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
		generator.initialize(256);
		rootKeys = generator.generateKeyPair();
		otherRootKeys = generator.generateKeyPair();
		intermediateKeys = generator.generateKeyPair();
		leafKeys = generator.generateKeyPair();
		root = certificate("CN=Root", rootKeys, "CN=Root", rootKeys);
		otherRoot = certificate("CN=Other Root", otherRootKeys, "CN=Other Root", otherRootKeys);
		intermediate = certificate("CN=Intermediate", intermediateKeys, "CN=Root", rootKeys);
		leaf = certificate("CN=Leaf", leafKeys, "CN=Intermediate", intermediateKeys);
	}

	/**
	 * Each anchor is built from a whole certificate without name constraints.
	 */
	private static Set<TrustAnchor> anchors(X509Certificate... certificates) {
		Set<TrustAnchor> anchors = new HashSet<TrustAnchor>();
		for (X509Certificate certificate : certificates) {
			anchors.add(new TrustAnchor(certificate, null));
		}
		return anchors;
	}

	@Test
	public void validateReturnsTheChainWithItsAnchorLast() throws Exception {
		X509Certificate[] chain = new TLSValidator(anchors(otherRoot, root)).validate(
				new X509Certificate[] { leaf, intermediate });

		// The set also holds otherRoot, but only root matches the intermediate, so root alone is
		// appended after it.
		assertArrayEquals(new X509Certificate[] { leaf, intermediate, root }, chain);
	}

	@Test
	public void brokenLinksExpiredCertificatesAndUnknownAnchorsAreRefused() throws Exception {
		// Names Intermediate as issuer but is signed with otherRootKeys, so the link from leaf to
		// intermediate must fail.
		X509Certificate forged = certificate("CN=Leaf", leafKeys, "CN=Intermediate", otherRootKeys);
		// Expired one day ago; the test expects the link check to refuse it although the signature
		// is correct.
		X509Certificate expired = certificate("CN=Leaf", leafKeys, "CN=Intermediate", intermediateKeys,
				System.currentTimeMillis() - DAY);

		assertRefused(anchors(root), forged, intermediate);
		assertRefused(anchors(root), expired, intermediate);
		// Only otherRoot is trusted, while the intermediate was issued by Root.
		assertRefused(anchors(otherRoot), leaf, intermediate);
	}

	@Test
	public void anAnchorGivenByNameAndKeyIsFoundButCannotEndTheChain() throws Exception {
		// An anchor built from name and key has no trusted certificate.
		TrustAnchor byName = new TrustAnchor(root.getSubjectX500Principal().getName(), rootKeys.getPublic(), null);
		Set<TrustAnchor> anchors = Collections.singleton(byName);

		// The lookup still finds this anchor for the intermediate. validate then fails while
		// appending the anchor and reports the message checked below.
		assertSame(byName, TrustAnchorHelper.findTrustAnchor(intermediate, anchors));
		try {
			new TLSValidator(anchors).validate(new X509Certificate[] { leaf, intermediate });
			fail("validated");
		} catch (TLSValidatorException e) {
			assertEquals("TrustAnchor must be specified as certificate", e.getMessage());
		}
	}

	/**
	 * Only TLSValidatorException counts as a refusal. Any other exception becomes an
	 * AssertionError, and the AssertionError from fail, being an Error, passes both catches.
	 */
	private static void assertRefused(Set<TrustAnchor> anchors, X509Certificate... chain) {
		try {
			new TLSValidator(anchors).validate(chain);
			fail("validated " + chain[0].getSubjectX500Principal());
		} catch (TLSValidatorException expected) {
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
