// 苍穹平台的替身（stand-in for the Kingdee Cosmic platform），按本项目的调用写成。
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    /**
     * 通过全部过滤条件的整行，引用字段为 DynamicObject
     */
    public static DynamicObject[] load(String entity, String fields, QFilter[] filters) {
        // The fields argument is ignored and whole rows are returned, whereas the platform loads
        // only the listed properties.
        return EntityStore.select(entity, filters).stream().map(DynamicObject::new).toArray(DynamicObject[]::new);
    }
}
