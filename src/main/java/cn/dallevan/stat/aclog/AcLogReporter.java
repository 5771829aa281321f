/*
 * Implements the log library's upload hook by turning stored JSON log lines into one batched
 * request to the log.collect.sdklog remote method. Each line is parsed and given the device
 * constants, then LogConverter packs the batch into a keyed structure that is posted. The listener
 * learns of success or failure when the remote call completes. Empty input or a null listener is
 * only logged, and the listener gets no callback.
 */
package cn.dallevan.stat.aclog;

import android.text.TextUtils;

import cn.melbenex.library.aclog.IAcLogReport;
import cn.melbenex.library.aclog.IAcLogReportListener;
import cn.melbenex.library.log.NGLog;
import cn.dallevan.FTGameSdk;
import cn.dallevan.stat.LogConverter;
import cn.dallevan.stat.model.CommonLog;
import cn.dallevan.stat.model.LogStructure;
import cn.dallevan.base.param.SDKParams;
import cn.dallevan.base.remote.RemoteObject;
import cn.dallevan.stat.remote.RemoteLogResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 实现AC上报接口
 *
 */
public class AcLogReporter implements IAcLogReport {

    private static final NGLog LOG = NGLog.createNGLog(AcLogReporter.class.getName());

    public AcLogReporter(){

    }

    @Override
    public void upload(String data, final IAcLogReportListener listener) {
        // A single line is wrapped in a one-element list and sent through the batch overload, so
        // both share parsing and callbacks.
        if(TextUtils.isEmpty(data)){
            LOG.e("data is null!!!");
        }else{
            if(LOG.isDebug()){
                LOG.d("AcLogReport#upload:" + data);
            }
            if(listener == null){
                LOG.e("IAcLogReportListener is null!!!");
            }else{
                try{
                    Collection<String> lines = new ArrayList<>();
                    lines.add(data);
                    upload(lines, listener);
                }catch (Exception ex){
                    LOG.w(ex);
                    listener.onUploadFailed(ex);
                }
            }
        }
    }

    @Override
    public void upload(Collection<String> data, final IAcLogReportListener listener) {
        if(data == null || data.isEmpty()){
            LOG.e("collection is empty!");
        }else{
            if(listener == null){
                LOG.e("IAcLogReportListener is null!");
            }else{
                try{
                    // Until SDK initialization has succeeded, nothing is sent; the listener gets a
                    // failure instead.
                    if(!FTGameSdk.isInitSuccess()){
                        LOG.e("Sdk not ready upload!");
                        listener.onUploadFailed(new RuntimeException("Sdk not ready upload!"));
                        return;
                    }

                    //Do upload.
                    List<CommonLog> logList = new ArrayList<>();
                    LOG.d("AcLogReport#upload log count=" + data.size());
                    for(String str : data){
                        if(LOG.isDebug()){
                            LOG.d("AcLogReport#upload log:%s", str);
                        }

                        CommonLog log = LogConverter.parseLog(str);
                        // Lines that fail to parse are skipped. If none parse, buildStructure
                        // receives an empty list and returns null, which is still put as the
                        // structure.
                        if(log != null){
                            // Stored lines had their device constants removed when written, so
                            // they are added back here before packing.
                            log.putConstants();
                            logList.add(log);
                        }
                    }

                    LogStructure logStructure = LogConverter.buildStructure(logList);
                    SDKParams postParams=new SDKParams();
                    postParams.put("dataStructure", logStructure);
                    RemoteObject<RemoteLogResult> remoteObj = RemoteObject.create("log.collect.sdklog", RemoteLogResult.class, postParams);
                    remoteObj.fetch(new RemoteObject.GetCallback<RemoteLogResult>(){
                        @Override
                        public void done(RemoteLogResult obj) {
                            // A null result is reported as a network error; a non-success result
                            // passes the server's message to the failure callback.
                            if(obj != null && obj.success()){
                                listener.onUploadSuccess();
                            }else if(obj != null){
                                listener.onUploadFailed(new RuntimeException(obj.message()));
                            }else{
                                listener.onUploadFailed(new RuntimeException("上传日志网络出错!"));
                            }
                        }
                    });

                }catch (Exception ex){
                    // Exceptions thrown while parsing or building the request are reported to the
                    // listener as failures.
                    LOG.w(ex);
                    listener.onUploadFailed(ex);
                }
            }
        }
    }
}
