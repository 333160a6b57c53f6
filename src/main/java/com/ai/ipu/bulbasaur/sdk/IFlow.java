package com.ai.ipu.bulbasaur.sdk;

import java.util.Map;

/**
 * Flow logic contract: gets shared context plus caller request and returns the result to handle.
 */
public interface IFlow {
    /**
     * @param context 上下文数据
     * @param request 外部传入的参数
     * @return 返回需要处理的结果
     */
    Object execute(Map<String, Object> context, Map<String, Object> request);
}
