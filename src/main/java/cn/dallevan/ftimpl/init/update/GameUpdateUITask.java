/*
 * Runs the in-game update flow: it reads UpdateParams from the provider, then either offers to
 * install a package already on disk or shows an update prompt that leads to a resumable download.
 * The download's state callbacks post through UIHandler to drive a progress dialog, and they end
 * in either an install prompt or an error dialog. The dialogs, the pause/resume buttons, the
 * progress views, taskId and updateParams are shared fields that are replaced as each stage builds
 * its dialog. startUpdate must run first, because every later path reads updateParams and taskId.
 * On a forced update, the back key leads to an exit-game choice; on an optional one it lets the
 * caller go on without updating.
 */
package cn.dallevan.ftimpl.init.update;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.dallevan.base.download.DownloadManager;
import cn.dallevan.base.file.PathBuilder;
import cn.dallevan.base.log.BizStat;
import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.task.BaseUITask;
import cn.dallevan.base.task.Task;
import cn.dallevan.base.utils.AppContextHelper;
import cn.dallevan.base.utils.AppUtil;
import cn.dallevan.base.utils.FileUtil;
import cn.dallevan.base.utils.RHelper;
import cn.dallevan.base.utils.StringUtil;
import cn.dallevan.base.utils.UIHandler;
import cn.dallevan.downloadlib.UCDownloadManager;
import cn.dallevan.downloadlib.parameter.ITaskStateEvent;
import cn.dallevan.downloadlib.parameter.TaskInfo;
import cn.dallevan.downloadlib.parameter.TaskParam;
import cn.dallevan.ftimpl.exit.ExitHelper;
import cn.dallevan.ftimpl.init.checkupdate.GameUpdateParamsProvider;
import cn.dallevan.ftimpl.init.checkupdate.UpdateParams;
import cn.dallevan.stat.aclog.Bootstrap;

import java.io.File;

/**
 * 游戏更新任务:弹框,下载,下载失败,提示安装,安装.
 */
public class GameUpdateUITask extends BaseUITask {

    private static final String TAG = "GameUpdateUITask";

    // DialogListener使用,区分弹框阶段
    // 检测升级状态
    private static final String STAGE_CHECK = "1";
    // 下载中状态
    private static final String STAGE_DOWNLOADING = "2";
    // 下载完成状态
    private static final String STAGE_DOWNLOADED = "3";
    // 下载失败状态
    private static final String STAGE_DOWNLOAD_FAILED = "4";

    /**
     * 自定义统计key
     */
    private static final String STAGE_KEY = "stage";


    /**
     * Asked for UpdateParams only once, in startUpdate.
     */
    private GameUpdateParamsProvider paramsProvider = null;

    /**
     * 对接口的回调
     */
    private Task.Callback callback = null;

    /**
     * 预定义UI(检测版本)
     */
    private Dialog updateDialog = null;


    /**
     * 预定义UI(进度条下载)
     */
    private ProgressBar progressBar = null;

    /**
     * 预定义UI(下载中弹框)
     */
    private Dialog downloadDialog = null;

    /**
     * 预定义UI(安装包下载失败)
     */
    private Dialog errorDialog = null;

    /**
     * 预定义UI(安装包已下载,弹框提示安装)
     */
    private Dialog installDialog = null;

    /**
     * UC下载组件的任务id
     */
    private long taskId;

    /**
     * Assigned anew each time createDownloadDialog runs. onPrepare, onPause and resumeDownloadTask
     * toggle them so that only one of the two is shown.
     */
    private Button pauseButton,
                   resumeButton;

    /**
     * Stays null until the first download dialog is built, which is why the progress callbacks
     * check it before use.
     */
    private TextView progressText;

    /**
     * 更新的参数
     */
    private UpdateParams updateParams;

