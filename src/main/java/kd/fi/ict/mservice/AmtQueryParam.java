/*
 * Fields shared by both query params. AmtGroupSum reads the selector and group-by names, plus the
 * book type, period and currency ids, for the common filters. The services read the rest.
 */
package kd.fi.ict.mservice;

import java.util.ArrayList;
import java.util.List;

/**
 * 科目余额与现金流量查询参数的共有部分
 */
public abstract class AmtQueryParam {

    /**
     * Used as the organisation filter only by the cash-flow service.
     */
    private long orgId;
    private long bookTypeId;
    private long periodId;
    /**
     * 0 disables the currency filter.
     */
    private long currencyId;
    /**
     * Both name lists start empty and only grow through the add methods. Amount names take a "p"
     * prefix.
     */
    private List<String> selectors = new ArrayList<>();
    private List<String> groupBys = new ArrayList<>();
    /**
     * Defaults to false, so groups whose amounts are all zero are dropped unless this is set.
     */
    private boolean returnZeroResult;

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public long getBookTypeId() {
        return bookTypeId;
    }

    public void setBookTypeId(long bookTypeId) {
        this.bookTypeId = bookTypeId;
    }

    public long getPeriodId() {
        return periodId;
    }

    public void setPeriodId(long periodId) {
        this.periodId = periodId;
    }

    public long getCurrencyId() {
        return currencyId;
    }

    public void setCurrencyId(long currencyId) {
        this.currencyId = currencyId;
    }

    public List<String> getSelectors() {
        return selectors;
    }

    public void addSelector(String selector) {
        selectors.add(selector);
    }

    public List<String> getGroupBys() {
        return groupBys;
    }

    public void addGroupBy(String groupBy) {
        groupBys.add(groupBy);
    }

    public boolean isReturnZeroResult() {
        return returnZeroResult;
    }

    public void setReturnZeroResult(boolean returnZeroResult) {
        this.returnZeroResult = returnZeroResult;
    }
}
