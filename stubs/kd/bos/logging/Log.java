// 苍穹平台的替身（stand-in for the Kingdee Cosmic platform），按本项目的调用写成。
package kd.bos.logging;

public interface Log {

    void error(String message, Throwable e);
}
