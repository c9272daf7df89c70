// 苍穹平台的替身（stand-in for the Kingdee Cosmic platform），按本项目的调用写成。
package kd.bos.algo;

import kd.bos.dataentity.entity.DynamicObject;

public class Row {

    private final DynamicObject values;

    public Row(DynamicObject values) {
        this.values = values;
    }

    public String getString(String field) {
        return values.getString(field);
    }

    public Long getLong(String field) {
        return values.getLong(field);
    }
}
