// 苍穹平台的替身（stand-in for the Kingdee Cosmic platform），按本项目的调用写成。
package kd.bos.orm;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.orm.query.QFilter;

/**
 * 内存实体库，代替平台的数据库：实体名 -> 行，每行是字段 -> 值；引用其他实体的字段是带 id 的嵌套对象
 */
public class EntityStore {

    private static final ObjectMapper MAPPER = new ObjectMapper()
            .enable(DeserializationFeature.USE_BIG_DECIMAL_FOR_FLOATS, DeserializationFeature.USE_LONG_FOR_INTS);

    private static final Pattern DATE = Pattern.compile("\\d{4}-\\d{2}-\\d{2}");

    private static Map<String, List<Map<String, Object>>> entities = new HashMap<>();

    /**
     * 载入 {"entity": [{...行...}, ...], ...} 形式的 JSON 文件：整数为 Long，小数为 BigDecimal，yyyy-MM-dd 为日期
     */
    @SuppressWarnings("unchecked")
    public static void load(String path) throws IOException {
        entities = (Map<String, List<Map<String, Object>>>) convert(MAPPER.readValue(new File(path), Map.class));
    }

    @SuppressWarnings("unchecked")
    private static Object convert(Object value) {
        if (value instanceof Map) {
            ((Map<String, Object>) value).replaceAll((key, val) -> convert(val));
        } else if (value instanceof List) {
            ((List<Object>) value).replaceAll(EntityStore::convert);
        } else if (value instanceof String && DATE.matcher((String) value).matches()) {
            return java.sql.Date.valueOf((String) value);
        }
        return value;
    }

    /**
     * 实体中通过全部过滤条件的行
     */
    public static List<Map<String, Object>> select(String entity, QFilter[] filters) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> row : entities.getOrDefault(entity, Collections.emptyList())) {
            boolean pass = true;
            for (QFilter filter : filters) {
                pass = pass && filter.test(row);
            }
            if (pass) {
                rows.add(row);
            }
        }
        return rows;
    }

    /**
     * 行中属性的值：带点的属性进入引用对象，引用对象取其 id
     */
    public static Object value(Map<String, Object> row, String property) {
        Object value = row;
        for (String name : property.split("\\.")) {
            if (!(value instanceof Map)) {
                return null;
            }
            value = ((Map<?, ?>) value).get(name);
        }
        return value instanceof Map ? ((Map<?, ?>) value).get("id") : value;
    }
}
