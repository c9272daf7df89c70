// 苍穹平台的替身（stand-in for the Kingdee Cosmic platform），按本项目的调用写成。
package kd.bos.util;

import java.io.IOException;

import com.fasterxml.jackson.databind.ObjectMapper;

public class JSONUtils {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    public static String toString(Object value) throws IOException {
        return MAPPER.writeValueAsString(value);
    }
}
