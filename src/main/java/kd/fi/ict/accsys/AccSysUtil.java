/*
 * Looks up the gl_accountbook row for an organisation and book type, reading only its period type.
 * It wraps that value in an AccountBookInfo, or returns null when no row matches.
 */
package kd.fi.ict.accsys;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class AccSysUtil {

    /**
     * 组织该账簿类型的账簿，没有时为 null
     */
    public static AccountBookInfo getBookFromAccSys(long orgId, long bookTypeId) {
        DynamicObject book = QueryServiceHelper.queryOne("gl_accountbook", "periodtype",
                new QFilter[]{new QFilter("org", "=", orgId), new QFilter("bookstype", "=", bookTypeId)});
        return book == null ? null : new AccountBookInfo(book.getLong("periodtype"));
    }
}
