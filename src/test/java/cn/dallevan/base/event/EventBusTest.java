package cn.dallevan.base.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Test;

import cn.dallevan.base.constant.InternalEventKey;
import cn.dallevan.base.param.SDKParams;
import cn.dallevan.base.reflect.ConstantReader;
import cn.dallevan.event.SDKEventKey;

public class EventBusTest {
    private final List<String> seen = new ArrayList<>();
    private final List<BaseReceiver> receivers = new ArrayList<>();

    @After
    public void tearDown() {
        for (BaseReceiver r : receivers) {
            r.detach();
        }
    }

    private <T extends BaseReceiver> T keep(T receiver) {
        receivers.add(receiver);
        return receiver;
    }

    @Test
    public void everyReceiverGetsTheEventWithArgumentsFittedToItsMethod() {
        // Like FTGameSdk's receiver: fewer parameters than the event carries, and it returns true.
        keep(new BaseReceiver() {
            @Subscribe(event = 1)
            private void onInitSuccess() {
                seen.add("sdk");
            }
        });
        // Like BaseChannelImpl's receiver: more parameters than the event carries get null.
        keep(new BaseReceiver() {
            @Subscribe(event = {1, 10001})
            private void onFTInitSucc(String first, SDKParams params) {
                seen.add("channel:" + first + ":" + params);
            }
        });
        EventPublisher.instance().publish(1, "a");
        EventPublisher.instance().publish(10001, "x");
        EventPublisher.instance().publish(2);
        assertEquals(List.of("sdk", "channel:a:null", "channel:x:null"), seen);
    }

    @Test
    public void aReceiverThatDetachesOrThrowsDuringDeliveryDoesNotStopTheOthers() {
        // Like FTAdapter's ChannelEventReceiver on 20015: handle is overridden and detaches.
        BaseReceiver detaching = keep(new BaseReceiver() {
            @Override
            protected boolean handle(int event, Object... args) {
                seen.add("detaching:" + event);
                detach();
                return true;
            }
        });
        keep(new BaseReceiver() {
            @Subscribe(event = 20015)
            private void onDestroy() {
                seen.add("throwing");
                throw new IllegalStateException("boom");
            }
        });
        keep(new BaseReceiver() {
            @Subscribe(event = 20015)
            private void onDestroy() {
                seen.add("last");
                // Re-entrant publish from inside a delivery.
                EventPublisher.instance().publish(5);
            }

            @Subscribe(event = 5)
            private void onLogout() {
                seen.add("logout");
            }
        });
        EventPublisher.instance().publish(20015);
        EventPublisher.instance().publish(20015);
        assertEquals(List.of("detaching:20015", "throwing", "last", "logout", "throwing", "last", "logout"), seen);
        assertTrue(detaching.handle(0));
    }

    @Test
    public void constantReaderTellsGameEventsFromInternalOnes() {
        Set<Integer> sdkKeys = new ConstantReader(SDKEventKey.class.getName()).readValues();
        Set<Integer> internal = new ConstantReader(InternalEventKey.class.getName()).readValues();
        for (int i = 1; i <= 11; i++) {
            assertTrue(sdkKeys.contains(i));
        }
        assertEquals(11, sdkKeys.size());
        for (int event : new int[]{10001, 10002, 10003, 10004, 10005, 10006, 10201, 10202, 10301, 10305, 10401}) {
            assertTrue(internal.contains(event));
        }
        for (int channelEvent : new int[]{20003, 20005, 20012, 20013, 20014, 20016}) {
            assertTrue(!internal.contains(channelEvent) && !sdkKeys.contains(channelEvent));
        }
        assertNull(new ConstantReader("cn.dallevan.NoSuchKeys").readValues());
    }
}
