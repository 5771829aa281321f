package cn.melbenex.sdk.security.file;

import cn.dallevan.base.file.LocalFile;
import cn.dallevan.base.file.PathBuilder;
import cn.dallevan.base.security.file.SafetyFile;

/**
 * XData's name for the main SDK's checked file (SafetyFile), given as a path.
 */
public class SafeFile extends SafetyFile {

    public SafeFile(String path, String md5PrefKey) {
        super(new LocalFile(new PathBuilder(path)), md5PrefKey);
    }
}
