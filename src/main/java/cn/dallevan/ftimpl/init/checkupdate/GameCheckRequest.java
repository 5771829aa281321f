package cn.dallevan.ftimpl.init.checkupdate;

import cn.dallevan.ftimpl.protocol.ProtocolRequest;

/**
 * res.game.check: asks whether a newer game package exists. It sends the common fields only: the
 * installed game's packageName, versionName and versionCode travel in ProtocolParams' "ex".
 */
public class GameCheckRequest extends ProtocolRequest {
}
