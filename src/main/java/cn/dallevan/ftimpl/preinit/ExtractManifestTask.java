/*
 * Reads three meta-data entries through AppInfo and writes them to PersistStore. If the game id
 * cannot be parsed, it reports failure before writing anything.
 */
package cn.dallevan.ftimpl.preinit;

import android.content.Context;

import cn.dallevan.base.task.Task;
import cn.dallevan.base.utils.AppContextHelper;
import cn.dallevan.base.utils.persist.PersistStore;
import cn.dallevan.device.AppInfo;

/**
 * 从 AndroidManifest.xml 的 meta-data 读取游戏信息存入 PersistStore：
 * ft_game_id（Integer，缺失或非数字时任务失败）、ft_channel_ver、ft_build_seq。同步完成。
 */
public class ExtractManifestTask extends Task<Void> {
    private static final String META_GAME_ID = "cn.dallevan.gameId";
    private static final String META_CHANNEL_VER = "cn.dallevan.channelVer";
    private static final String META_BUILD_SEQ = "cn.dallevan.buildSeq";

    public ExtractManifestTask(Callback<Void> callback) {
        super(callback);
    }

    @Override
    protected void execute(Callback<Void> callback) {
        Context context = AppContextHelper.appContext();
        Integer gameId;
        try {
            // Any exception here, from the lookup, trim() or parsing, fails the task; " 123 "
            // becomes 123 after trim, while "abc" fails.
            gameId = Integer.valueOf(AppInfo.getMetaData(context, META_GAME_ID).trim());
        } catch (Exception e) {
            // 没有游戏ID（或不是数字）时无法继续初始化
            callback.onFailed(null);
            return;
        }
        // The game id is written first, so the other two entries are written only after a valid id
        // is stored.
        PersistStore.put("ft_game_id", gameId);
        // 没有配置的项不存，读取方使用各自的缺省值
        PersistStore.put("ft_channel_ver", AppInfo.getMetaData(context, META_CHANNEL_VER));
        PersistStore.put("ft_build_seq", AppInfo.getMetaData(context, META_BUILD_SEQ));
        callback.onSuccess(null);
    }
}
