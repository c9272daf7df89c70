// 苍穹平台的替身（stand-in for the Kingdee Cosmic platform），按本项目的调用写成。
package kd.bos.servicehelper.basedata;

import kd.bos.orm.query.QFilter;

public class BaseDataServiceHelper {

    /**
     * 该组织可用的基础资料：useorg 为该组织
     */
    public static QFilter getBaseDataFilter(String entity, long orgId) {
        return new QFilter("useorg", "=", orgId);
    }
}
