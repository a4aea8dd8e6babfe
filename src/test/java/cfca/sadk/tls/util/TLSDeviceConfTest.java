/*
 * Checks how TLSDeviceConf picks its settings file from the cfca.tls.device property, loading the
 * class afresh for each case through IsolatedDeviceConf. A file that exists supplies the settings.
 * A missing path falls back to the file inside the jar, whose defaults are JSOFT_LIB with identity
 * checking on.
 */
package cfca.sadk.tls.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TLSDeviceConfTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void loadsTheFileNamedByTheProperty() throws Exception {
		File cfg = folder.newFile("tls-device.cfg");
		Files.write(cfg.toPath(), "JCryptoDeviceType=JNI_LIB\ncheckIdentity=yes\n".getBytes(StandardCharsets.ISO_8859_1));

		Class<?> conf = IsolatedDeviceConf.load(cfg.getPath(), TLSDeviceConf.class.getName());

		assertEquals("JNI_LIB", conf.getField("deviceType").get(null));
		// checkIdentity=yes in the file still yields false.
		assertEquals(false, conf.getField("checkIdentity").get(null));
	}

	@Test
	public void usesTheBuiltInFileWhenThePathDoesNotExist() throws Exception {
		// The path lies inside the temporary folder but is never created.
		String missing = new File(folder.getRoot(), "missing.cfg").getPath();

		Class<?> conf = IsolatedDeviceConf.load(missing, TLSDeviceConf.class.getName());

		assertEquals("JSOFT_LIB", conf.getField("deviceType").get(null));
		assertEquals(true, conf.getField("checkIdentity").get(null));
		// appendME is private, so it is reached by reflection; its text must name the missing path
		// and the fallback to the jar.
		Method appendME = conf.getDeclaredMethod("appendME", StringBuilder.class);
		appendME.setAccessible(true);
		String described = appendME.invoke(null, new StringBuilder()).toString();
		assertTrue(described, described.contains(missing + " not exists, then use jar"));
	}
}
