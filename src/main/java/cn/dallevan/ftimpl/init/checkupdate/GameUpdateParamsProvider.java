package cn.dallevan.ftimpl.init.checkupdate;

/**
 * 提供游戏更新参数(res.game.check 的结果), 由 GameUpdateUITask 读取.
 */
public interface GameUpdateParamsProvider {

	UpdateParams getUpdateParams();
}
