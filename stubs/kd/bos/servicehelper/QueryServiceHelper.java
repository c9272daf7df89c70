// 苍穹平台的替身（stand-in for the Kingdee Cosmic platform），按本项目的调用写成。
package kd.bos.servicehelper;

import java.util.HashMap;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    /**
     * 通过全部过滤条件的行，只含所列字段：带点的字段以原名保存，引用对象取其 id
     */
    public static DynamicObjectCollection query(String entity, String fields, QFilter[] filters) {
        DynamicObjectCollection rows = new DynamicObjectCollection();
        for (Map<String, Object> row : EntityStore.select(entity, filters)) {
            Map<String, Object> values = new HashMap<>();
            for (String field : fields.split(",")) {
                values.put(field.trim(), EntityStore.value(row, field.trim()));
            }
            rows.add(new DynamicObject(values));
        }
        return rows;
    }

    public static DynamicObject queryOne(String entity, String fields, QFilter[] filters) {
        DynamicObjectCollection rows = query(entity, fields, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static DataSet queryDataSet(String algoKey, String entity, String fields, QFilter[] filters, String orderBy) {
        // algoKey and orderBy are ignored here, so rows come in store order, whereas the
        // platform's queryDataSet sorts by orderBy.
        return new DataSet(query(entity, fields, filters));
    }
}
