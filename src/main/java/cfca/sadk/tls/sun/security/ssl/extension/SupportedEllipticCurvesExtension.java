package cfca.sadk.tls.sun.security.ssl.extension;

import org.bouncycastle.asn1.x9.ECNamedCurveTable;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.tls.TlsECCUtils;
import org.bouncycastle.jce.spec.ECParameterSpec;

public final class SupportedEllipticCurvesExtension {

	/**
	 * curveSM2 (RFC 8998).
	 */
	static final int CURVE_SM2 = 41;

	private SupportedEllipticCurvesExtension() {
	}

	/**
	 * Returns the TLS NamedCurve id of the curve and base point of spec: one of those TlsECCUtils
	 * names (1 to 28), 41 for SM2, or -1 when none matches.
	 */
	public static int getCurveIndex(ECParameterSpec spec) {
		for (int curveId = 1; curveId <= 28; curveId++) {
			if (matches(TlsECCUtils.getNameOfNamedCurve(curveId), spec)) {
				return curveId;
			}
		}
		return matches("sm2p256v1", spec) ? CURVE_SM2 : -1;
	}

	private static boolean matches(String curveName, ECParameterSpec spec) {
		X9ECParameters ecP = curveName == null ? null : ECNamedCurveTable.getByName(curveName);
		return ecP != null && ecP.getCurve().equals(spec.getCurve()) && ecP.getG().equals(spec.getG());
	}
}
