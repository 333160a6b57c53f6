/*
 * Exercises BalbasaurService end to end inside a Spring container built from TestHost. The tests
 * cover schema validation, saving and reading back process XML with its MD5, parsing bizInfo into
 * a definition, synchronous runs reported through an IpuCallBack, the refused async call, and runs
 * through IpuThread. One container is started before all tests and closed after them, so saved
 * processes and the static TestHost.trail are shared between tests; a test that asserts on the
 * trail clears it first.
 */
package com.ai.ipu.bulbasaur.host;

import static com.ai.ipu.bulbasaur.host.TestHost.process;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ai.ipu.bulbasaur.host.TestHost.Recorder;
import com.ai.ipu.bulbasaur.sdk.IBalbasaur;
import com.ai.ipu.bulbasaur.sdk.service.BalbasaurService;
import com.ai.ipu.bulbasaur.sdk.util.BulbasaurSdkManager;
import com.ai.ipu.bulbasaur.sdk.util.IpuThread;
import com.tmall.pokemon.bulbasaur.core.model.BizInfo;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

class BalbasaurServiceTest {
	static AnnotationConfigApplicationContext context;
	static BalbasaurService service;

	@BeforeAll
	static void startHost() {
		context = TestHost.start();
		// The bean is looked up by its interface and cast, so this fails with ClassCastException
		// if the IBalbasaur bean is some other implementation.
		service = (BalbasaurService) context.getBean(IBalbasaur.class);
	}

	@AfterAll
	static void stopHost() {
		context.close();
	}

	@Test
	void validatesAgainstSchema() throws Exception {
		// A process with bizInfo, a start and one state is expected to pass the schema.
		assertTrue(service.validBalbasaurXml(process("order", "first")));
		// A process holding only a start node is expected to fail the schema and return false.
		assertFalse(service.validBalbasaurXml("<process><start name=\"start\"/></process>"));
		// Empty input is expected to throw rather than return false.
		assertThrows(RuntimeException.class, () -> service.validBalbasaurXml(""));
	}

	@Test
	void savedXmlIsReadBackWithItsMd5() throws Exception {
		String xml = process("saved", "first");
		service.saveBalbasaurXml(xml);
		assertEquals(xml, service.getBalbasaurXml("saved"));
		// The MD5 the service stores with the XML must be the same one the SDK manager keeps for
		// the definition of that name.
		assertEquals(BulbasaurSdkManager.getDefinitionMd5("saved"), service.getBalbasaurEntityMd5("saved"));
	}

	@Test
	void definitionCarriesBizInfo() throws Exception {
		BizInfo bizInfo = service.transXmlToDefinition("order", process("order", "first")).getExtNode(BizInfo.class);
		// TestHost.process writes two channel info elements, app then web, and they are grouped
		// under one key in document order, so index 1 is "web".
		assertEquals("web", bizInfo.getBizInfoList().get("channel").get(1).getAttribute("value"));
	}

	@Test
	void runFollowsPathsWithBizInfoAndParameters() throws Exception {
		service.saveBalbasaurXml(process("order", "first", "second"));
		// The trail is static and shared with every other test and container, so earlier runs must
		// be cleared before asserting on it.
		TestHost.trail.clear();
		Recorder recorder = new Recorder();
		service.runBalbasaurXml("order", Map.of("user", "tom"), recorder);
		// Trace: the first flow joins the channel bizInfo values into "app,web", reads user "tom"
		// from the request and returns "one", which is stored under s0; the second flow then reads
		// s0 and logs "second one".
		assertEquals(List.of("first app,web tom", "second one"), TestHost.trail);
		// The callback gets beginExecute with currentProcessName, then executeSucessed with
		// resultInfo set to "执行成功".
		assertEquals(List.of("begin order", "success 执行成功"), recorder.calls);
	}

	@Test
	void failingRunIsReportedAndThrownOn() throws Exception {
		service.saveBalbasaurXml(process("broken", "boom"));
		Recorder recorder = new Recorder();
		// The flow's IllegalStateException must come out of runBalbasaurXml with its own type, not
		// wrapped.
		assertThrows(IllegalStateException.class, () -> service.runBalbasaurXml("broken", null, recorder));
		// executeFailed receives the same exception, after beginExecute.
		assertEquals(List.of("begin broken", "failed boom"), recorder.calls);
		// An empty process name is expected to be refused with a RuntimeException.
		assertThrows(RuntimeException.class, () -> service.runBalbasaurXml("", null, recorder));
	}

	@Test
	void asyncRunIsRefused() {
		RuntimeException e = assertThrows(RuntimeException.class,
				() -> service.runBalbasaurXmlAsync("order", null, new Recorder()));
		assertEquals("目前暂不支持异步调用！", e.getMessage());
	}

	@Test
	void ipuThreadRunsSavedProcess() throws Exception {
		service.saveBalbasaurXml(process("threaded", "first"));
		Recorder recorder = new Recorder();
		IpuThread task = new IpuThread("threaded", null, recorder);
		// IpuThread is created with new, outside the container, so autowireBean fills its injected
		// fields before it runs.
		context.getAutowireCapableBeanFactory().autowireBean(task);
		Thread thread = new Thread(task);
		thread.start();
		// join makes the recorder's calls visible and complete before they are checked.
		thread.join();
		assertEquals(List.of("begin threaded", "success 执行成功"), recorder.calls);

		service.saveBalbasaurXml(process("threadedBroken", "boom"));
		IpuThread failing = new IpuThread("threadedBroken", null, new Recorder());
		context.getAutowireCapableBeanFactory().autowireBean(failing);
		// Wrapping the task in a FutureTask catches whatever run throws, so get reports the
		// failure as ExecutionException; a bare Thread would only hand it to the
		// uncaught-exception handler.
		FutureTask<Object> run = new FutureTask<>(failing, null);
		new Thread(run).start();
		assertThrows(ExecutionException.class, run::get);
	}
}
