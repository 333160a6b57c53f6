/*
 * Checks the frequency-based cache at size 2. A static block sets both settings before the class
 * under test loads. Two processes are run a different number of times, and saving a third must
 * evict the one run least.
 */
package com.ai.ipu.bulbasaur.host;

import static com.ai.ipu.bulbasaur.host.TestHost.process;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ai.ipu.bulbasaur.host.TestHost.Recorder;
import com.ai.ipu.bulbasaur.sdk.config.IpuBalbasaurSdkConfig;
import com.ai.ipu.bulbasaur.sdk.service.BalbasaurService;
import com.ai.ipu.bulbasaur.sdk.util.BulbasaurSdkManager;

import java.util.Set;

import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

class FrequencyCacheTest {
	static {
		// 缓存算法在BulbasaurSdkManager加载时读取
		IpuBalbasaurSdkConfig.setCacheAlgorithm("FREQUENCY");
		// Two slots, so the third saved process forces an eviction.
		IpuBalbasaurSdkConfig.setCacheSize(2);
	}

	@Test
	void leastUsedIsEvicted() throws Exception {
		try (AnnotationConfigApplicationContext context = TestHost.start()) {
			BalbasaurService service = context.getBean(BalbasaurService.class);
			service.saveBalbasaurXml(process("busy", "first"));
			service.saveBalbasaurXml(process("idle", "first"));
			for (String name : new String[] { "busy", "busy", "idle" }) {
				service.runBalbasaurXml(name, null, new Recorder());
			}
			// busy was run twice and idle once.
			assertEquals(2, BulbasaurSdkManager.getProcessFrequency("busy"));

			service.saveBalbasaurXml(process("new", "first"));
			// Trace: the cache holds busy (2 runs) and idle (1 run) when new arrives, so idle,
			// with the lower count, is evicted.
			assertEquals(Set.of("busy", "new"), BulbasaurSdkManager.getCachedMap().keySet());
		}
	}
}
