/*
 * Runnable that holds a process name, parameters and a callback, and passes them to the service's
 * runBalbasaurXml when run. The service comes only from the @Autowired field, because the
 * constructor does not set it.
 */
package com.ai.ipu.bulbasaur.sdk.util;

import com.ai.ipu.bulbasaur.sdk.callback.IpuCallBack;
import com.ai.ipu.bulbasaur.sdk.service.BalbasaurService;
import com.ai.ipu.utils.log.ILogger;
import com.ai.ipu.utils.log.IpuLoggerFactory;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * @title: IpuThread
 */
public class IpuThread implements Runnable {
    private static final ILogger log = IpuLoggerFactory.createLogger(IpuThread.class);

    private String processName;
    private Map<String, Object> param;
    private IpuCallBack callback;
    @Autowired
    private BalbasaurService balbasaurService;


    public IpuThread(String processName, Map<String, Object> param, IpuCallBack callBack){
        this.processName = processName;
        this.param = param;
        this.callback = callBack;
    }

    @Override
    public void run() {
        try {
            balbasaurService.runBalbasaurXml(this.processName,this.param,this.callback);
        } catch (Exception e) {
            log.error("执行出错：", e);
            // run cannot declare checked exceptions, so the failure is logged and then rethrown
            // unchecked to whatever executes this task.
            throw new RuntimeException(e);
        }
    }


}
