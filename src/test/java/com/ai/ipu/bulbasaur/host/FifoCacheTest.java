/*
 * Checks FIFO eviction of the SDK's definition cache at size 2. When three processes are saved,
 * the first one leaves both the cache map and the engine's place. Running it again reloads it from
 * persistence, and the oldest remaining entry is evicted in turn.
 */
package com.ai.ipu.bulbasaur.host;

import static com.ai.ipu.bulbasaur.host.TestHost.process;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ai.ipu.bulbasaur.host.TestHost.Recorder;
import com.ai.ipu.bulbasaur.sdk.config.IpuBalbasaurSdkConfig;
import com.ai.ipu.bulbasaur.sdk.service.BalbasaurService;
import com.ai.ipu.bulbasaur.sdk.util.BulbasaurSdkManager;
import com.tmall.pokemon.bulbasaur.core.MachineFactory;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

class FifoCacheTest {

	@Test
	void oldestIsEvictedAndReloadedWhenRun() throws Exception {
		// Set before the container starts, so the SDK sees size 2 when it builds its cache.
		IpuBalbasaurSdkConfig.setCacheSize(2);
		try (AnnotationConfigApplicationContext context = TestHost.start()) {
			BalbasaurService service = context.getBean(BalbasaurService.class);
			for (String name : List.of("a", "b", "c")) {
				service.saveBalbasaurXml(process(name, "first"));
			}
			// a, b and c were saved in that order, so a, the oldest, is evicted.
			assertEquals(Set.of("b", "c"), BulbasaurSdkManager.getCachedMap().keySet());
			// The evicted definition is gone from the engine too, so creating a machine for it
			// throws.
			assertThrows(IllegalStateException.class, () -> context.getBean(MachineFactory.class).newInstance("a", null));

			Recorder recorder = new Recorder();
			service.runBalbasaurXml("a", null, recorder);
			assertEquals(List.of("begin a", "success 执行成功"), recorder.calls);
			// Trace: reloading a makes it the newest entry, which pushes b, now the oldest, out
			// and leaves c and a.
			assertEquals(Set.of("c", "a"), BulbasaurSdkManager.getCachedMap().keySet());
		}
	}
}
