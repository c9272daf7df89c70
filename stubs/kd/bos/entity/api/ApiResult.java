// 苍穹平台的替身（stand-in for the Kingdee Cosmic platform），按本项目的调用写成。
package kd.bos.entity.api;

import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;

public class ApiResult {

    private final String errorCode;
    private final String message;

    private ApiResult(String errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    /**
     * 异常的结果：KDException 带其错误码，其余为系统错误
     */
    public static ApiResult ex(Exception e) {
        String errorCode = e instanceof KDException ? ((KDException) e).getErrorCode() : BosErrorCode.systemError;
        return new ApiResult(errorCode, e.getMessage());
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
