/*
 * Exposes a POST endpoint that runs the cash flow reconciliation query for a CfAmtQueryParamApi
 * request and returns the rows as a JSON string. It converts the request to id form, queries
 * through CfAmtServiceImpl, maps dimension ids back to numbers on the same model, then serializes
 * the result. Any exception along the way is logged and returned as a failed result.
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
import kd.fi.ict.mservice.CfAmtQueryParam;
import kd.fi.ict.mservice.CfAmtServiceImpl;

@ApiController(value = "ict", desc = "现金流量对账数据查询接口")
public class CfAmtServiceApiHelper {

    private static final Log log = LogFactory.getLog(CfAmtServiceApiHelper.class);

    private static final String DATAEXAMPLE = "[{\"org\":10000,\"pamount\":-14.00}]";

    /**
     * 现金流量对账数据查询
     * @param model
     * @return
     */
    @ApiPostMapping(value = "/getCfAmtApi")
    public CustomApiResult<@ApiResponseBody(value = "data", example = DATAEXAMPLE) String>
    getCfAmtApi(@ApiRequestBody CfAmtQueryParamApi model) {
        String strData = "";
        try {
            CfAmtServiceImpl impl = new CfAmtServiceImpl();
            // Conversion must come first, since it fills the model's flexfield map that
            // flexToNumberData reads on the returned rows.
            CfAmtQueryParam queryParam = model.toCfAmtQueryParam();
            List<Map<String,Object>> data = impl.getCashFlowAmountData(queryParam);
            data=model.flexToNumberData(data);
            strData = JSONUtils.toString(data);
        } catch (Exception e) {
            log.error("get cfamt fail ： " + e.getMessage(),e);
            // Validation errors from the conversion and query failures alike end here and are
            // returned as a failure with the error code and message, never thrown to the caller.
            ApiResult apiResult = ApiResult.ex(e);
            return CustomApiResult.fail(apiResult.getErrorCode(), apiResult.getMessage());
        }
        return CustomApiResult.success(strData);
    }



}
