/*
 * Creates the four JS-interaction handlers once per process and keeps them in package-visible
 * static fields.
 */
package cn.dallevan.ftimpl.h5;

import cn.dallevan.ftimpl.h5.handler.ReportHandler;
import cn.dallevan.ftimpl.h5.handler.RequestServiceHandler;
import cn.dallevan.ftimpl.h5.handler.RoleDataHandler;
import cn.dallevan.ftimpl.h5.handler.UserInfoHandler;

/**
 * 初始化JS交互使用的各个处理模块，只初始化一次
 */
public class H5Modules {
    static RoleDataHandler roleDataHandler;

    static UserInfoHandler userInfoHandler;

    static ReportHandler reportHandler;

    static RequestServiceHandler requestServiceHandler;

    private static boolean modulesInitialized = false;

    public static synchronized void initModules() {
        // The method is synchronized and the flag is set before any handler is built, so every
        // later call, such as the one made by each new NativeWebViewClient, keeps the existing
        // handlers.
        if (!modulesInitialized) {
            modulesInitialized = true;
            roleDataHandler = new RoleDataHandler();
            userInfoHandler = new UserInfoHandler();
            reportHandler = new ReportHandler();
            requestServiceHandler = new RequestServiceHandler();
        }
    }
}
