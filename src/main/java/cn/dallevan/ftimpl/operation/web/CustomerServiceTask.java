/*
 * Fixes the WebviewTask type to 1001, so the callback receives 1001 on both success and failure.
 */
package cn.dallevan.ftimpl.operation.web;

import android.app.Activity;

import cn.dallevan.base.task.Task;

/**
 * 打开客服页面（WebviewActivity，type 1001）
 */
public class CustomerServiceTask extends WebviewTask
{
    public CustomerServiceTask(String url, Activity activity, Task.Callback<Integer> callback)
    {
        super(url, 1001, activity, callback);
    }
}
