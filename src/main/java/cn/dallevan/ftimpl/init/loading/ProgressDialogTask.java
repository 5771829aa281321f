/*
 * Wraps an Android ProgressDialog as a SplashTask: title and message are set before running,
 * execute shows a non-cancelable indeterminate dialog when showSplash is on and reports success at
 * once, and onFinish dismisses it. LoginHandler uses it to cover the login request while it runs.
 */
package cn.dallevan.ftimpl.init.loading;

import android.app.Activity;
import android.app.ProgressDialog;

import cn.dallevan.base.param.SDKParams;
import cn.dallevan.base.task.SplashTask;
import cn.dallevan.base.task.Task;
import cn.dallevan.base.utils.Check;
import cn.dallevan.base.utils.RHelper;

public class ProgressDialogTask extends SplashTask {
	private ProgressDialog dialog = null;
	private Activity activity = null;
	private String title;
	private String message;
	private boolean showSplash = false;
	
	public ProgressDialogTask(Activity activity) {
		super(new Task.CallbackAdapter<>());
		Check.d(activity != null);
		// This constructor always shows the dialog; the SDKParams one reads "showSplash" and
		// defaults to not showing.
		this.showSplash = true;
		this.activity = activity;
	}
	
	public ProgressDialogTask(Activity activity, SDKParams params) {
		super(new Task.CallbackAdapter<>());
		Check.d(activity != null);
		this.showSplash = params.get("showSplash", false);
		this.activity = activity;
	}
	
	// returns an empty string when the resource can't be loaded
	private String loadString(int resID) {
		String ret = "";
		try
		{
			ret = activity.getString(RHelper.getRawId(resID));
		}
		catch (Exception e)
		{
			
		}
		return ret;
	}
	
	public void setTitleRes(final int resID) {
		this.title = loadString(resID);
	}
	
	public void setTitle(final String title) {
		this.title = title;
	}
	
	public void setMessageRes(final int resID) {
		this.message = loadString(resID);
	}
	
	public void setMessage(final String message) {
		this.message = message;
	}
	
	@Override
	protected void execute(Task.Callback callback) {
		try {
			if (this.showSplash) {
				// A failure to show the dialog is only printed, and the task still reports
				// success.
				dialog = ProgressDialog.show(this.activity, this.title, this.message, true, false);
				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		// Success is reported whether or not a dialog was shown, so the next step runs without
		// waiting for the dialog.
		taskCallback.onSuccess(null);
	}
	
	@Override
	protected void onFinish() {
		// dialog stays null when showSplash is off or showing failed, and then nothing is
		// dismissed.
		if (dialog != null) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
