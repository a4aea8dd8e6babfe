/*
 * Reads device settings once, during class initialization, from a properties file and exposes them
 * as constants. The file path comes from the system property cfca.tls.device, or else
 * config/tls-device.cfg relative to the working directory. If that path is not a regular file, the
 * file is looked up as tls-device.cfg through the class loader. When nothing can be read, the
 * properties are empty and the defaults apply: JSOFT_LIB for deviceType, and true for
 * checkIdentity. appendME reports the chosen source and both values.
 */
package cfca.sadk.tls.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.security.AccessController;
import java.util.Properties;

import sun.security.action.GetPropertyAction;

/**
 * TLS加解密设备环境配置.
 *
 */
public abstract class TLSDeviceConf {

    /**
     * 配置文件名.
     */
    private static final String TLS_CONFIG_FILENAME = "tls-device.cfg";

    /**
     * 配置文件存在于外置系统路径.
     */
    private static final String TLS_CONFIG_EXTERNAL_FILEPATH = "config/tls-device.cfg";

    /**
     * 加密设备类型.
     */
    public static final String deviceType;
    /**
     * 对端数字证书主机地址验证.
     */
    public static final boolean checkIdentity;
    /**
     * 实际加载的配置文件来源, 用于日志输出.
     */
    private static String cfgFileLogging;

    static {
        /*
         * 首先：从外置配置中加载 {@code tls-device.cfg } 相关的运行时参数. 如果外置配置未能找到 ,
         * 那么将采用内置 {@code tls-device.cfg } 文件.
         */
        Properties properties = loadFromFile();
        /*
         * 其次：试图从加载的配置文件中获取运行时环境参数.
         */
        deviceType = properties.getProperty("JCryptoDeviceType", "JSOFT_LIB");
        // Only a case-insensitive "true" gives true, so "TRUE" is true and "yes" is false. An
        // absent key falls back to true.
        checkIdentity = "true".equalsIgnoreCase(properties.getProperty("checkIdentity", "true"));
    }

    /**
     * 加载运行时参数文件即 {@code tls-device.cfg }
     *
     * @return 加载的参数; 未能加载时为空
     */
    private static final Properties loadFromFile() {
        File file = null;

        //得到VM参数内容
        String jvmArgsFilePath = AccessController.doPrivileged(new GetPropertyAction("cfca.tls.device"));
        // An empty property value is treated like an absent one, so the default relative path is
        // used.
        if (jvmArgsFilePath != null && !(jvmArgsFilePath.isEmpty())) {
            // 指定运行时工作目录
            file = new File(jvmArgsFilePath);
        } else {
            // 默认（相对目录：外置系统路径当前）寻址目录
            file = new File(TLS_CONFIG_EXTERNAL_FILEPATH);
        }

        TLSLoggings.ENVIRONMENT_LOGGER.info("tls-device.cfg: {}", file.getAbsolutePath());
        Properties properties = new Properties();
        InputStream in = null;

        try {
            // A directory or a missing path falls through to the classpath lookup.
            if (file.isFile() && file.exists()) {
                in = new FileInputStream(file);
                cfgFileLogging = file.getAbsolutePath();
                TLSLoggings.ENVIRONMENT_LOGGER.info("tls-device.cfg load from externalFile: {}", cfgFileLogging);
            } else {
                TLSLoggings.ENVIRONMENT_LOGGER.warn("tls-device.cfg not found: {}", file.getAbsolutePath());
                TLSLoggings.ERROR_LOGGER.error("tls-device.cfg not found: {}", file.getAbsolutePath());
                //到jar包类加载目录下去加载tls-device.cfg文件
                TLSLoggings.ENVIRONMENT_LOGGER.info("tls-device.cfg trying load from internalJarFile: {}", TLS_CONFIG_FILENAME);

                ClassLoader classLoader = TLSDeviceConf.class.getClassLoader();
                TLSLoggings.ENVIRONMENT_LOGGER.info("classLoader: {}", classLoader);
                in = classLoader.getResourceAsStream(TLS_CONFIG_FILENAME);

                if (in != null) {
                    //直接从jar包中找资源文件的内容，不去指定系统目录了
                    URL url = classLoader.getResource(TLS_CONFIG_FILENAME);
                    // The URL is fetched only to make the log text show where the resource came
                    // from. The stream opened above is what gets read.
                    if (url != null) {

                        cfgFileLogging = file.getAbsolutePath() + " not exists, then use jar-->" + url.getPath();
                    } else {
                        cfgFileLogging = file.getAbsolutePath() + " not exists, then use jar~";
                    }

                    TLSLoggings.ENVIRONMENT_LOGGER.info("tls-device.cfg load from internalJarFile: {}", cfgFileLogging);
                } else {
                    TLSLoggings.ENVIRONMENT_LOGGER.warn("tls-device.cfg dot not load from internalJarFile");
                }
            }
        } catch (Exception e) {
            // Any failure while opening is logged as a stack trace. Clearing in means the empty
            // properties are returned and the defaults apply.
            e.printStackTrace();
            in = null;
        }

        if (in == null) {
            return properties;
        }
        try {
            TLSLoggings.ENVIRONMENT_LOGGER.info("tls-device.cfg load from start: {}", cfgFileLogging);
            // If load fails partway, the error is swallowed and the keys read so far are kept.
            properties.load(in);
            TLSLoggings.ENVIRONMENT_LOGGER.info("tls-device.cfg load from end: {}", cfgFileLogging);
        } catch (Exception e) {
            // 加载失败时返回已读取的参数
        } finally {
            try {
                // The finally block closes the stream whether loading succeeded or not.
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return properties;
    }

    /**
     * 输出加密设备配置信息.
     *
     * @return 追加后的 {@code builder }
     */
    final static StringBuilder appendME(StringBuilder builder) {
        builder.append("\n");
        builder.append("\n TLS兼容配置: ");
        builder.append("\n###############################################");
        // cfgFileLogging stays null when neither the file nor the classpath resource was found, so
        // "null" is printed here.
        builder.append("\n  tls-device.cfg=").append(cfgFileLogging);
        builder.append("\n  deviceType=").append(deviceType);
        builder.append("\n  checkIdentity=").append(checkIdentity);
        builder.append("\n###############################################");
        return builder;
    }
}
