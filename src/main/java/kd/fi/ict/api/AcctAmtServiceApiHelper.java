/*
 * Exposes POST /getAcctAmtApi in the "ict" controller, returning account reconciliation amounts as
 * a JSON string. The request model is converted to ids, queried through AcctAmtServiceImpl, and
 * its flex columns are mapped back to dimension codes. The same model instance must be used for
 * both steps, because flexToNumberData relies on mappings recorded during conversion.
 */
package kd.fi.ict.api;

import java.util.List;
import java.util.Map;

import kd.bos.entity.api.ApiResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.custom.annotation.ApiRequestBody;
import kd.bos.openapi.common.custom.annotation.ApiResponseBody;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.util.JSONUtils;
import kd.fi.ict.mservice.AcctAmtServiceImpl;

@ApiController(value = "ict", desc = "科目对账数据查询接口")
public class AcctAmtServiceApiHelper {

    private static final Log log = LogFactory.getLog(AcctAmtServiceApiHelper.class);

    private static final String DATAEXAMPLE = "[{\"org\":10000,\"pendfor\":-13.00}]";

    @ApiPostMapping(value = "/getAcctAmtApi")
    public CustomApiResult<@ApiResponseBody(value = "data", example = DATAEXAMPLE) String> getAcctAmtApi(
            @ApiRequestBody AcctAmtQueryParamApi model) {
        // Stays empty unless every step succeeds; the failure path returns before it is used.
        String strData = "";
        try {
            AcctAmtServiceImpl impl = new AcctAmtServiceImpl();
            List<Map<String, Object>> data = impl.getAcctAmtData(model.toAcctAmtQueryParam());
            data = model.flexToNumberData(data);
            strData =JSONUtils.toString(data);
        } catch (Exception e) {
            // Every exception, including KDBizException validation failures, is logged and turned
            // into a failed result carrying ApiResult's error code and message.
            log.error("get acctamt fail ： " + e.getMessage(), e);
            // 这里获取系统生成的异常信息，并封装到 CustomApiResult
            ApiResult apiResult = ApiResult.ex(e);
            return CustomApiResult.fail(apiResult.getErrorCode(), apiResult.getMessage());
        }
        return CustomApiResult.success(strData);
    }
}
