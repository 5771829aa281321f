/*
 * Exercises delivery from EventPublisher to BaseReceiver subclasses. Methods marked @Subscribe are
 * called for their event numbers, with the published arguments cut or padded with null to fit the
 * parameter list. An overridden handle sees the event directly. Every receiver is kept in a list
 * and detached after each test, so later tests meet no stale receivers.
 */
package cn.dallevan.base.event;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import cn.dallevan.base.param.SDKParams;

public class EventBusTest {
    private final List<String> seen = new ArrayList<>();
    /**
     * Receivers attached during the current test, and tearDown detaches each of them.
     */
    private final List<BaseReceiver> receivers = new ArrayList<>();

    @After
    public void tearDown() {
        for (BaseReceiver r : receivers) {
            r.detach();
        }
    }

    /**
     * Records the receiver for tearDown and returns it, so a receiver can be created and kept in
     * one expression.
     */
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
        // Event 1 reaches both receivers, 10001 reaches only the second, and 2 has no subscriber,
        // so it adds nothing.
        EventPublisher.instance().publish(1, "a");
        EventPublisher.instance().publish(10001, "x");
        EventPublisher.instance().publish(2);
        // params prints as null because each publish carries only one argument.
        assertEquals(List.of("sdk", "channel:a:null", "channel:x:null"), seen);
    }

    @Test
    public void aReceiverThatDetachesOrThrowsDuringDeliveryDoesNotStopTheOthers() {
        // Like FTAdapter's ChannelEventReceiver on 20015: handle is overridden and detaches.
        keep(new BaseReceiver() {
            @Override
            protected boolean handle(int event, Object... args) {
                seen.add("detaching:" + event);
                // Detaching inside handle removes this receiver, so the second publish no longer
                // reaches it.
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
        // The first receiver appears once. The exception does not keep the next receiver from
        // running. The nested publish of 5 is delivered right after "last", before the outer
        // publish moves on.
        assertEquals(List.of("detaching:20015", "throwing", "last", "logout", "throwing", "last", "logout"), seen);
    }
}
