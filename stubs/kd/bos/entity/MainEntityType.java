// 苍穹平台的替身（stand-in for the Kingdee Cosmic platform），按本项目的调用写成。
package kd.bos.entity;

import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;

public class MainEntityType {

    private final String entity;

    public MainEntityType(String entity) {
        this.entity = entity;
    }

    /**
     * 实体的行有此字段时返回字段名，否则 null
     */
    public String getProperty(String name) {
        // The property is found from stored rows, so an entity with no rows reports none; the
        // platform answers from metadata.
        boolean has = EntityStore.select(entity, new QFilter[0]).stream().anyMatch(row -> row.containsKey(name));
        return has ? name : null;
    }
}
