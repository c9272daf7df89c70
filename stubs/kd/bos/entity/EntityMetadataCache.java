// 苍穹平台的替身（stand-in for the Kingdee Cosmic platform），按本项目的调用写成。
package kd.bos.entity;

public class EntityMetadataCache {

    public static MainEntityType getDataEntityType(String entity) {
        return new MainEntityType(entity);
    }
}
