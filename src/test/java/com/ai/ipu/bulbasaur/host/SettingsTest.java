/*
 * Checks that the settings in application.yml, the only configuration on the test classpath, take
 * effect. File persistence must write into target/xml, the cache algorithm must be FIFO, and the
 * engine's CoreModule singleton must receive the own sign and the pool sizes.
 */
package com.ai.ipu.bulbasaur.host;

import static com.ai.ipu.bulbasaur.host.TestHost.process;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ai.ipu.bulbasaur.sdk.IBalbasaur;
import com.ai.ipu.bulbasaur.sdk.config.IpuBalbasaurSdkConfig;
import com.tmall.pokemon.bulbasaur.core.CoreModule;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * 测试类路径上只有application.yml
 */
class SettingsTest {

	@Test
	void ymlSettingsAreInForce() throws Exception {
		// Removing any earlier copy means the file's presence afterwards proves this save wrote
		// it.
		Files.deleteIfExists(Path.of("target/xml/yml.xml"));
		try (AnnotationConfigApplicationContext context = TestHost.start()) {
			context.getBean(IBalbasaur.class).saveBalbasaurXml(process("yml", "first"));
			assertTrue(Files.exists(Path.of("target/xml/yml.xml")));
			assertEquals("FIFO", IpuBalbasaurSdkConfig.getCacheAlgorithm());
		}
	}

	@Test
	void engineStartsWithSettings() {
		try (AnnotationConfigApplicationContext context = TestHost.start()) {
			// CoreModule is a single static instance, so it holds whatever the last started
			// container set.
			CoreModule core = CoreModule.getInstance();
			assertEquals("yml-host", core.getOwnSign());
			assertEquals(4, core.getCorePoolSize());
			assertEquals(8, core.getMaximumPoolSize());
			// The shut-down flag is expected to be set already while the context is still open.
			assertTrue(core.isShutDown());
		}
	}
}
