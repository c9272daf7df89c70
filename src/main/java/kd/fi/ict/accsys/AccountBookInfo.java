/*
 * Immutable holder for an account book's period type id, built by AccSysUtil from a gl_accountbook
 * row.
 */
package kd.fi.ict.accsys;

/**
 * 账簿信息
 */
public class AccountBookInfo {

    private final long periodTypeId;

    public AccountBookInfo(long periodTypeId) {
        this.periodTypeId = periodTypeId;
    }

    public long getPeriodTypeId() {
        return periodTypeId;
    }
}
