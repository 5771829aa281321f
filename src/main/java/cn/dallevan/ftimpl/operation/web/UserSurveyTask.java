/*
 * Fixes the WebviewTask type to 1002, so the callback receives 1002 on both success and failure.
 */
package cn.dallevan.ftimpl.operation.web;

import android.app.Activity;

import cn.dallevan.base.task.Task;

/**
 * 打开问卷调查页面（WebviewActivity，type 1002）
 */
public class UserSurveyTask extends WebviewTask
{
    public UserSurveyTask(String url, Activity activity, Task.Callback<Integer> callback)
    {
        super(url, 1002, activity, callback);
    }
}
