// 苍穹平台的替身（stand-in for the Kingdee Cosmic platform），按本项目的调用写成。
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;

/**
 * 一行数据：字段 -> 值，引用对象是嵌套的 Map
 */
public class DynamicObject {

    private final Map<String, Object> values;

    public DynamicObject(Map<String, Object> values) {
        this.values = values;
    }

    public Object get(String name) {
        return values.get(name);
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : value.toString();
    }

    public long getLong(String name) {
        Object value = get(name);
        return value == null ? 0L : ((Number) value).longValue();
    }

    public BigDecimal getBigDecimal(String name) {
        Object value = get(name);
        return value == null ? BigDecimal.ZERO : new BigDecimal(value.toString());
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    @SuppressWarnings("unchecked")
    public DynamicObject getDynamicObject(String name) {
        Object value = get(name);
        return value == null ? null : new DynamicObject((Map<String, Object>) value);
    }
}
