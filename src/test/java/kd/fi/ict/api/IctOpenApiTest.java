/*
 * Runs the account-amount and cash-flow-amount endpoints end to end against demo rows loaded once
 * into the in-memory entity store, and compares the JSON they return with expected arrays. Each
 * request starts from a base request file, has a small override object merged onto its top level,
 * and goes through ApiHost.call. The result is then turned into a tree: the success helpers parse
 * its data field a second time because that field holds JSON text, while the failure test reads
 * status and message directly. Expected values are compared as JSON trees, so key order inside an
 * object does not matter but the order of rows in an array does.
 */
package kd.fi.ict.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import apihost.ApiHost;
import kd.bos.orm.EntityStore;

/**
 * 两个接口经开放 API 宿主调用，请求取自 example/ 的请求文件，再覆盖部分字段
 */
class IctOpenApiTest {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    @BeforeAll
    static void loadDemoData() throws Exception {
        // Runs once before every test and replaces the whole store, so each call in this class
        // starts from the demo rows alone.
        EntityStore.load(ApiHost.DEMO_DATA);
    }

    // 单引号写的 JSON
    private static JsonNode json(String text) throws Exception {
        // Every single quote becomes a double quote, so a value inside these literals cannot
        // contain an apostrophe.
        return MAPPER.readTree(text.replace('\'', '"'));
    }

    private static JsonNode call(String path, String requestFile, String overrides) throws Exception {
        ObjectNode body = (ObjectNode) MAPPER.readTree(new File(requestFile));
        // setAll replaces whole top-level fields, so an override such as accountAssgrp swaps out
        // the file's entire map rather than merging into it. The override "{}" leaves the request
        // unchanged, and any override that is not a JSON object fails at the cast.
        body.setAll((ObjectNode) json(overrides));
        // valueToTree converts whatever ApiHost.call returns into a tree, so callers can read
        // status, message and data by name.
        return MAPPER.valueToTree(ApiHost.call(path, body.toString()));
    }

    private static JsonNode acctAmt(String overrides) throws Exception {
        JsonNode result = call("/ict/getAcctAmtApi", "example/acctamt-request.json", overrides);
        // The data field arrives as JSON text, so it is parsed a second time to compare rows
        // rather than strings.
        return MAPPER.readTree(result.get("data").asText());
    }

    private static JsonNode cfAmt(String overrides) throws Exception {
        JsonNode result = call("/ict/getCfAmtApi", "example/cfamt-request.json", overrides);
        return MAPPER.readTree(result.get("data").asText());
    }

    /**
     * Rows are compared in order, so the endpoint must return C001 before C002.
     */
    @Test
    void acctAmtSumsByOrgOpOrgAndDimension() throws Exception {
        // 下级科目 112201 的 C002 行计入 1122
        assertEquals(json("[{'org':10000,'oporg':10001,'pdebitlocal':170.00,'pendlocal':170.00,'assgrp':{'0001':{'number':'C001'}}},"
                + "{'org':10000,'oporg':10001,'pdebitlocal':50.00,'pendlocal':50.00,'assgrp':{'0001':{'number':'C002'}}}]"), acctAmt("{}"));
    }

    /**
     * Each value is an override and the expected message. The pipe delimiter keeps the commas
     * inside the JSON from splitting the columns.
     */
    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {
            "{'orgNumber':''}                | 本方组织编码为空。",
            "{'orgNumber':'NONE'}            | 本方组织编码在系统中不存在。",
            "{'opOrgNumbers':['NONE']}       | 对方组织编码在系统中不存在。",
            "{'periodNumber':'202312'}       | 期间编码在系统中不存在。",
            "{'accountAssgrp':{'9999':[]}}   | 科目解析后为空，请检查参数是否正确。"})
    void acctAmtRequestChecksFail(String overrides, String message) throws Exception {
        JsonNode result = call("/ict/getAcctAmtApi", "example/acctamt-request.json", overrides);
        // A rejected request must give status false together with the exact message text, so
        // rewording a message breaks this test.
        assertFalse(result.get("status").asBoolean());
        assertEquals(message, result.get("message").asText());
    }

    @Test
    void acctAmtFiltersByDimensionValuesAndReturnsNames() throws Exception {
        // returnAssgrpName puts the name beside each number, and limiting 1122 to C001 leaves only
        // that row with its 170.00.
        assertEquals(json("[{'org':10000,'oporg':10001,'pdebitlocal':170.00,'pendlocal':170.00,'assgrp':{'0001':{'number':'C001','name':'客户一'}}}]"),
                acctAmt("{'accountAssgrp':{'1122':[{'0001':'C001'}]},'returnAssgrpName':true}"));
        // 辅助资料维度，值只在下级科目上
        assertEquals(json("[{'org':10000,'oporg':10001,'pdebitlocal':50.00,'assgrp':{'0002':{'number':'P02'}}}]"),
                acctAmt("{'accountAssgrp':{'1122':[{'0002':'P02'}]},'selectors':['org','oporg','pdebitlocal'],'groupBys':['0002']}"));
        // 一个科目的维度值为空时，不丢掉另一科目同一维度的值
        assertEquals(json("[{'org':10000,'oporg':10001,'pdebitlocal':170.00,'pendlocal':170.00,'assgrp':{'0001':{'number':'C001'}}}]"),
                acctAmt("{'accountAssgrp':{'112201':[{'0001':'C001'}],'1122':[{'0001':''}]},'isSpecialAccount':true}"));
    }

    @Test
    void acctAmtSpecialAccountAndZeroResult() throws Exception {
        // 只查 1122 本身：C002 的人民币余额为零
        String overrides = "{'isSpecialAccount':true,'currencyNumber':'CNY'}";
        assertEquals(json("[{'org':10000,'oporg':10001,'pdebitlocal':100.00,'pendlocal':100.00,'assgrp':{'0001':{'number':'C001'}}}]"),
                acctAmt(overrides));
        // Adding returnZeroResult keeps the C002 group with zero amounts, so the same query grows
        // from one row to two. The replace only works because the override string has a single
        // closing brace.
        assertEquals(json("[{'org':10000,'oporg':10001,'pdebitlocal':100.00,'pendlocal':100.00,'assgrp':{'0001':{'number':'C001'}}},"
                + "{'org':10000,'oporg':10001,'pdebitlocal':0,'pendlocal':0,'assgrp':{'0001':{'number':'C002'}}}]"),
                acctAmt(overrides.replace("}", ",'returnZeroResult':true}")));
    }

    @Test
    void cfAmtSumsByOrgOpOrgAndDimension() throws Exception {
        // The cash-flow result carries a single pamount field in place of the debit and ending
        // balances of the account endpoint.
        assertEquals(json("[{'org':10000,'oporg':10001,'pamount':170.00,'assgrp':{'0001':{'number':'C001'}}},"
                + "{'org':10000,'oporg':10001,'pamount':30.00,'assgrp':{'0001':{'number':'C002'}}}]"), cfAmt("{}"));
    }

    @Test
    void cfAmtFiltersByCashFlowItemAndDimension() throws Exception {
        // groupBys names dimension 0002 instead of 0001, so the result is keyed by P01.
        // cfitemNumbers and assgrps narrow the sum to CI01 and P01, giving 100.00.
        assertEquals(json("[{'org':10000,'oporg':10001,'pamount':100.00,'assgrp':{'0002':{'number':'P01'}}}]"),
                cfAmt("{'cfitemNumbers':['CI01'],'assgrps':{'0002':'P01'},'groupBys':['org','oporg','0002']}"));
    }
}
