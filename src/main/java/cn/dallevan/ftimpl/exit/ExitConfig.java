package cn.dallevan.ftimpl.exit;

/**
 * The "exitConfig" section of the client config (SystemConfig.get(ExitConfig.class)): whether the
 * SDK asks the player to confirm before the game exits.
 */
public class ExitConfig {
    private boolean enabled;

    public boolean isEnabled() {
        return enabled;
    }
}
