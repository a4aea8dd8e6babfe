package cfca.sadk.tls.util;

import java.net.URL;
import java.net.URLClassLoader;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.slf4j.LoggerFactory;

/**
 * TLSDeviceConf reads its file once, into static final fields: each case loads the classes anew,
 * in a class loader of its own, with -Dcfca.tls.device set to the given path meanwhile.
 */
public final class IsolatedDeviceConf {

	private IsolatedDeviceConf() {
	}

	public static Class<?> load(String deviceConfPath, String className) throws Exception {
		URL[] urls = { location(TLSDeviceConf.class), location(BouncyCastleProvider.class),
				location(LoggerFactory.class) };
		ClassLoader loader = new URLClassLoader(urls, null);
		System.setProperty("cfca.tls.device", deviceConfPath);
		try {
			Class.forName(TLSDeviceConf.class.getName(), true, loader);
			return Class.forName(className, true, loader);
		} finally {
			System.clearProperty("cfca.tls.device");
		}
	}

	private static URL location(Class<?> type) {
		return type.getProtectionDomain().getCodeSource().getLocation();
	}
}
