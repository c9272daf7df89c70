// 苍穹平台的替身（stand-in for the Kingdee Cosmic platform），按本项目的调用写成。
package kd.bos.ext.fi.accountref;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class AccountRefUtils {

    /**
     * 组织该账簿类型的账簿所用科目表，没有账簿时为 0
     */
    public static long getCurPeriodAccountTableId(long orgId, long bookTypeId, long periodId) {
        DynamicObject book = QueryServiceHelper.queryOne("gl_accountbook", "accounttable",
                new QFilter[]{new QFilter("org", "=", orgId), new QFilter("bookstype", "=", bookTypeId)});
        return book == null ? 0L : book.getLong("accounttable");
    }
}
