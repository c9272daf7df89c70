// 苍穹平台的替身（stand-in for the Kingdee Cosmic platform），按本项目的调用写成。
package kd.bos.exception;

public class BosErrorCode {

    public static final String systemError = "bos.systemError";
}
