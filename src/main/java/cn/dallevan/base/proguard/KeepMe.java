package cn.dallevan.base.proguard;

/**
 * 标记需要保留（不混淆）的类。
 */
public @interface KeepMe {
}
