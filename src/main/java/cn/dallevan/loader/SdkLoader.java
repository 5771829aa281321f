/*
 * Resolves a channel class name and builds it by reflection. The class must implement ISdk and
 * expose a public constructor taking exactly (ISdk, IEventPublisher).
 */
package cn.dallevan.loader;

import android.app.Application;

import cn.dallevan.base.ISdk;
import cn.dallevan.base.event.EventPublisher;
import cn.dallevan.base.event.IEventPublisher;
import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.utils.StringUtil;
import cn.dallevan.device.AppInfo;

import java.lang.reflect.Constructor;

/**
 * 加载渠道实现：类名取自 manifest meta-data "cn.dallevan.channelSdk"（缺省为小米渠道），
 * 以 (ISdk parent, IEventPublisher publisher) 构造；加载失败返回 null（FTGameSdk 上报 7102）。
 */
public class SdkLoader {
    private static final String TAG = "SdkLoader";
    private static final String META_CHANNEL_SDK = "cn.dallevan.channelSdk";
    private static final String DEFAULT_CHANNEL_SDK = "cn.dallevan.channel.mi.ChannelSdk";

    public ISdk loadSdkDelegate(Application application, ISdk parent) {
        String className = AppInfo.getMetaData(application, META_CHANNEL_SDK);
        // An empty setting falls back to the default as well.
        if (StringUtil.isEmpty(className)) {
            className = DEFAULT_CHANNEL_SDK;
        }
        try {
            // Throwable is caught, so class-loading errors such as NoClassDefFoundError or
            // ExceptionInInitializerError also end in null, not only reflective exceptions.
            Constructor<?> constructor = Class.forName(className).getConstructor(ISdk.class, IEventPublisher.class);
            // A class that does not implement ISdk fails this cast with ClassCastException, which
            // is caught too.
            return (ISdk) constructor.newInstance(parent, EventPublisher.instance());
        } catch (Throwable e) {
            LogHelper.e(TAG, "加载渠道失败: " + className + ", " + e);
            return null;
        }
    }
}
