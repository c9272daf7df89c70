// 苍穹平台的替身（stand-in for the Kingdee Cosmic platform），按本项目的调用写成。
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 日志写到 java.util.logging
 */
public class LogFactory {

    public static Log getLog(Class<?> type) {
        Logger logger = Logger.getLogger(type.getName());
        return (message, e) -> logger.log(Level.SEVERE, message, e);
    }
}
