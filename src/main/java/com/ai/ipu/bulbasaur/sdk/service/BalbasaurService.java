/*
 * Implements the workflow service. XML is validated against a classpath XSD, parsed into an engine
 * Definition, stored through an IPersist chosen from configuration, and cached locally together
 * with an MD5 of the definition. A run by name compares the cached MD5 with the stored one and
 * reloads the definition from storage when they differ or either is missing. It then builds a
 * Machine, seeds its context with the caller's parameters and the BizInfo values, and reports
 * progress through the callback.
 */
package com.ai.ipu.bulbasaur.sdk.service;

import com.ai.ipu.bulbasaur.sdk.IBalbasaur;
import com.ai.ipu.bulbasaur.sdk.IPersist;
import com.ai.ipu.bulbasaur.sdk.callback.IpuCallBack;
import com.ai.ipu.bulbasaur.sdk.config.IpuBalbasaurSdkConfig;
import com.ai.ipu.bulbasaur.sdk.util.BulbasaurSdkConstant;
import com.ai.ipu.bulbasaur.sdk.util.BulbasaurSdkManager;
import com.ai.ipu.bulbasaur.sdk.util.SpringUtil;
import com.ai.ipu.utils.cipher.MD5;
import com.ai.ipu.utils.file.FileUtil;
import com.ai.ipu.utils.log.ILogger;
import com.ai.ipu.utils.log.IpuLoggerFactory;
import com.ai.ipu.utils.string.StringUtil;
import com.ai.ipu.utils.util.IpuUtility;
import com.tmall.pokemon.bulbasaur.core.Machine;
import com.tmall.pokemon.bulbasaur.core.MachineFactory;
import com.tmall.pokemon.bulbasaur.core.Parser;
import com.tmall.pokemon.bulbasaur.core.Place;
import com.tmall.pokemon.bulbasaur.core.model.BizInfo;
import com.tmall.pokemon.bulbasaur.core.model.Definition;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.dom4j.Document;
import org.dom4j.io.SAXReader;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 流程引擎服务实现.
 */
@Service
public class BalbasaurService implements IBalbasaur {
	private static final ILogger log = IpuLoggerFactory.createLogger(BalbasaurService.class);
	private static final String PROCESS_NAME = "process";

	/**
	 * Resolved lazily by getPersit on first use and then reused for the life of this bean.
	 */
	private IPersist persist;

	@Autowired
	private MachineFactory machineFactory;

	@Autowired
	Parser parser;

	@Autowired
	Place place;