    /**
     * 下载进度同步回调
     * */
    private ITaskStateEvent stateEvent = new ITaskStateEvent() {
        // Retries are only logged; no UI changes.
        @Override
        public void onRetry(int times, int seconds) {
            LogHelper.d(TAG, "【onRetry】" + "\ntimes:" + times + "\nseconds:" + seconds);
        }

        @Override
        public void onReceiveFileLength(final long current, final long total) {
            // A zero total would divide by zero below, so the update is skipped until a length is
            // known.
            if (total == 0) return;
            LogHelper.d(TAG, "【onReceiveFileLength】" + "\ndownloadedBytes:" + current + "\nfileLength:" + total);
            // Multiplies before dividing, in long arithmetic, so truncation happens only once:
            // 2,500,000 of 10,000,000 bytes gives 250,000,000 / 10,000,000 = 25.
            final int progress = (int) (100 * current / total);
            // View changes are posted to UIHandler rather than done in this callback.
            UIHandler.post(new Runnable() {
                @Override
                public void run() {

                    if (progressBar != null) {
                        progressBar.setProgress(progress);
                    }

                    if (progressText != null) {
                        try {
                            // The label is looked up by resource name on each update. A failed
                            // lookup only prints a stack trace and leaves the previous text in
                            // place.
                            String downloadingText = AppContextHelper.resources().getString(RHelper.getString("flysdk_downloading_dialog_msg_str"));
                            progressText.setText(downloadingText + "(" + progress + "%)");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

        // Same progress math and UI update as onReceiveFileLength, but without the debug log.
        @Override
        public void onProgressUpdate(final long downloadedBytes, final long fileLength, long time) {
            if (fileLength == 0) return;
            final int progress = (int) (100 * downloadedBytes / fileLength);
            UIHandler.post(new Runnable() {
                @Override
                public void run() {

                    if (progressBar != null) {
                        progressBar.setProgress(progress);
                    }

                    if (progressText != null) {
                        try {
                            String downloadingText = AppContextHelper.resources().getString(RHelper.getString("flysdk_downloading_dialog_msg_str"));
                            progressText.setText(downloadingText + "(" + progress + "%)");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

        // Switches to the pause button once the task is preparing. It reads both button fields
        // without a null check, so createDownloadDialog must already have assigned them.
        @Override
        public void onPrepare() {
            LogHelper.d(TAG, "【onPrepare】");
            UIHandler.post(new Runnable() {
                @Override
                public void run() {
                    resumeButton.setVisibility(View.GONE);
                    pauseButton.setVisibility(View.VISIBLE);
                }
            });
        }

        // A paused task shows the resume button, which calls resumeDownloadTask.
        @Override
        public void onPause() {
            LogHelper.d(TAG, "【doPause】");
            showResumeButton();
        }

        @Override
        public void onError(long downloadedBytes, Throwable errmessage, int httpcode) {
            // Fills a TaskInfo for the current taskId so the error code can pick how to recover.
            LogHelper.d(TAG, "【onError】" + "\nhttpCode:" + httpcode + "\nerrmessage:" + errmessage.getMessage());

            // 自定义TaskInfo，用于存放反馈回来的信息
            TaskInfo info = new TaskInfo();
            // 获取下载失败时候的任务信息
            UCDownloadManager.getInstance().getTaskInfo(taskId, info);

            DownloadManager.getInstance().getTaskStat(taskId);

            LogHelper.d(TAG, "ERRORCODE:" + info.mErrorCode);

            // For error code 309 the task is reset and started again at once, with no error
            // dialog. The progress dialog stays up and further callbacks continue to update it.
            if (info.mErrorCode == 309) {

                DownloadManager.getInstance().resetTask(taskId);

                // 重新开始下载
                DownloadManager.getInstance().startTask(taskId);
            } else {
                //下载进度条消失.
                //然后弹出一个提醒框,说下载失败退出游戏/重试
                UIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (downloadDialog != null) {
                            downloadDialog.dismiss();
                        }
                        errorDialog = createErrorDialog();

                        errorDialog.show();
                        LogHelper.statSucc(BizStat.DOWNLOAD_FAIL_SHOW);
                    }
                });
            }
        }

        @Override
        public void onComplete(long downloadedBytes, long fileLength, long timeInSeconds) {
            LogHelper.d(TAG, "【onComplete】");

            // The success stat is recorded before the file is checked, so it is logged even when
            // the branch below finds no file.
            LogHelper.statSucc(BizStat.DOWNLOAD_SUCCESS_COMPLETE);
            // 文件下载后的路径
            final PathBuilder destFilePath = updateParams.getDestFilePath();
            DownloadManager.getInstance().getTaskStat(taskId);

            // The task is released here; the missing-file branch below creates a new one.
            DownloadManager.getInstance().releaseTask(taskId);

            // 文件是否真的下载好了。
            File downloadFile = new File(destFilePath.toString());
            // Completion alone is not trusted; the file must exist at the destination path before
            // install is offered.
            if (downloadFile.exists()) {
                UIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Both the install prompt and the system installer are launched, so the
                        // prompt remains for a second attempt if the user leaves the installer.
                        downloadDialog.dismiss();
                        // 创建安装提示框
                        installDialog = createInstallDialog(destFilePath);
                        if (installDialog != null) {
                            LogHelper.statSucc(BizStat.DOWNLOAD_SUCCESS_SHOW);
                            installDialog.show();
                        } else {
                            LogHelper.statFail(BizStat.DOWNLOAD_SUCCESS_SHOW);
                        }

                        installApk(destFilePath.toString());
                        Bootstrap.flush();
                    }
                });
            } else {
                // 下载失败
                UIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The file is missing, so a new task with the same parameters replaces the
                        // released one. Retry in the error dialog then starts this task through
                        // resumeDownloadTask.
                        taskId = DownloadManager.getInstance().createTask(updateParams.createTaskParam(stateEvent), updateParams.getTaskOption());
                        downloadDialog.dismiss();

                        errorDialog = createErrorDialog();

                        if (errorDialog != null) {
                            LogHelper.statSucc(BizStat.DOWNLOAD_FAIL_SHOW);
                            // 显示失败弹框
                            errorDialog.show();
                        } else {
                            LogHelper.statFail(BizStat.DOWNLOAD_FAIL_SHOW);
                        }
                        Bootstrap.flush();
                    }
                });
            }
        }
    };


    /**
     * The callback passed here goes to BaseUITask; this class stores and uses the one given to
     * startUpdate.
     */
    public GameUpdateUITask(Activity activity, GameUpdateParamsProvider paramsProvider, Task.Callback<Void> callback) {
        super(activity, callback);
        this.paramsProvider = paramsProvider;
    }

    /**
     * Every exit either calls callback.onFailed or shows a dialog whose buttons later settle the
     * callback or exit the game.
     */
    @Override
    protected void startUpdate(final Task.Callback callback) {
        this.callback = callback;

        // 获取界面相关的参数
        updateParams = paramsProvider.getUpdateParams();

        // With no parameters, nothing is shown and the caller is told at once that no update runs.
        if (updateParams == null) {
            this.callback.onFailed(null);
            return;
        }

        // The parameter is tied to stateEvent, so every task built from it reports to the
        // callbacks above.
        TaskParam param = updateParams.createTaskParam(stateEvent);

        // 文件下载后的路径
        File apkFile = new File(updateParams.getDestFilePath().toString());
        LogHelper.d(TAG, "mUpdateParams:" + updateParams.toString());
        // 首次启动(全新安装,覆盖安装)
        if (AppUtil.isFirstStartNewInstall() || AppUtil.isFirstStartAfterOverWrite()) {

            LogHelper.d(TAG, "首次启动或覆盖安装");
            if (apkFile.exists() && apkFile.isFile()) {
                LogHelper.d(TAG, "删除已安装游戏更新包");
                FileUtil.deleteIfExist(apkFile.getAbsolutePath());
            }
        }

        AppUtil.saveUpLastTime();

        // 需要更新且下载地址不为空
        if (updateParams.isUpdateEnabled() && !StringUtil.isEmpty(updateParams.getUpdateUrl())) {
            // Here statSucc versus statFail records whether the update is forced or optional, not
            // whether anything succeeded.
            if (updateParams.isForcibly()) {
                LogHelper.statSucc(BizStat.DOWNLOAD_PAGE_UPDATE_TYPE);
            } else {
                LogHelper.statFail(BizStat.DOWNLOAD_PAGE_UPDATE_TYPE);
            }

            // 创建UC断点下载任务
            taskId = DownloadManager.getInstance().createTask(param, updateParams.getTaskOption());

            LogHelper.d(TAG, "apkFile.length():" + apkFile.length());

            //是否已经下载过安装包，检测手机包的大小和配置文件中的包的大小是否匹配
            if ((apkFile.exists()) && (apkFile.isFile()) && apkFile.length() == updateParams.getFileSize()) {
                // 安装包已下载并且校验包大小匹配,弹框提示安装
                LogHelper.d(TAG, "提示安装界面");
                LogHelper.statSucc(BizStat.DOWNLOAD_PAGE_PACKAGE_JUDGE);
                // 设置完成文件的安装界面
                Dialog dialog = createInstallDialog(updateParams.getDestFilePath());

                // A null dialog only records a failed stat; the callback is not called on this
                // path.
                if (dialog == null) {
                    LogHelper.statFail(BizStat.DOWNLOAD_PAGE_PACKAGE_JUDGE);
                } else {
                    dialog.show();
                    LogHelper.statSucc(BizStat.DOWNLOAD_SUCCESS_SHOW);
                }
            } else {

                LogHelper.statFail(BizStat.DOWNLOAD_PAGE_PACKAGE_JUDGE);

                // This only decides which stat to record: a non-empty partial file means a resumed
                // download, otherwise a fresh one. Both then show the update prompt.
                if ((apkFile.exists()) && (apkFile.isFile()) && apkFile.length() > 0) {
                    LogHelper.d(TAG, "断点续传");
                    LogHelper.statSucc(BizStat.DOWNLOADING_IS_CONTINUE_DOWNLOAD);
                } else {
                    LogHelper.d(TAG, "初次下载");
                    LogHelper.statFail(BizStat.DOWNLOADING_IS_CONTINUE_DOWNLOAD);
                }
                // 安装包未下载完成,弹出更新框
                showUpdateDialog();
            }
        } else {
            // 不满足更新条件
            this.callback.onFailed(null);
        }
    }

    /**
     * Dismiss errors are caught and logged, so callers can call this without checking state.
     */
    @Override
    protected void dismissUpdateDialog() {
        try {
            if (updateDialog != null) {
                updateDialog.dismiss();
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "清除UI失败" + e.getMessage());
        }
    }

    /**
     * Returns null if the Dialog constructor or theme lookup throws. If a later step throws, the
     * dialog created so far is returned, partly configured.
     */
    private Dialog createUpdateDialog(boolean isForcibly) {
        Activity activity = getActivity();
        Dialog dialog = null;

        LayoutInflater inflater = LayoutInflater.from(activity);
        try {
            int layoutId = RHelper.getLayout("flysdk_update_found");
            dialog = new Dialog(activity, RHelper.getStyle("fly_sdk_dialog_theme"));
            // Not cancelable, so back and outside taps do not dismiss it. Only the key listener
            // set below reacts to back.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            FrameLayout container = (FrameLayout) inflater.inflate(layoutId, null);
            dialog.setContentView(container);

            Button okBtn = (Button) container.findViewById(RHelper.getId("flysdk_update_dialog_ok_btn"));
            okBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    LogHelper.statSucc(BizStat.DOWNLOAD_PAGE_RIGHTNOW_CLICK);

                    // Update mode: empty, "0" or any unknown value go on to the in-app download;
                    // "1" opens the URL in an external browser instead.
                    if (StringUtil.isEmpty(updateParams.getUpdateMode())) {
                        logMessage("未下发强更方式,普通强更");
                    } else if ("0".equals(updateParams.getUpdateMode())) {
                        logMessage("直接下载");
                    } else if ("1".equals(updateParams.getUpdateMode())) {
                        LogHelper.statSucc(BizStat.DOWNLOAD_PAGE_OTHER_WEB_CLICK);
                        logMessage("拉起外部浏览器");

                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri content_url = Uri.parse(updateParams.getUpdateUrl());
                        intent.setData(content_url);
                        activity.startActivity(Intent.createChooser(intent, "请选择浏览器"));
                        // Returning here leaves the update dialog open and starts no download, so
                        // the user can still choose again.
                        return;
                    } else {
                        logMessage("未知情况");
                    }

                    // The update prompt is closed before the progress dialog is built, so only one
                    // of them is on screen.
                    dismissUpdateDialog();

                    downloadDialog = createDownloadDialog();
                    if (downloadDialog != null) {
                        LogHelper.statSucc(BizStat.DOWNLOADING_SHOW_PROGRESS);
                        downloadDialog.show();

                        // Started after the dialog exists, so the button fields are set when
                        // onPrepare or onPause arrive.
                        resumeDownloadTask();
                    }
                }
            });


            TextView textView = (TextView) container.findViewById(RHelper.getId("flysdk_update_msg"));
            textView.setText(updateParams.getUpdateMessage());

            Button cancelBtn = (Button) container.findViewById(RHelper.getId("flysdk_update_dialog_cancel_btn"));

            // A forced update hides Later. For an optional one, Later reports onFailed so the
            // caller continues without updating.
            if (isForcibly) {
                cancelBtn.setVisibility(View.GONE);
            } else {
                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View arg0) {
                        LogHelper.statSucc(BizStat.DOWNLOAD_PAGE_LATER_CLICK);
                        callback.onFailed(null);
                        dismissUpdateDialog();
                    }
                });
            }

            // Only forced updates get a back-key handler here. On an optional prompt, back does
            // nothing because the dialog is not cancelable.
            if (isForcibly()) {
                // In the back-key confirmation, going back rebuilds this prompt and confirming
                // exits the game.
                StageKeyListener keyListener = new StageKeyListener(STAGE_CHECK, createRetryCheckListener(STAGE_CHECK), createExitGameListener(STAGE_CHECK));
                keyListener.setStrings(RHelper.getString("flysdk_download_cancel_dialog_msg_exit_confirm"),
                        RHelper.getString("flysdk_download_cancel_dialog_back_str"),
                        RHelper.getString("flysdk_download_cancel_dialog_exit_game_str"));
                dialog.setOnKeyListener(keyListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dialog;
    }

    /**
     * The back-key handler already dismissed the old prompt, so a new one is built and shown. The
     * stage value goes into the stat as an extra.
     */
    private View.OnClickListener createRetryCheckListener(final String stage) {
        return new View.OnClickListener() {
            public void onClick(View arg0) {
                LogHelper.stat(BizStat.DOWNLOAD_QUIT_CONTINUE_CLICK).begin().putExtra(STAGE_KEY, stage).reportStat();
                showUpdateDialog();
            }
        };
    }

    /**
     * Kept in updateDialog so dismissUpdateDialog can close it. If building fails, the caller gets
     * onFailed.
     */
    private void showUpdateDialog() {
        updateDialog = createUpdateDialog(isForcibly());
        if (updateDialog != null) {
            LogHelper.statSucc(BizStat.DOWNLOAD_PAGE_UPDATE_SHOW);
            updateDialog.show();
        } else {
            LogHelper.statFail(BizStat.DOWNLOAD_PAGE_UPDATE_SHOW);
            callback.onFailed(null);
        }
    }

    /**
     * Used when backing out of the download confirmation. It rebuilds the progress dialog and
     * restarts the task the back key stopped; the task restarts even if the dialog could not be
     * built.
     */
    private View.OnClickListener createShowDownloadListener(final String stage) {
        return new View.OnClickListener() {
            public void onClick(View arg0) {
                LogHelper.stat(BizStat.DOWNLOAD_QUIT_CONTINUE_CLICK).begin().putExtra(STAGE_KEY, stage).reportStat();

                Dialog downloadDlg = createDownloadDialog();
                if (downloadDlg != null) {
                    downloadDialog = downloadDlg;
                    LogHelper.statSucc(BizStat.DOWNLOADING_SHOW_PROGRESS);
                    downloadDlg.show();
                } else {
                    LogHelper.statFail(BizStat.DOWNLOADING_SHOW_PROGRESS);
                }
                resumeDownloadTask();
            }
        };
    }

    /**
     * Reports the confirm click with its stage and then leaves the game through ExitHelper.
     */
    private View.OnClickListener createExitGameListener(final String stage) {
        return new View.OnClickListener() {
            public void onClick(View arg0) {
                LogHelper.stat(BizStat.DOWNLOAD_QUIT_CONFIRM_CLICK).begin().putExtra(STAGE_KEY, stage).reportStat();
                ExitHelper.exitGame();
            }
        };
    }

    /**
     * Lets an optional update be abandoned. The task stays stopped, because the back-key handler
     * already stopped it.
     */
    private View.OnClickListener createCancelDownloadListener(final String stage) {
        return new View.OnClickListener() {
            public void onClick(View arg0) {
                LogHelper.stat(BizStat.DOWNLOAD_QUIT_CONFIRM_CLICK).begin().putExtra(STAGE_KEY, stage).reportStat();
                callback.onFailed(null);
            }
        };
    }

    /**
     * 创建下载中提示框
     */
    private Dialog createDownloadDialog() {
        Activity activity = getActivity();
        LayoutInflater inflater = LayoutInflater.from(activity);
        try {
            int layoutId = RHelper.getLayout("flysdk_update_downloading");
            Dialog dialog = new Dialog(activity, RHelper.getStyle("fly_sdk_dialog_theme"));
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            FrameLayout container = (FrameLayout) inflater.inflate(layoutId, null);
            dialog.setContentView(container);

            // Pausing only stops the task; the button swap happens when the onPause callback
            // arrives.
            pauseButton = (Button) container.findViewById(RHelper.getId("flysdk_downloading_dialog_ok_btn"));
            pauseButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    LogHelper.statSucc(BizStat.DOWNLOADING_PAUSE_CLICK);

                    // 暂停下载任务
                    DownloadManager.getInstance().stopTask(taskId);
                }
            });

            resumeButton = (Button) container.findViewById(RHelper.getId("flysdk_downloading_dialog_resume_btn"));
            resumeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    LogHelper.statSucc(BizStat.DOWNLOADING_CONTINUE_CLICK);
                    resumeDownloadTask();
                }
            });

            progressText = (TextView) container.findViewById(RHelper.getId("flysdk_downloading_msg"));

            progressBar = (ProgressBar) container.findViewById(RHelper.getId("flysdk_downloading_progress_bar"));
            progressBar.setProgress(0);

            // Back-key confirmation: going back restores the progress dialog and resumes.
            // Confirming exits the game when forced, or fails the callback when optional.
            StageKeyListener keyListener = new StageKeyListener(STAGE_DOWNLOADING, createShowDownloadListener(STAGE_DOWNLOADING), isForcibly() ? createExitGameListener(STAGE_DOWNLOADING) : createCancelDownloadListener(STAGE_DOWNLOADING));
            keyListener.setStrings(RHelper.getString("flysdk_download_cancel_dialog_msg_downloading"),
                    RHelper.getString("flysdk_download_cancel_dialog_ok_btn_str"),
                    RHelper.getString("flysdk_download_cancel_dialog_cancel_btn_str"));
            dialog.setOnKeyListener(keyListener);

            return dialog;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * The install prompt built here is not stored in installDialog; it is shown only if building
     * succeeds.
     */
    private View.OnClickListener createInstallClickListener(final PathBuilder destFilePath, final String stage) {
        return new View.OnClickListener() {
            public void onClick(View arg0) {
                LogHelper.stat(BizStat.DOWNLOAD_QUIT_CONTINUE_CLICK).begin().putExtra(STAGE_KEY, stage).reportStat();

                // 设置完成文件的安装界面
                Dialog downloadDlg = createInstallDialog(destFilePath);
                if (downloadDlg != null) {
                    downloadDlg.show();
                }
            }
        };
    }

    /**
     * 创建安装提示框
     */
    private Dialog createInstallDialog(final PathBuilder destFilePath) {
        Activity activity = getActivity();
        Dialog dialog = null;

        LayoutInflater inflater = LayoutInflater.from(activity);
        try {
            int layoutId = RHelper.getLayout("flysdk_update_downloaded");
            dialog = new Dialog(activity, RHelper.getStyle("fly_sdk_dialog_theme"));
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            FrameLayout container = (FrameLayout) inflater.inflate(layoutId, null);
            dialog.setContentView(container);

            Button okBtn = (Button) container.findViewById(RHelper.getId("flysdk_downloaded_dialog_ok_btn"));
            okBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    LogHelper.statSucc(BizStat.DOWNLOAD_SUCCESS_INSTALL_CLICK);
                    installApk(destFilePath.toString());
                }
            });


            // On back, going back rebuilds the install prompt; confirming exits or abandons the
            // update, depending on whether it is forced.
            StageKeyListener keyListener = new StageKeyListener(STAGE_DOWNLOADED, createInstallClickListener(destFilePath, STAGE_DOWNLOADED), isForcibly() ? createExitGameListener(STAGE_DOWNLOADED) : createCancelDownloadListener(STAGE_DOWNLOADED));
            keyListener.setStrings(RHelper.getString("flysdk_download_cancel_dialog_msg_downloaded_str"),
                    RHelper.getString("flysdk_download_cancel_dialog_back_str"),
                    isForcibly() ? RHelper.getString("flysdk_download_cancel_dialog_exit_game_str") : RHelper.getString("flysdk_download_cancel_dialog_cancel_btn_str"));
            dialog.setOnKeyListener(keyListener);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dialog;
    }

    /**
     * 创建下载失败提示框
     */
    private Dialog createErrorDialog() {
        Activity activity = getActivity();
        Dialog dialog = null;

        LayoutInflater inflater = LayoutInflater.from(activity);
        try {
            int layoutId = RHelper.getLayout("flysdk_download_error");
            dialog = new Dialog(activity, RHelper.getStyle("fly_sdk_dialog_theme"));
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            FrameLayout container = (FrameLayout) inflater.inflate(layoutId, null);
            dialog.setContentView(container);

            Button reDownloadBtn = (Button) container.findViewById(RHelper.getId("flysdk_download_error_dialog_ok_btn"));
            reDownloadBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    LogHelper.statSucc(BizStat.DOWNLOAD_FAIL_RETRY_CLICK);

                    // Retry swaps the error dialog for a new progress dialog and starts whatever
                    // task taskId holds now, including the one made after a missing file.
                    errorDialog.dismiss();
                    downloadDialog = createDownloadDialog();
                    if (downloadDialog != null) {
                        downloadDialog.show();
                        resumeDownloadTask();
                    }
                }
            });

            Button otherBtn = (Button) container.findViewById(RHelper.getId("flysdk_download_error_dialog_cancel_btn"));
            // An optional update relabels the second button so the game goes on with onSuccess. A
            // forced update makes it exit, and the exit runs in finally so that it happens even if
            // the stat call throws.
            if (!isForcibly()) {
                String otherStr = activity.getString(RHelper.getString("flysdk_download_error_dialog_enter_game_btn_str"));
                otherBtn.setText(otherStr);
                otherBtn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View arg0) {
                        LogHelper.statSucc(BizStat.DOWNLOAD_FAIL_ENTER_GAME_CLICK);

                        // 下载可选,直接执行游戏后续任务
                        callback.onSuccess(null);
                        errorDialog.dismiss();
                    }
                });
            } else {
                otherBtn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View arg0) {
                        try {
                            LogHelper.statSucc(BizStat.DOWNLOAD_FAIL_EXIT_GAME_CLICK);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            ExitHelper.exitGame();
                        }
                    }
                });
            }

            // On back, going back rebuilds the error dialog, because the handler dismissed the
            // current one.
            StageKeyListener keyListener = new StageKeyListener(STAGE_DOWNLOAD_FAILED, createErrorRetryListener(STAGE_DOWNLOAD_FAILED), isForcibly() ? createExitGameListener(STAGE_DOWNLOAD_FAILED) : createCancelDownloadListener(STAGE_DOWNLOAD_FAILED));
            keyListener.setStrings(RHelper.getString("flysdk_download_cancel_dialog_msg_exit_confirm"),
                    RHelper.getString("flysdk_download_cancel_dialog_back_str"),
                    isForcibly() ? RHelper.getString("flysdk_download_cancel_dialog_exit_game_str") : RHelper.getString("flysdk_download_cancel_dialog_cancel_btn_str"));
            dialog.setOnKeyListener(keyListener);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dialog;
    }

    /** 是否强制更新 */
    private boolean isForcibly() {
        return updateParams.isForcibly();
    }

    /**
     * Rebuilds and shows the error dialog after the user backs out of its confirmation.
     */
    private View.OnClickListener createErrorRetryListener(final String stage) {
        return new View.OnClickListener() {
            public void onClick(View arg0) {
                LogHelper.stat(BizStat.DOWNLOAD_QUIT_CONTINUE_CLICK).begin().putExtra(STAGE_KEY, stage).reportStat();

                errorDialog = createErrorDialog();
                if (errorDialog != null) {
                    LogHelper.statSucc(BizStat.DOWNLOAD_FAIL_SHOW);
                    errorDialog.show();
                }
            }
        };
    }


    /**
     * Opens the package with the Android package-archive MIME type from the application context. A
     * non-activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
     */
    private void installApk(String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)),
                "application/vnd.android.package-archive");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppContextHelper.appContext().startActivity(intent);
    }

    /**
     * Posted to UIHandler because it is called from download callbacks as well as from UI code.
     */
    private void showResumeButton() {
        UIHandler.post(new Runnable() {
            @Override
            public void run() {
                resumeButton.setVisibility(View.VISIBLE);
                pauseButton.setVisibility(View.GONE);
            }
        });
    }

    /**
     * If the manager refuses to start the task, the resume button is shown so the user can try
     * again.
     */
    private void resumeDownloadTask() {
        if (!DownloadManager.getInstance().startTask(taskId)) {
            showResumeButton();
        }
    }

    /**
     * Uses the tag "download" rather than TAG.
     */
    private void logMessage(String msg) {
        LogHelper.d("download", msg);
    }

    /**
     * Back-key handler shared by every stage's dialog. The stage string goes into the quit stats,
     * and the two listeners become the confirmation dialog's back and confirm actions.
     */
    private class StageKeyListener implements DialogInterface.OnKeyListener {
        private String stage;

        private View.OnClickListener goBackListener;
        private View.OnClickListener confirmListener;

        private int msgStringId;
        private int backStringId;
        private int confirmStringId;

        public StageKeyListener(String stage, View.OnClickListener goBackListener, View.OnClickListener confirmListener) {
            this.stage = stage;
            this.goBackListener = goBackListener;
            this.confirmListener = confirmListener;
        }

        /**
         * Resource ids from RHelper for the confirmation's message, back label and confirm label.
         */
        public void setStrings(int msgStringId, int backStringId, int confirmStringId) {
            this.msgStringId = msgStringId;
            this.backStringId = backStringId;
            this.confirmStringId = confirmStringId;
        }

        /**
         * Only a back-key press-down is handled and consumed; the release and all other keys
         * return false and pass through.
         */
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            boolean result = false;

            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                // The download is stopped at every stage before the confirmation appears. The
                // go-back listeners for the download and error stages start it again.
                DownloadManager.getInstance().stopTask(taskId);

                DownloadCancelDialogBuilder builder = new DownloadCancelDialogBuilder(GameUpdateUITask.this.getActivity());

                Dialog downloadCancelDlg = builder.setGoBackListener(goBackListener)
                        .setConfirmListener(confirmListener)
                        .setMessage(msgStringId)
                        .setBackText(backStringId)
                        .setConfirmText(confirmStringId)
                        .build();
                // The current dialog is dismissed only when a confirmation was built. If none was
                // built, it stays open, but the key is still consumed.
                if (downloadCancelDlg != null) {
                    dialog.dismiss();
                    LogHelper.stat(BizStat.DOWNLOAD_QUIT_SHOW).begin().putExtra(STAGE_KEY, stage).reportStat();
                    downloadCancelDlg.show();
                }

                result = true;
            }

            return result;
        }
    }
}
