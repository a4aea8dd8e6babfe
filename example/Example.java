/*
 * Prints the TLS device settings, then encodes the SM2 curve as TLS ECParameters of curve type 3
 * and reads them back, checking that curve and base point survive. Finally it encrypts two blocks
 * with SM4 in CBC mode through whichever SymEncryption JSSEJCE hands out.
 */
import cfca.sadk.tls.sun.security.ssl.sec.ECDHParams;
import cfca.sadk.tls.sun.security.ssl.sec.JSSEJCE;
import cfca.sadk.tls.sun.security.ssl.sec.SymEncryption;
import cfca.sadk.tls.util.Hexifys;
import cfca.sadk.tls.util.TLSDeviceConf;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.ECNamedCurveTable;
import org.bouncycastle.jce.spec.ECParameterSpec;

/** Uses the library as a caller would: device settings, SM2 ECParameters, SM4 record encryption. */
public class Example {

	public static void main(String[] args) throws Exception {
		System.out.println("deviceType = " + TLSDeviceConf.deviceType);
		System.out.println("checkIdentity = " + TLSDeviceConf.checkIdentity);

		ECParameterSpec sm2 = ECNamedCurveTable.getParameterSpec("sm2p256v1");
		byte[] encoded = ECDHParams.getECParametersBytes(sm2, 3);
		ByteArrayInputStream in = new ByteArrayInputStream(encoded);
		// readECParameters takes the curve type byte already read from the stream, then the rest
		// of it; the ByteArrayOutputStream receives a copy of the bytes read and is not used here.
		ECParameterSpec read = ECDHParams.readECParameters(new ByteArrayOutputStream(), in.read(), in);
		System.out.println("SM2 ECParameters = " + Hexifys.hexify(encoded) + ", read back as SM2: "
				+ (read.getCurve().equals(sm2.getCurve()) && read.getG().equals(sm2.getG())));

		// The null Session leaves JSSEJCE to choose the JCE or JNI implementation from the device
		// settings; the printed class name shows which one was chosen.
		SymEncryption sm4 = JSSEJCE.getSymEncryption("SM4/CBC/NoPadding", null);
		sm4.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(new byte[16], "SM4"), new IvParameterSpec(new byte[16]), null);
		// This string is exactly 32 ASCII bytes, two 16-byte SM4 blocks, because NoPadding accepts
		// only whole blocks.
		byte[] plain = "two SM4 blocks, thirty-two bytes".getBytes("US-ASCII");
		byte[] cipher = new byte[plain.length];
		// A single update writes all 32 ciphertext bytes from offset 0; doFinal is never called.
		sm4.update(plain, 0, plain.length, cipher, 0);
		System.out.println("SM4/CBC through " + sm4.getClass().getSimpleName() + ":");
		System.out.println(Hexifys.dump("  ", cipher));
	}
}
