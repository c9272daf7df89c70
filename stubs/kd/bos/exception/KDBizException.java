// 苍穹平台的替身（stand-in for the Kingdee Cosmic platform），按本项目的调用写成。
package kd.bos.exception;

/**
 * 业务异常，消息给用户看
 */
public class KDBizException extends KDException {

    public KDBizException(String message) {
        super("bos.bizException", message);
    }
}
