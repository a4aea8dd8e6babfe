/*
 * Compares the JCE and JNI implementations of SymEncryption for SM4 in CBC mode without padding.
 * Both must give the same ciphertext, decrypt each other's output and handle byte arrays and
 * ByteBuffers alike. The test also checks that JSSEJCE.getSymEncryption returns JNIEncryption when
 * a device file sets JNI_LIB and JCEEncryption in the test's own class loader. The JNI case is
 * loaded in an isolated class loader.
 */
package cfca.sadk.tls.sun.security.ssl.sec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import cfca.sadk.lib.crypto.Session;
import cfca.sadk.tls.util.IsolatedDeviceConf;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.util.encoders.Hex;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SymEncryptionTest {

	private static final String SM4_CBC = "SM4/CBC/NoPadding";

	private static final SecretKeySpec KEY = new SecretKeySpec(Hex.decode("0123456789abcdeffedcba9876543210"), "SM4");

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Calls init and then one update into an output array of the input's length; the assertion
	 * requires update to report every input byte as written in that single call, with no doFinal.
	 */
	private static byte[] run(SymEncryption encryption, int opmode, byte[] iv, byte[] input) {
		encryption.init(opmode, KEY, new IvParameterSpec(iv), null);
		byte[] output = new byte[input.length];
		assertEquals(input.length, encryption.update(input, 0, input.length, output, 0));
		return output;
	}

	@Test
	public void jceAndJniGiveTheSm4SampleAndDecryptBack() {
		byte[] iv = new byte[16];
		byte[] plain = Hex.decode("0123456789abcdeffedcba9876543210" + "00112233445566778899aabbccddeeff");

		byte[] jce = run(new JCEEncryption(SM4_CBC, null), Cipher.ENCRYPT_MODE, iv, plain);
		byte[] jni = run(new JNIEncryption(), Cipher.ENCRYPT_MODE, iv, plain);

		// With a zero IV, the first CBC block is plain SM4 of the first plaintext block, so it
		// must equal the standard SM4 sample ciphertext for this key.
		assertEquals("681edf34d206965e86b3e94f536e4246", Hex.toHexString(jni, 0, 16));
		assertArrayEquals(jce, jni);
		// Cross-decryption: JNI decrypts the JCE output and JCE decrypts the JNI output.
		assertArrayEquals(plain, run(new JNIEncryption(), Cipher.DECRYPT_MODE, iv, jce));
		assertArrayEquals(plain, run(new JCEEncryption(SM4_CBC, null), Cipher.DECRYPT_MODE, iv, jni));
	}

	@Test
	public void jceAndJniAgreeThroughByteBuffers() {
		byte[] iv = Hex.decode("000102030405060708090a0b0c0d0e0f");
		// 48 bytes are three SM4 blocks; the 64-byte output leaves spare room, so the position
		// check proves exactly 48 bytes were written.
		byte[] plain = new byte[48];
		Arrays.fill(plain, (byte) 0x5A);
		byte[][] results = new byte[2][];
		SymEncryption[] encryptions = { new JCEEncryption(SM4_CBC, null), new JNIEncryption() };
		for (int i = 0; i < encryptions.length; i++) {
			ByteBuffer input = ByteBuffer.wrap(plain);
			ByteBuffer output = ByteBuffer.allocate(64);
			encryptions[i].init(Cipher.ENCRYPT_MODE, KEY, new IvParameterSpec(iv), null);

			assertEquals(48, encryptions[i].update(input, output));
			assertEquals(0, input.remaining());
			assertEquals(48, output.position());
			results[i] = Arrays.copyOf(output.array(), 48);

			ByteBuffer decrypted = ByteBuffer.allocate(48);
			encryptions[i].init(Cipher.DECRYPT_MODE, KEY, new IvParameterSpec(iv), null);
			// flip limits output to the 48 written bytes and rewinds it for reading; the cast is
			// needed where flip returns Buffer.
			encryptions[i].update((ByteBuffer) output.flip(), decrypted);
			assertArrayEquals(plain, decrypted.array());
		}
		assertArrayEquals(results[0], results[1]);
	}

	@Test
	public void theDeviceTypeChoosesTheEncryption() throws Exception {
		// The file sets JCryptoDeviceType=JNI_LIB, and IsolatedDeviceConf loads JSSEJCE afresh
		// with the property pointing at that file.
		File cfg = folder.newFile("tls-device.cfg");
		Files.write(cfg.toPath(), "JCryptoDeviceType=JNI_LIB\n".getBytes(StandardCharsets.ISO_8859_1));
		Class<?> jni = IsolatedDeviceConf.load(cfg.getPath(), JSSEJCE.class.getName());
		// The method is found by reflection with the Session class of the isolated loader, because
		// the test's own Session is a different class there. For the same reason the
		// implementations are compared by class name.
		Class<?> session = jni.getClassLoader().loadClass(Session.class.getName());
		Object chosen = jni.getMethod("getSymEncryption", String.class, session).invoke(null, SM4_CBC, null);

		assertEquals(JNIEncryption.class.getName(), chosen.getClass().getName());
		// In the test's own class loader, which never read the JNI_LIB file, the same call gives
		// JCEEncryption.
		assertEquals(JCEEncryption.class, JSSEJCE.getSymEncryption(SM4_CBC, null).getClass());
	}

	@Test(expected = SecurityException.class)
	public void jniRefusesAnOpmodeOtherThanEncryptOrDecrypt() {
		new JNIEncryption().init(Cipher.WRAP_MODE, KEY, new IvParameterSpec(new byte[16]), null);
	}
}
