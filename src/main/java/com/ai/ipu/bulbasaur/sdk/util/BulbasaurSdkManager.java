/*
 * Keeps the in-memory cache of parsed process definitions, their MD5 strings and per-process use
 * counts, all in static state shared across callers. The eviction mode is read once when the class
 * loads and decides how cachedMap drops entries. cachedProcess is the write path: it trims the
 * cache in frequency mode, records the MD5, stores the definition and also puts it into the
 * "place" Spring bean.
 */
package com.ai.ipu.bulbasaur.sdk.util;

import com.ai.ipu.bulbasaur.sdk.config.IpuBalbasaurSdkConfig;
import com.ai.ipu.utils.log.ILogger;
import com.ai.ipu.utils.log.IpuLoggerFactory;
import com.ai.ipu.utils.string.StringUtil;
import com.ai.ipu.utils.util.IpuUtility;
import com.ai.ipu.utils.xml.Dom4jHelper;
import com.tmall.pokemon.bulbasaur.core.Place;
import com.tmall.pokemon.bulbasaur.core.model.Definition;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class BulbasaurSdkManager {

	private static final ILogger logger = IpuLoggerFactory.createLogger(BulbasaurSdkManager.class);
	/**
	 * Fixed at class load. In FREQUENCY mode it is a plain map that cachedProcess trims by hand;
	 * otherwise it evicts its eldest entry by itself.
	 */
	private static LinkedHashMap<String, Definition> cachedMap;

	private static final Statistics<String> processStatistics = new Statistics<>();
	
	private static final Map<String, String> definitionMd5 = new HashMap<>();
	
	public BulbasaurSdkManager() {
	
	}
	
	static {
		
		// The algorithm is read only here for the map type, so a later config change alters the
		// counting branches but not this map.
		if (IpuBalbasaurSdkConfig.getCacheAlgorithm().equals(BulbasaurSdkConstant.CacheAlgorithm.USE_FREQUENCY)) {
			
			cachedMap = new LinkedHashMap<>();
			
		} else {
			
			// Insertion order is used, not access order, so get never refreshes an entry. With a
			// cache size of 2, putting A, B and C makes the size 3, which is over 2, so A is
			// removed.
			cachedMap = new LinkedHashMap<String, Definition>() {

				private static final long serialVersionUID = 202104071016000000L;
				
				@Override
				protected boolean removeEldestEntry(Map.Entry<String, Definition> eldest) {
					
					boolean needDelete = this.size() > IpuBalbasaurSdkConfig.getCacheSize();
					
					logger.debug("need remove:" + needDelete);
					
					if (needDelete) {
						
						
						// The evicted definition is also deleted from the place bean, undoing the
						// putIn in cachedProcess.
						Place place = SpringUtil.getBean("place", Place.class);
						place.delete(eldest.getValue());
						
						logger.debug("remove key:" + eldest.getKey()
						+ "\tvalue:" + eldest.getValue());
					}
					
					return needDelete;

				}
			};
			
		}
		
	}

	/**
	 * 通过xml获取流程名称
	 * 
	 * @param xml
	 * @return
	 * @throws Exception
	 */
	public static String getProcessName(String xml) throws Exception {

		if (StringUtil.isEmpty(xml)) {
			IpuUtility.error("xml为空，无法解析！xml=" + xml);
		}

		Dom4jHelper dh = new Dom4jHelper(xml, "utf-8");
		// The parsed XML must hold a "process_attr" map. If that key is absent, node is null and
		// the next line throws NullPointerException.
		Map<String, ?> data = dh.getAll();
		@SuppressWarnings("unchecked")
		Map<String, Object> node = (Map<String, Object>) data.get("process_attr");
		logger.debug("processName:" + node.get("name"));
		return (String) node.get("name");
	}
	
	/**
	 * 使用频率统计
	 * @return
	 */
	public static Statistics<String> getProcessStatistics(){
		
		return processStatistics;
	}
	
	public static void increaseProcessFrequency(String processName) {
		
		if (IpuBalbasaurSdkConfig.getCacheAlgorithm().equals(BulbasaurSdkConstant.CacheAlgorithm.USE_FREQUENCY)) {
			getProcessStatistics().statistics(processName);
		} else {
			logger.debug("不需要计算使用频率。二级缓存算法为：" + IpuBalbasaurSdkConfig.getCacheAlgorithm());
		}
	}
	
	public static void initProcessFrequency(String processName) {
		
		if (IpuBalbasaurSdkConfig.getCacheAlgorithm().equals(BulbasaurSdkConstant.CacheAlgorithm.USE_FREQUENCY)) {
			
			//已经存在该对象，就不能将现有的统计结果归0
			if (getProcessStatistics().getAllKeysStatistics().containsKey(processName))
			{
				logger.debug("不需要初始化使用频率。" + processName + "已被使用" + getProcessStatistics().getAllKeysStatistics().get(processName));
			} else {
				getProcessStatistics().getAllKeysStatistics().put(processName, 0);
			}
			
		} else {
			logger.debug("不需要计算使用频率。二级缓存算法为：" + IpuBalbasaurSdkConfig.getCacheAlgorithm());
		}
	}
	
	public static int getProcessFrequency(String processName) {
		
		return getProcessStatistics().getKeyStatistics(processName);
	}

	public static LinkedHashMap<String, Definition> getCachedMap(){
		
		return cachedMap;
	}
	
	public static void cachedProcess(String processName, Definition definition, String definitionMd5) {
		
		if (IpuBalbasaurSdkConfig.getCacheAlgorithm().equals(BulbasaurSdkConstant.CacheAlgorithm.USE_FREQUENCY)) {
		
			Map<String, Integer> resultMap = getProcessStatistics().sortMapByValue();
			
			if (resultMap != null) {
				// Trimming runs only once the statistics hold at least cache-size names and this
				// process is not already cached.
				if (resultMap.size() >= IpuBalbasaurSdkConfig.getCacheSize()
						&& !getCachedMap().containsKey(processName)) {
					// Entries are visited in the order sortMapByValue returns, and cached ones are
					// removed while the cache is still full. With a size of 2 and A and B cached,
					// the first cached entry seen is removed and the size drops to 1, so no
					// further entries are removed.
					resultMap.entrySet().forEach(entry -> {
						if (getCachedMap().size() >= IpuBalbasaurSdkConfig.getCacheSize()
								&& getCachedMap().containsKey(entry.getKey())) {
							getCachedMap().remove(entry.getKey());
							logger.debug("delete key:" + entry.getKey());
						}
					});
				}
			}
		
		} 
		
		getDefinitionMd5().put(processName, definitionMd5);
		// In FIFO mode this put may trigger removeEldestEntry.
		getCachedMap().put(processName, definition);
		Place place = SpringUtil.getBean("place", Place.class);
		place.putIn(definition);
		
		// Called last, so a newly cached process starts at 0 while existing counts are kept.
		initProcessFrequency(processName);
	}
	
	public static Definition getProcessDefinition(String processName) {
		return getCachedMap().get(processName);
	}
	
	public static String getDefinitionMd5(String processName) {
		return getDefinitionMd5().get(processName);
	}
	
	public static Map<String, String> getDefinitionMd5(){
		return definitionMd5;
	}
	
}
