/*
 * Checks that a stat built with LogHelper.stat and committed with reportStat reaches the collector
 * from StandIn.collectStats as an array holding biz id, biz type, result code, result and extras.
 */
package cn.dallevan.base.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import cn.dallevan.testing.StandIn;

public class LogHelperTest {

    @After
    public void tearDown() {
        // Removing the collector keeps later tests from writing into this test's list.
        LogHelper.setLogCollector(null);
    }

    @Test
    public void aCommittedStatReachesTheCollectorWithItsIdResultAndExtras() {
        List<Object[]> stats = StandIn.collectStats();
        // As InitHandler reports a failed first start.
        LogHelper.stat(BizStat.ACTIVATE).putExtra("reason", "timeout").markFail().reportStat();
        // The record is reused on this thread: the next stat starts clean.
        LogHelper.stat(BizStat.FT_REMOTE_PAY).netError().setResCode(5001).reportStat();

        // Each reportStat adds one entry. Index 0 is the biz id, 1 the type, 2 the result code, 3
        // the result and 4 the extras.
        assertEquals(2, stats.size());
        Object[] first = stats.get(0);
        assertEquals(BizStat.ACTIVATE.getBizId(), first[0]);
        assertEquals(BizStat.ACTIVATE.getBizType(), first[1]);
        assertEquals(BizResult.FAIL.getCode(), first[3]);
        assertEquals(Collections.singletonMap("reason", "timeout"), first[4]);

        Object[] second = stats.get(1);
        assertEquals(BizStat.FT_REMOTE_PAY.getBizId(), second[0]);
        assertEquals(5001, second[2]);
        assertEquals(BizResult.NET_ERROR.getCode(), second[3]);
        // The second stat set no extras, so the first stat's reason must not carry over.
        assertNull(second[4]);
    }
}
