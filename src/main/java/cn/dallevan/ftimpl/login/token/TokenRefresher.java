/*
 * Refreshes a login token before it expires by running a token exchange request on a schedule.
 * scheduleRefresh waits for a delay derived from the ticket's timeout, then exchangeToken sends
 * the current token. On success the callback replaces the ticket, persists the new token and user
 * id, and schedules the next round from the new timeout. A failure never schedules another round,
 * and two specific state codes also cancel the scheduler.
 */
package cn.dallevan.ftimpl.login.token;

import cn.dallevan.base.param.SDKParams;
import cn.dallevan.base.schedule.Scheduler;
import cn.dallevan.base.schedule.impl.DefaultScheduler;
import cn.dallevan.base.task.Task;
import cn.dallevan.base.task.RequestTask;
import cn.dallevan.base.utils.Check;
import cn.dallevan.base.utils.persist.PersistStore;
import cn.dallevan.ftimpl.login.LoginTicket;

public class TokenRefresher
{
    /**
     * Subtracted from the ticket's timeout, which is in seconds, so the exchange runs fifteen
     * minutes before expiry.
     */
    private static final long REFRESH_MARGIN_SECONDS = 15 * 60; // 预留时间

    private Scheduler scheduler = new DefaultScheduler();

    private LoginTicket ticket;

    public TokenRefresher(LoginTicket ticket)
    {
        this.ticket = ticket;
        // Asserts a non-null ticket with a positive timeout, which getRefreshDelayMillis depends
        // on.
        Check.d(this.ticket != null && this.ticket.getTimeout() > 0);
    }


    // ****************************** 调度 ***************************

    public void scheduleRefresh()
    {
        // Each call waits for the current ticket's delay and then runs exactly one exchange.
        long interval = getRefreshDelayMillis();
        scheduler.schedule(interval, new Runnable()
        {
            @Override
            public void run()
            {
                exchangeToken();
            }
        });
    }

    public void cancelRefresh()
    {
        scheduler.cancel();
    }

    protected long getRefreshDelayMillis()
    {
        long timeout = ticket.getTimeout(); // token存活时间, 秒
        // A 3600 s timeout gives 2700 s, or 2,700,000 ms; a 600 s timeout gives -300, which is
        // raised to the 30 s floor, or 30,000 ms.
        timeout = Math.max(30, timeout - REFRESH_MARGIN_SECONDS); // 留时间做提前
        return timeout * 1000;
    }

    // ****************************** 刷新 ***************************

    private void exchangeToken()
    {
        RequestTask<TokenResponse> task = new RequestTask<TokenResponse>("token.exchange", TokenResponse.class, exchangeCallback);
        // Sends the token of the current ticket, which is the one the last successful exchange
        // stored.
        task.addParams(new SDKParams("token", ticket.getToken()));
        task.run();
    }

    private Task.Callback exchangeCallback = new Task.Callback()
    {
        @Override
        public void onFailed(Object o)
        {
            handleFailure((TokenResponse) o);
        }

        @Override
        public void onSuccess(Object o)
        {
            handleSuccess((TokenResponse) o);
        }

        public void handleSuccess(TokenResponse response)
        {
            // Replacing the ticket makes the next delay and the next exchange use the new timeout
            // and token.
            ticket = response.getTicket(); // 更新Ticket
            PersistStore.put("ft_token", ticket.getToken());
            PersistStore.put("ft_user_id", ticket.getUserId());
            cancelRefresh(); // 取消已调带过的
            scheduleRefresh(); // 更新下一个
        }

        public void handleFailure(TokenResponse obj)
        {
            // Only these two state codes cancel the scheduler; other failures leave it as it is,
            // and neither path schedules a new refresh.
            if(4001001 == obj.stateCode() || 4001003 == obj.stateCode()){
                scheduler.cancel(); // 取消调度
            }
        }
    };
}