	@Override
	public boolean validBalbasaurXml(String xml) throws Exception {
		if (StringUtil.isEmpty(xml)) {
			IpuUtility.error("xml为空，无法校验！xml=" + xml);
		}

		InputStream in = null;
		String xsdTemplate = null;
		// 加载xsd模板
		try {
			in = IpuBalbasaurSdkConfig.class.getClassLoader()
					.getResourceAsStream("processOTAS.xsd");
			// The schema is read from the classpath on every call; it is not cached.
			xsdTemplate = FileUtil.readFile(in);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// 忽略异常
				}
			}
		}

		if (StringUtil.isEmpty(xsdTemplate)) {
			IpuUtility.error("没有找到processOTAS.xsd模板！");
		}

		// 建立schema工厂
		SchemaFactory factory = SchemaFactory
				.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
		// 建立验证文件
		Source schemaSource = new StreamSource(new ByteArrayInputStream(
				xsdTemplate.getBytes("UTF-8")));
		// 建立验证器
		Schema schema = factory.newSchema(schemaSource);
		ByteArrayInputStream bais = null;
		Validator validator = schema.newValidator();
		// 禁止被校验的xml加载外部实体
		validator.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD, "");
		validator.setProperty(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");
		try {
			bais = new ByteArrayInputStream(xml.getBytes("UTF-8"));
			Source source = new StreamSource(bais);
			// 验证文档
			validator.validate(source);
		} catch (Exception ex) {
			// Any validation or parse error is logged and returned as false rather than thrown;
			// errors while loading the schema itself still propagate.
			log.error("xml校验失败", ex);
			return false;
		} finally {
			if (bais != null) {
				bais.close();
			}
		}
		return true;
	}

	@Override
	public void saveBalbasaurXml(String xml) throws Exception {
		// The storage key is taken from the XML itself rather than passed in by the caller.
		String processName = BulbasaurSdkManager.getProcessName(xml);
		Definition definition = transXmlToDefinition(processName, xml);
		// The fingerprint is the MD5 of the parsed definition's string form, computed the same way
		// cachedXml recomputes it, so both sides of the staleness check in runBalbasaurXml use one
		// method.
		String definitionMd5 = MD5.hexdigest3(definition.toString());

		// Storage is written before the local cache, so if persisting throws, the cache keeps its
		// previous definition.
		getPersit().saveBalbasaurXml(processName, xml, definitionMd5);

		BulbasaurSdkManager.cachedProcess(processName, definition, definitionMd5);
	}

	@Override
	public void runBalbasaurXml(String processName, Map<String, Object> param, IpuCallBack callback)
			throws Exception {
		if (StringUtil.isEmpty(processName)) {
			IpuUtility.error("process没有定义name属性，无法运行！");
		}

		// 准备容器数据
		Map<String, Object> data = new HashMap<>();
		// data is a copy of the caller's parameters, so adding currentProcessName and resultInfo
		// leaves param unchanged.
		if (param != null) {
			data.putAll(param);
		}
		data.put("currentProcessName", processName);

		// 回调
		callback.beginExecute(data);

		// beginExecute runs outside this try, so callback must be non-null and a failure there
		// skips executeFailed; everything after this point is reported through executeFailed.
		try {

			Definition definition = BulbasaurSdkManager.getProcessDefinition(processName);
			// Refreshes when nothing is cached, when no local MD5 exists, or when it differs from
			// storage. This queries the store on every run, and the local-file store throws when
			// no MD5 file exists.
			if (definition == null || BulbasaurSdkManager.getDefinitionMd5(processName) == null
					|| !BulbasaurSdkManager.getDefinitionMd5(processName).equals(getBalbasaurEntityMd5(processName))) {
				cachedXml(processName);
			}

			Machine m = machineFactory.newInstance(processName, callback);

			// The definition used from here on is taken from the machine, not from the cache
			// lookup above.
			definition = m.getDefinition();
			// 将XML中的BizInfo解析出来放入到ctx中，其他地方可以直接使用, 以便服务使用方便调用
			BizInfo bizInfo = definition.getExtNode(BizInfo.class);
			Map<String, String[]> bizMap = new HashMap<>();
			// Each BizInfo entry becomes one array keyed by its first element's key attribute. For
			// example, two elements with key "a" and values "1" and "2" give "a" -> ["1","2"].
			// Empty lists are skipped, and a repeated key keeps the last entry.
			bizInfo.getBizInfoList().entrySet().forEach(element -> {
				List<BizInfo.BizInfoElement> list = element.getValue();
				if (list != null && list.size() > 0) {
					String[] values = new String[list.size()];
					for (int i = 0; i < list.size(); i++) {
						values[i] = list.get(i).getAttribute("value");
					}
					bizMap.put(list.get(0).getAttribute("key"), values);
				}
			});
			m.addContext("bizInfo", bizMap);

			if (param != null && !param.isEmpty()) {
				// Parameters go into the machine context one by one, in addition to the callback's
				// data map.
				param.entrySet().forEach(e -> m.addContext(e.getKey(), e.getValue()));
			}

			// 增加运行进程的使用频率
			BulbasaurSdkManager.increaseProcessFrequency(processName);

			// 调用机器执行run
			m.run();

			data.put("resultInfo", "执行成功");
			callback.executeSucessed(data);
		} catch (Exception e) {
			// On failure the callback receives the same data map, and the error is logged and
			// rethrown unchanged.
			callback.executeFailed(data, e);
			log.error("执行出错：", e);
			throw e;
		}
	}

	@Override
	public String getBalbasaurXml(String processName) throws Exception {
		return getPersit().getBalbasaurXml(processName);
	}

	/**
	 * 获取xml的md5
	 */
	public String getBalbasaurEntityMd5(String processName) throws Exception {
		return getPersit().getBalbasaurEntityMd5(processName);

	}

	@Override
	public void runBalbasaurXmlAsync(String processName, Map<String, Object> param, IpuCallBack callback) {
		IpuUtility.error("目前暂不支持异步调用！");
	}

	/**
	 * Picks the store bean on the first call by comparing the configured persist type; any
	 * unrecognised type falls back to the in-memory map store.
	 */
	public IPersist getPersit() {
		if (persist == null) {
			if (IpuBalbasaurSdkConfig.getPersistType().equals(BulbasaurSdkConstant.PersistType.IPU_CACHE)) {
				persist = SpringUtil.getBean(BulbasaurSdkConstant.PersistClass.IPU_CACHE, IPersist.class);
			} else if (IpuBalbasaurSdkConfig.getPersistType().equals(BulbasaurSdkConstant.PersistType.IPU_S3)) {
				persist = SpringUtil.getBean(BulbasaurSdkConstant.PersistClass.IPU_S3, IPersist.class);
			} else if (IpuBalbasaurSdkConfig.getPersistType().equals(BulbasaurSdkConstant.PersistType.IPU_LOCAL_FILE)) {
				persist = SpringUtil.getBean(BulbasaurSdkConstant.PersistClass.IPU_LOCAL_FILE, IPersist.class);
			} else {
				persist = SpringUtil.getBean(BulbasaurSdkConstant.PersistClass.IPU_MAP, IPersist.class);
			}
		}

		return persist;
	}

	private boolean cachedXml(String processName) throws Exception {
		boolean cached = true;

		// 先查本地缓存
		Definition definition = getBalbasaurDefinitionFromCache(processName);

		// Same staleness test as in runBalbasaurXml. On reload, the MD5 is recomputed from the
		// freshly parsed definition and cached with it.
		if (definition == null || BulbasaurSdkManager.getDefinitionMd5(processName) == null
				|| !BulbasaurSdkManager.getDefinitionMd5(processName).equals(getBalbasaurEntityMd5(processName))) {
			// 本地缓存没有，或者已经过期，需要从持久层重新读取
			definition = getBalbasaurDefinitionFromPersist(processName);

			String definitionMd5 = MD5.hexdigest3(definition.toString());

			BulbasaurSdkManager.cachedProcess(processName, definition, definitionMd5);
		} else {
			// When the cache is current, the cached definition is handed to place directly instead
			// of being reparsed.
			if (definition != null) {
				// 本地缓存有数据，放入place
				place.putIn(BulbasaurSdkManager.getProcessDefinition(processName));
			} else {
				cached = false;
			}
		}

		return cached;
	}

	public Definition getBalbasaurDefinitionFromCache(String processName) throws Exception {
		return BulbasaurSdkManager.getProcessDefinition(processName);
	}

	public Definition getBalbasaurDefinitionFromPersist(String processName) throws Exception {
		String xml = getBalbasaurXml(processName);
		// Empty or missing stored XML is reported together with the configured persist type, which
		// identifies the store that was searched.
		if (StringUtil.isEmpty(xml)) {
			IpuUtility.error(processName + "没有在持久层找到对应的xml！请检查持久层配置！持久类型："
					+ IpuBalbasaurSdkConfig.getPersistType());
		}
		return transXmlToDefinition(processName, xml);
	}

	/**
	 * 获取xml对应definition
	 */
	@Override
	public Definition transXmlToDefinition(String processName, String xml) throws Exception {
		if (StringUtil.isEmpty(xml)) {
			IpuUtility.error(processName + "没有找到对应的xml！");
		}

		// 解析时不加载外部实体
		SAXReader reader = new SAXReader();
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		Document xmlDocument = reader.read(new StringReader(xml));
		return parser.parser0(processName, 1, xmlDocument, true);
	}
}
