/*
 * Account-balance query input that adds organisation lists, an account table, per-account
 * dimension groups and a sub-account switch to the shared fields. AcctAmtServiceImpl filters on
 * orgIds, not on the inherited orgId.
 */
package kd.fi.ict.mservice;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 科目余额查询参数
 */
public class AcctAmtQueryParam extends AmtQueryParam {

    private Long[] orgIds;
    private Long[] opOrgIds;
    private long accountTableId;
    // 科目id -> 多组核算维度（弹性域字段 -> 值id，null 为任意值）
    private Map<Long, List<Map<String, Long>>> accountAssgrp = new HashMap<>();
    /**
     * When false, AcctAmtServiceImpl widens every requested account to its sub-accounts, looked up
     * in accountTableId.
     */
    private boolean specialAccount;

    public Long[] getOrgIds() {
        return orgIds;
    }

    public void setOrgIds(Long[] orgIds) {
        this.orgIds = orgIds;
    }

    public Long[] getOpOrgIds() {
        return opOrgIds;
    }

    public void setOpOrgIds(Long[] opOrgIds) {
        this.opOrgIds = opOrgIds;
    }

    public long getAccountTableId() {
        return accountTableId;
    }

    public void setAccountTableId(long accountTableId) {
        this.accountTableId = accountTableId;
    }

    public Map<Long, List<Map<String, Long>>> getAccountAssgrp() {
        return accountAssgrp;
    }

    /**
     * Adds one account entry rather than replacing the map; calling it again with the same id
     * replaces that account's list. An empty list means rows of that account are not filtered by
     * dimension.
     */
    public void setAccountAssgrp(Long accountId, List<Map<String, Long>> assgrps) {
        accountAssgrp.put(accountId, assgrps);
    }

    public boolean isSpecialAccount() {
        return specialAccount;
    }

    public void setSpecialAccount(boolean specialAccount) {
        this.specialAccount = specialAccount;
    }
}
