package cfca.sadk.tls.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * TLS加解密设备环境配置信息日志输出.
 *
 */
public final class TLSLoggings {

    /**
     * 环境日志.
     */
    public static final Logger ENVIRONMENT_LOGGER = LoggerFactory.getLogger("environmentLogger");
    /**
     * 调试日志.
     */
    public static final Logger DEBUG_LOGGER = LoggerFactory.getLogger("debugLogger");
    /**
     * 系统日志.
     */
    public static final Logger SYSTEM_LOGGER = LoggerFactory.getLogger("systemLogger");
    /**
     * 异常日志.
     */
    public static final Logger ERROR_LOGGER = LoggerFactory.getLogger("exceptionLogger");

}
