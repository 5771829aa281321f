package cn.dallevan.base.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

public class LogHelperTest {

    private final List<Object[]> stats = new ArrayList<>();

    private final ILogCollector collector = new ILogCollector() {
        @Override
        public void stat(int bizId, int bizType, int bizRespCode, int bizResult, Map<String, String> ext) {
            stats.add(new Object[]{bizId, bizType, bizRespCode, bizResult, ext});
        }

        @Override
        public void cache(int bizId, int bizType, int bizRespCode, int bizResult, Map<String, String> ext) {
        }

        @Override
        public void error(String content, String clazz, String method) {
        }

        @Override
        public void crash(String content, String clazz, String method) {
        }

        @Override
        public void exit() {
        }
    };

    @After
    public void tearDown() {
        LogHelper.setLogCollector(null);
    }

    @Test
    public void aCommittedStatReachesTheCollectorWithItsIdResultAndExtras() {
        LogHelper.setLogCollector(collector);
        // As InitHandler reports a failed first start.
        LogHelper.stat(BizStat.ACTIVATE).add("reason", "timeout").fail().commit();
        // The record is reused on this thread: the next stat starts clean.
        LogHelper.stat(BizStat.FT_REMOTE_PAY).netError().code(5001).commit();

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
        assertNull(second[4]);
    }
}
