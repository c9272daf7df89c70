// 苍穹开放 API 宿主的替身（stand-in for the Kingdee Cosmic open-API host）：载入演示数据，
// 按路径找到 @ApiController 的方法，把请求体绑定到 @ApiRequestBody 模型，调用并打印 CustomApiResult 的 JSON。
package apihost;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.custom.annotation.ApiRequestBody;
import kd.bos.orm.EntityStore;
import kd.bos.util.JSONUtils;
import kd.fi.ict.api.AcctAmtServiceApiHelper;
import kd.fi.ict.api.CfAmtServiceApiHelper;

public class ApiHost {

    /**
     * Relative path handed to EntityStore.load at the start of main, so the demo rows are loaded
     * before any controller method runs.
     */
    public static final String DEMO_DATA = "example/demo-data.json";

    private static final Class<?>[] CONTROLLERS = {AcctAmtServiceApiHelper.class, CfAmtServiceApiHelper.class};

    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * 参数：API 路径、请求体 JSON 文件，如 /ict/getAcctAmtApi example/acctamt-request.json
     */
    public static void main(String[] args) throws Exception {
        EntityStore.load(DEMO_DATA);
        // args[0] is the API path and args[1] is the request-body file, read as UTF-8. With fewer
        // than two arguments, main fails here before any call.
        String body = new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8);
        try {
            System.out.println(JSONUtils.toString(call(args[0], body)));
        } catch (IllegalArgumentException e) {
            System.err.println(e.getMessage());
            System.exit(1);
        }
    }

    /**
     * 调用路径为 "/" + 控制器 value + @ApiPostMapping value 的方法
     */
    public static Object call(String path, String body) throws Exception {
        for (Class<?> controller : CONTROLLERS) {
            for (Method method : controller.getMethods()) {
                ApiPostMapping mapping = method.getAnnotation(ApiPostMapping.class);
                // The path is "/" + controller value + mapping value. For example, a controller
                // value "ict" with mapping "/getAcctAmtApi" matches "/ict/getAcctAmtApi". The
                // first match wins, so a duplicate path resolves to whichever method getMethods
                // lists first.
                if (mapping == null || !path.equals("/" + controller.getAnnotation(ApiController.class).value() + mapping.value())) {
                    continue;
                }
                Parameter[] params = method.getParameters();
                Object[] args = new Object[params.length];
                for (int i = 0; i < params.length; i++) {
                    // Parameters without @ApiRequestBody are passed as null. The body is parsed
                    // again for each annotated parameter.
                    if (params[i].isAnnotationPresent(ApiRequestBody.class)) {
                        args[i] = bind(params[i].getType(), MAPPER.readTree(body));
                    }
                }
                // A fresh controller instance is created for every call. Exceptions thrown by the
                // target method arrive wrapped in InvocationTargetException.
                return method.invoke(controller.getDeclaredConstructor().newInstance(), args);
            }
        }
        throw new IllegalArgumentException("No API at " + path);
    }

    // 按 @ApiParam 字段名绑定请求体
    private static Object bind(Class<?> type, JsonNode body) throws Exception {
        Object model = type.getDeclaredConstructor().newInstance();
        for (Field field : type.getDeclaredFields()) {
            // Only fields declared on the model class itself are bound, so superclass fields are
            // not. JSON keys that match no @ApiParam field are ignored, and absent keys leave the
            // constructor default.
            if (field.isAnnotationPresent(ApiParam.class) && body.has(field.getName())) {
                field.setAccessible(true);
                // Converting with the field's generic type lets collection fields receive properly
                // typed elements rather than raw JSON nodes.
                field.set(model, MAPPER.convertValue(body.get(field.getName()), MAPPER.constructType(field.getGenericType())));
            }
        }
        return model;
    }
}
