/*
 * Saves, reads back and runs a process through each persist type: jvm, file, ipu-cache and ipu-s3.
 * Each case starts a fresh container after setting the static config, because the service reads
 * the persist layer only once. Two more tests check that the file type refuses a name that climbs
 * out of the directory, and that a version saved straight into the persist layer replaces the
 * cached one on the next run.
 */
package com.ai.ipu.bulbasaur.host;

import static com.ai.ipu.bulbasaur.host.TestHost.process;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ai.ipu.bulbasaur.host.TestHost.Recorder;
import com.ai.ipu.bulbasaur.sdk.config.IpuBalbasaurSdkConfig;
import com.ai.ipu.bulbasaur.sdk.service.BalbasaurService;
import com.ai.ipu.bulbasaur.sdk.util.BulbasaurSdkManager;
import com.ai.ipu.utils.cipher.MD5;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * 每种持久类型用新的容器，persist在服务中只取一次
 */
class PersistTypesTest {
	/**
	 * One temporary directory for the whole class, so files written by earlier cases stay there
	 * for later ones.
	 */
	@TempDir
	static Path directory;

	/**
	 * The persist type and directory must be set before TestHost.start so the new container picks
	 * them up.
	 */
	static AnnotationConfigApplicationContext start(String persistType) {
		IpuBalbasaurSdkConfig.setPersistType(persistType);
		// Path.toString gives no trailing separator, so one is appended here.
		IpuBalbasaurSdkConfig.setDirectory(directory + "/");
		return TestHost.start();
	}

	@ParameterizedTest
	@ValueSource(strings = { "jvm", "file", "ipu-cache", "ipu-s3" })
	void savedProcessComesBackFromPersistLayer(String persistType) throws Exception {
		try (AnnotationConfigApplicationContext context = start(persistType)) {
			BalbasaurService service = context.getBean(BalbasaurService.class);
			// Each persist type uses its own process name, so cases never read another case's
			// definition.
			String name = "kept-" + persistType;
			String xml = process(name, "first");
			service.saveBalbasaurXml(xml);
			assertEquals(xml, service.getBalbasaurXml(name));
			assertEquals(BulbasaurSdkManager.getDefinitionMd5(name), service.getBalbasaurEntityMd5(name));

			// Drops the cached entry by hand, so the run below has to find the definition again
			// without it.
			BulbasaurSdkManager.getCachedMap().remove(name);
			Recorder recorder = new Recorder();
			service.runBalbasaurXml(name, null, recorder);
			assertEquals(List.of("begin " + name, "success 执行成功"), recorder.calls);
		}
	}

	@Test
	void fileStaysInsideDirectory() throws Exception {
		try (AnnotationConfigApplicationContext context = start("file")) {
			BalbasaurService service = context.getBean(BalbasaurService.class);
			service.saveBalbasaurXml(process("inside", "first"));
			// The file type writes the digest beside the XML as name.xml.md5 inside the directory.
			assertTrue(Files.exists(directory.resolve("inside.xml.md5")));
			// A name containing "../" must be refused with IOException and leave no file one level
			// above the directory.
			assertThrows(IOException.class, () -> service.saveBalbasaurXml(process("../outside", "first")));
			assertFalse(Files.exists(directory.resolveSibling("outside.xml")));
		}
	}

	@Test
	void processSavedAgainElsewhereIsReloaded() throws Exception {
		try (AnnotationConfigApplicationContext context = start("ipu-cache")) {
			BalbasaurService service = context.getBean(BalbasaurService.class);
			service.saveBalbasaurXml(process("shared", "first"));
			// 另一个实例向同一持久层保存了新版本
			String changed = process("shared", "second");
			// The digest is taken over the definition's toString, which depends on its states, so
			// the one-state "second" process differs from the saved "first" one.
			String changedMd5 = MD5.hexdigest3(service.transXmlToDefinition("shared", changed).toString());
			// Writes to the persist layer directly and bypasses the service's cache, as another
			// instance sharing the layer would.
			service.getPersit().saveBalbasaurXml("shared", changed, changedMd5);

			TestHost.trail.clear();
			service.runBalbasaurXml("shared", null, new Recorder());
			// Trace: the reloaded process runs only the second flow at s0, and no earlier state
			// put s0 into the context, so the trail reads "second null"; a stale cached version
			// would have logged a "first …" entry instead.
			assertEquals(List.of("second null"), TestHost.trail);
		}
	}
}
